package org.ralvovik.processprofiler3d.compviz.jogl.scene;

import java.util.Vector;

import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.scenemanagement.JoglSceneObject;

/**
 * A drawn net (the whole net or one subnet) with its elements in net-local coordinates.
 */
public interface IJSOModel {
	Vector<JSOPnTransition> getTransitions();
	Vector<JoglSceneObject> getElements();
	boolean getIsVisible();
	/**
	 * Offset and scale relate net-local element coordinates to the scene.
	 */
	JoglVectord3 getOffset();
	double getScale();
}
