/*
 * Drags one vertical cage edge of the trajectory layer to rescale the layer. InitSelection primes
 * it with the grabbed edge, the grab point, its distance along the edge and the scale at that
 * moment. Each drag then sets the layer's scale in proportion to how far along the edge the mouse
 * ray now lies. While the grab lasts it draws a red marker at the grab point; after a button-1
 * release, the next UpdateScene removes the marker and the interaction itself.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions;

import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiColoredRect;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPSENTrajectoryVisualizationLayer;
import org.ralvovik.visualisation3d.JoglInteraction;
import org.ralvovik.visualisation3d.JoglInteractionManager;
import org.ralvovik.visualisation3d.collision.JoglRay;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglCamera;
import org.ralvovik.visualisation3d.input.JoglInputMouseEvent;
import org.ralvovik.visualisation3d.maths.JoglColor3;
import org.ralvovik.visualisation3d.maths.JoglLine;
import org.ralvovik.visualisation3d.maths.JoglVectord2;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.maths.JoglVectord4;
import org.ralvovik.visualisation3d.scene.JSOGraphicalUserInterface;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;

public class JITrajectoryVisScale extends JoglInteraction {

	private JoglInteractionManager iman;
	private JoglCamera cam;
	private JSOGraphicalUserInterface gui;
	private JSOPSENTrajectoryVisualizationLayer jptv;
	
	public JITrajectoryVisScale(JoglInteractionManager iman, JoglCamera cam, JSOGraphicalUserInterface gui,
																	JSOPSENTrajectoryVisualizationLayer jptv) {
		this.iman = iman;
		this.cam = cam;
		this.gui = gui;
		this.jptv = jptv;
		this.setZLevel(-100.0f);
	}

	private JITrajectoryVisUI.CageEdge selectedEdge = null;
	/**
	 * clickLength is the grab distance from the edge's bottom and clickScale the layer scale at
	 * grab time; together they anchor the proportional rescale in mouseDragged.
	 */
	private double clickLength;
	private double clickScale;
	/**
	 * Holds the grab point with its y divided by the grab-time scale, so multiplying y by the
	 * current scale puts it back on the stretched edge.
	 */
	private JoglVectord3 clickPos;
	
	/**
	 * Must be called before the first drag. Until then selectedEdge and clickPos stay null, so
	 * drags do nothing and the first UpdateScene removes the interaction.
	 */
	public void InitSelection(JITrajectoryVisUI.CageEdge ce, JoglVectord3 cPos, double cLen, double cScale) {
		selectedEdge = ce;
		clickPos = cPos;
		clickLength = cLen;
		clickScale = cScale;
	}
	
	/**
	 * Set by each drag and cleared in UpdateScene, so animation is requested only after the scale
	 * has changed.
	 */
	private boolean bUpdateScene = false;

	public boolean ShouldAnimate() {
		return bUpdateScene;
	}

	@Override
	public void UpdateScene(JoglScene scene) {
		if (clickPos != null) {
			double aspect = gui.getAspect();
			
			// marker rectangle at the grabbed point on the cage edge
			JoglVectord3 screenPos = cam.ProjectToScreen(JoglVectord3.Multiply(clickPos, new JoglVectord3(1.0, jptv.scale, 1.0)), aspect);
			float rectSize = 0.0125f;
			float halfRectSize = rectSize*0.5f;
			// The projected x is negated and both coordinates are offset by half the size; the
			// height is multiplied by the aspect, so 0.0125 at aspect 2.0 gives 0.025.
			JoglVectord4 rect = new JoglVectord4(
					-(float)screenPos.getX()-halfRectSize,
					(float)screenPos.getY()-halfRectSize,
					rectSize,
					rectSize*(float)aspect
					);
			if (rr == null) {
				rr = new JoglGuiColoredRect();
				rr.setColor(JoglColor3.RED);
				rr.setRect(rect);
				gui.AddGuiObject(rr);
			} 
			if (rr != null) {
				rr.setRect(rect);
			}
		} else {
			// Reached once mouseReleased has cleared clickPos, or when InitSelection was never
			// called: the marker comes down and the interaction unregisters itself.
			if (rr != null) {
				gui.RemoveGuiObject(rr);
				rr = null;
			}
			iman.removeInteraction(this);
		}
        bUpdateScene = false;
	}
	
	@Override
	public boolean mousePressed(JoglInputMouseEvent e) {
		return false;
	}

	@Override
	public void mouseDragged(JoglInputMouseEvent e) {
		if (selectedEdge != null) {
			JoglVectord2 vx = e.getPoint();
			JoglRay r = cam.GetRay(vx);
			// New scale = clickScale × current distance / grab distance; grabbed 2.0 along the
			// edge at scale 1.0, a drag to 3.0 gives 1.5.
			double s = GetClosestDistOnLine(selectedEdge.bottom, selectedEdge.top, r) / clickLength;
			s *= clickScale;
			setVisScale(s);
			bUpdateScene = true;
		}
	}

	@Override
	public boolean mouseReleased(JoglInputMouseEvent e) {
		if (e.getButton() == 1 && selectedEdge != null) {
			selectedEdge = null;
			clickPos = null;
			return true;
		}
		return false;
	}
	
	private void setVisScale(double s) {
		jptv.scale = s;
		
		// Besides the layer field, the new scale goes to a registered JIPSENVis interaction, but
		// only while that interaction reports itself visible.
		JIPSENVis jpv = (JIPSENVis)iman.findInteraction(JIPSENVis.class);
		if (jpv != null && jpv.isVisible()) {
			jpv.updateTrajVisScale(s);
		}
	}
	
	private JoglGuiColoredRect rr = null;
	
	/**
	 * Signed distance from start along the unit edge direction to the point JoglLine reports as
	 * nearest the ray; it is not clamped to the edge's length.
	 */
	public double GetClosestDistOnLine(JoglVectord3 start, JoglVectord3 end, JoglRay r) {
		JoglVectord3 dir = JoglVectord3.Subtract(end, start);
		JoglVectord3 dirN = JoglVectord3.Normal(dir);
		
		double closest = JoglLine.GetClosestPointDist(start, dirN, r.getOrigin(), r.getDir());

		return closest;
	}

}
