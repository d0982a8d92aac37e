/*
 * Rubber-band selection that starts on a mouse press: the constructor records the press point in
 * normalized device coordinates and shows a white frame, and mouseDragged stretches the frame to
 * the cursor. A left release selects everything in the rectangle or, for a tiny drag, what is
 * under the cursor, then removes the frame and unregisters this interaction. bUpdateScene requests
 * redraws until UpdateScene clears it.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions;

import org.ralvovik.processprofiler3d.compviz.jogl.gui.JoglGuiColoredFrame;
import org.ralvovik.visualisation3d.JoglInteraction;
import org.ralvovik.visualisation3d.JoglInteractionManager;
import org.ralvovik.visualisation3d.input.JoglInputMouseEvent;
import org.ralvovik.visualisation3d.maths.JoglColor3;
import org.ralvovik.visualisation3d.maths.JoglVectord2;
import org.ralvovik.visualisation3d.scene.JSOGraphicalUserInterface;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;

public class JIDragSelection extends JoglInteraction {
	protected JoglInteractionManager iman;
	protected JoglScene scene;
	protected JSOGraphicalUserInterface gui;
	protected boolean bUpdateScene = false;
	private JoglVectord2 startRay;
	private JoglVectord2 endRay;
	
	private JoglGuiColoredFrame sFrame = null;

	private JISelectModelElement jise;;
	
	public JIDragSelection(JoglInteractionManager iman, JoglScene scene, JSOGraphicalUserInterface gui, JISelectModelElement jise, JoglInputMouseEvent e) { 
		this.scene = scene;
		this.gui = gui;
		this.iman = iman;
		this.jise = jise;
	
		setZLevel(-2.0f);
		startRay = gui.GetNDCPos(e.getX(), e.getY());
		
		float lineWidth = 0.005f;
		
		sFrame = new JoglGuiColoredFrame();
		sFrame.setColor(JoglColor3.WHITE);
		// Starts as a 0.01 square at the press point until the first drag event resizes it.
		sFrame.setRect((float)startRay.getX(), (float)startRay.getY(), 0.01f, 0.01f);
		// Horizontal thickness is divided by the aspect so vertical and horizontal edges look
		// equally thick.
		sFrame.setLine(lineWidth/(float)gui.getAspect(), lineWidth);
		gui.AddGuiObject(sFrame);
	}
	
	public void Dispose() {
		gui.RemoveGuiObject(sFrame);
	}
	@Override
	public boolean ShouldAnimate() {
		return bUpdateScene;
	}
	@Override
	public void UpdateScene(JoglScene scene) {
		bUpdateScene = false;
	}
	
	@Override
	public boolean mousePressed(JoglInputMouseEvent e) {
		return false;
	}
	
	@Override
	public boolean mouseReleased(JoglInputMouseEvent e) {
		if(e.getButton() == 1) { //left
			endRay = gui.GetNDCPos(e.getX(), e.getY());

			// Dividing by the aspect puts width on the same scale as height; at aspect 2, an x
			// move of 0.008 gives 0.004, which alone stays below the threshold.
			double swidth = Math.abs(endRay.getX() - startRay.getX()) / gui.getAspect();
			double sheight = Math.abs(endRay.getY() - startRay.getY());

			// a drag below the threshold counts as a single click
			if(swidth > 0.005 || sheight > 0.005) {
				jise.SelectAllInRect(e, startRay, endRay);     	
			}
			else {
				jise.SelectAtMousePos(e);			
			}
			Dispose();
			iman.removeInteraction(this);
			bUpdateScene = true;
    		return true;
		}
		// Other buttons are not handled and leave the drag running.
		return false;
	}
	
	@Override
	public void mouseDragged(JoglInputMouseEvent e) {
    	JoglVectord2 newPos = gui.GetNDCPos(e.getX(), e.getY());
    	
    	endRay = newPos;
    	
    	// Min and max order the corners so width and height are never negative, whichever way the
    	// drag goes.
    	double l = Math.min(startRay.getX(),endRay.getX());
    	double r = Math.max(startRay.getX(),endRay.getX());
    	double t = Math.min(startRay.getY(),endRay.getY());
    	double b = Math.max(startRay.getY(),endRay.getY());
    	
    	sFrame.setRect((float)l,(float)t,(float)(r-l),(float)(b-t));
    	bUpdateScene = true;
	}
	@Override
	public boolean mouseClicked(JoglInputMouseEvent e) {
		return false;
	}
	
	
	
}
