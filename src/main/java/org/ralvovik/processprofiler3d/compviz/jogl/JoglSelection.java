/*
 * Tracks the selected scene objects. JSOPnTransition, JSOPnPlace and JSOPnEdge objects are
 * recolored with the highlight color on add and back to the default on removal, and
 * JSOPnEdgeVertex objects are shown or hidden in the same way. Every add, remove and clear ends in
 * onSelectionChanged, which bumps a counter and notifies listeners. Magnet lines are matched by
 * parent and cohort reference rather than identity, so a different object for the same pair counts
 * as already selected.
 */
package org.ralvovik.processprofiler3d.compviz.jogl;

import java.util.Vector;

import org.ralvovik.processprofiler3d.compviz.jogl.scene.IDataVisMagnetLine;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnEdge;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnEdgeVertex;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnPlace;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnTransition;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.datavis.JSODataVisMagnetLineBase;
import org.ralvovik.visualisation3d.scenemanagement.JoglSceneObject;

public class JoglSelection {
	/**
	 * Static, so one counter serves every JoglSelection; a caller can compare two
	 * getSelectionState values to tell whether any change happened in between.
	 */
	private static long selectionState = 0;
	
	private Vector<JoglSceneObject> elements = new Vector<JoglSceneObject>();
	private Vector<ISelectionChangeListener> selectionChangeListeners = new Vector<ISelectionChangeListener>();
	
	public boolean isEmpty() {
		return (elements.size() == 0);
	}
	
	/**
	 * Returns the live Vector, so changing it directly skips the recoloring and the listener
	 * notification.
	 */
	public Vector<JoglSceneObject> getElements() {
		return elements;
	}
	
	public int getElementCount() {
		return elements.size();
	}
	
	public long getSelectionState() {
		return selectionState;
	}
	
	public boolean contains(JoglSceneObject jso) {
		if (jso instanceof JSODataVisMagnetLineBase) {
			IDataVisMagnetLine line = findInstanceOf((JSODataVisMagnetLineBase)jso);
			return (line != null);
		} else {
			return elements.contains(jso);
		}
	}
	
	/**
	 * Linear search that returns the stored line whose parent and cohort references are both
	 * identical (==) to the given line's, or null.
	 */
	private JSODataVisMagnetLineBase findInstanceOf(JSODataVisMagnetLineBase line) {
		for (JoglSceneObject jso: elements) {
			if (jso instanceof JSODataVisMagnetLineBase) {
				JSODataVisMagnetLineBase oline = (JSODataVisMagnetLineBase)jso;
				if ((line.getParentRef() == oline.getParentRef()) &&
				    (line.getCohortRef() == oline.getCohortRef())) {
					return oline;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Appends without checking contains, so adding the same object twice stores it twice.
	 */
	public void add(JoglSceneObject jso) {
		if (jso instanceof JSOPnTransition) {
			((JSOPnTransition)jso).setColor(JoglModelStyle.highlightColor);
		} else if (jso instanceof JSOPnPlace) {
			((JSOPnPlace)jso).setColor(JoglModelStyle.highlightColor);
		} else if (jso instanceof JSOPnEdge) {
			((JSOPnEdge)jso).setColor(JoglModelStyle.highlightColor);
		} else if (jso instanceof JSOPnEdgeVertex) {
			((JSOPnEdgeVertex)jso).Show();
		}
		
		elements.add(jso);
		onSelectionChanged();
	}
	
	/**
	 * Vector.get throws ArrayIndexOutOfBoundsException when i is outside 0 to size-1.
	 */
	public void remove(int i) {
		removeHelper(elements.get(i));
		onSelectionChanged();
	}
	
	public void remove(JoglSceneObject jso) {
		// For magnet lines, the stored equivalent is removed rather than the argument; listeners
		// are notified even when nothing matched.
		if (jso instanceof JSODataVisMagnetLineBase) {
			JSODataVisMagnetLineBase line = findInstanceOf((JSODataVisMagnetLineBase)jso);
			if (line != null) {
				removeHelper(line);
			}
		} else {
			removeHelper(jso);
		}
		
		onSelectionChanged();
	}
	
	private void removeHelper(JoglSceneObject jso) {
		if (jso instanceof JSOPnTransition) {
			((JSOPnTransition)jso).setColor(JoglModelStyle.defaultColor);
		} else if (jso instanceof JSOPnPlace) {
			((JSOPnPlace)jso).setColor(JoglModelStyle.defaultColor);
		} else if (jso instanceof JSOPnEdge) {
			((JSOPnEdge)jso).setColor(JoglModelStyle.defaultColor);
		} else if (jso instanceof JSOPnEdgeVertex) {
			((JSOPnEdgeVertex)jso).Hide();
		}

		// Vector.remove drops only the first equal element.
		elements.remove(jso);
	}
	
	public void clear() {
		// Backward iteration keeps the indices below i valid while entries are removed.
		for (int i = elements.size() - 1; i >= 0; i--) {
			removeHelper(elements.get(i));
		}
		
		onSelectionChanged();
	}
	
	public void onSelectionChanged() {
		selectionState++;
		
		//hack: prevent concurrent data modifications
		for (ISelectionChangeListener scl: new Vector<ISelectionChangeListener>(selectionChangeListeners)) {
			scl.onSelectionChanged();
		}
	}
}
