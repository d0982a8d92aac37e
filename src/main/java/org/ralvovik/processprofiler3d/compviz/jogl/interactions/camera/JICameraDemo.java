/*
 * An orbiting camera for a Petri-net scene: it keeps a focus point, a distance and two angles, and
 * places the camera on a sphere around the focus on each UpdateScene. keyPressed and keyReleased
 * only set or clear flags, and UpdateScene turns those flags into zoom. Left and right keys step
 * the focus through a list of transitions built once from the scene's subnets. Focus changes go to
 * a JICameraInterpolator in the interaction manager, which moves the focus gradually. A
 * right-button mouse drag changes the angles and pushes them into any running interpolator.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions.camera;

import java.util.Collections;
import java.util.Date;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.ralvovik.processprofiler3d.compviz.jogl.input.PP3DKeyBindings;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPetriNet;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnTransition;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOSubNet;
import org.ralvovik.processprofiler3d.compviz.scenemanagement.JoglModelScene;
import org.ralvovik.processprofiler3d.netstructure.JSOPnTransitionSorter;
import org.ralvovik.processprofiler3d.psen.replayanalysis.TimeSpan;
import org.ralvovik.visualisation3d.JoglInteractionManager;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglCamera;
import org.ralvovik.visualisation3d.input.JoglInputKeyEvent;
import org.ralvovik.visualisation3d.input.JoglInputMouseEvent;
import org.ralvovik.visualisation3d.interactions.JICameraBase;
import org.ralvovik.visualisation3d.maths.JoglVectord2;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;

public class JICameraDemo extends JICameraBase{

	private JoglInteractionManager iman;
	private JoglScene scene = null;
	
	/**
	 * Held-key flags: set in keyPressed, cleared in keyReleased, and read by IsKeyPressed and
	 * UpdateScene.
	 */
	private boolean bForwardPressed = false;
	private boolean bBackwardPressed = false;
	private boolean bLeftPressed = false;
	private boolean bRightPressed = false;
	private boolean bForward2Pressed = false;
	private boolean bBackward2Pressed = false;
	private boolean bLeft2Pressed = false;
	private boolean bRight2Pressed = false;
	private boolean bZoomInPressed = false;
	private boolean bZoomOutPressed = false;
	private boolean bShiftPressed = false;
	
	/**
	 * Bounds, in radians, that camDy is clamped to before it is used in the orbit formulas.
	 */
	private double minDy = 0;
	private double maxDy = 1.5697963267948967;
	/**
	 * camDx is the horizontal orbit angle and is never clamped, while camDy is the vertical angle;
	 * together with camDist they fix the camera offset from camFocus.
	 */
	private double camDx = 0;
	private double camDy = 0;
	
	private boolean bMouseView = false;
	private JoglVectord2 lastMousePos;
	
	private JoglVectord3 camFocus = new JoglVectord3(0,0,0);
	private double camDist = 500; 
	
	//trajectory
	private JSOPnTransition currentTarget;
	/**
	 * Each camera keeps its own list, built for its scene when it is constructed.
	 */
	private Vector<JSOPnTransition> traversalList=null;
	
	/**
	 * Constructor initializes camera control
	 * @param camera Camera to animate
	 */
	public JICameraDemo(JoglInteractionManager iman, JoglCamera camera, JoglScene scene) {
		super(camera);
		this.iman = iman;
		this.scene = scene;
		
		// The field is still null at this point, so the list is always built here and the time it
		// took is printed.
		if(traversalList==null)
		{
				Date startTime = new Date();
				updateTraversalList(scene);
				Date endTime = new Date();
	    	    TimeSpan ts = new TimeSpan(startTime, endTime);
			System.out.println("Traversal sorted ("+ts.ToString(TimeUnit.MILLISECONDS)+"ms).");
		}
	}	
	
	public void updateTraversalList(JoglScene scene)
	{
		// The cast throws ClassCastException unless the scene is a JoglModelScene.
		JoglModelScene jms = (JoglModelScene) scene;
		JSOPetriNet jsopn = jms.getPetriNet();
		
		Vector<JSOSubNet> subnets = jsopn.getAllSubNets();
		traversalList = new Vector<JSOPnTransition>();
		
		for(JSOSubNet sn : subnets)
		{
			Vector<JSOPnTransition> ts = sn.getTransitions();
			// Sorts the vector returned by getTransitions in place, using an order built from the
			// subnet.
			Collections.sort(ts, new JSOPnTransitionSorter(sn));
			
			if(sn.getParent()==null)
				traversalList.addAll(ts);
			else
			{
				// When the parent is not in the list, indexOf gives -1, so the transitions are
				// inserted from index 0 at the front.
				int parentidx =traversalList.indexOf(sn.getParent());
				
				//insert elements in order
				for(int i=0; i< ts.size(); i++)
				{
					// Offsetting by i keeps the sorted order: they occupy the slots directly after
					// parentidx.
					traversalList.insertElementAt(ts.get(i), parentidx+i+1);
				}
				
			}
			
		}
	}
	
	/**
	 * Set focus coordinates
	 * @param focus Focus to look at
	 */
	public void setCamFocus(JoglVectord3 focus) {
		//check if an interpolator is currently working on the camera
		JICameraInterpolator jici = (JICameraInterpolator) iman.findInteraction(JICameraInterpolator.class);
		// An interpolator that is already running is only retargeted, so it keeps its current
		// in-between focus and motion continues smoothly.
		if(jici!=null)
		{
			jici.setTargetCamFocus(focus);
		}
		else
		{
			//init interpolator
			jici = new JICameraInterpolator(iman, cam);
			// The interpolator is seeded with the old focus, distance and angles before it gets
			// the target, so movement starts from where the camera is now.
			jici.setZLevel(this.getZLevel()+1);
			iman.addInteraction(jici);
			
			jici.initCamFocus(camFocus, camDist, camDx, camDy);
			jici.setTargetCamFocus(focus);
		}
		// camFocus jumps to the destination at once; the gradual motion lives only in the
		// interpolator.
		camFocus = focus;
	}
	
	
	/**
	 * initialize direct camera parameters by defining the current look at vector and current position
	 * @param focus
	 * @param pos
	 */
	public void setCamFocus(JoglVectord3 focus, JoglVectord3 pos) {
		
		// Example: focus (0,0,0) and pos (0,0,100) give dirN (0,0,-1) and side (1,0,0), so camDy =
		// 0 and, since side.x > 0, camDx = 0; CameraOrbit then puts the camera back at (0,0,100).
		JoglVectord3 dir = JoglVectord3.Subtract(focus,pos);
		JoglVectord3 dirN = JoglVectord3.Normal(dir);
		
		JoglVectord3 side = JoglVectord3.Normal(JoglVectord3.Cross(dirN, new JoglVectord3(0,1,0)));
		
		//y-axis is fixed
		
		camFocus = focus;
		// Only the fields change here; the camera itself moves on the next UpdateScene.
		camDist = dir.getMagnitude();
		double dotx = dirN.getY();
		double doty = side.getZ();
		camDy = -Math.asin(dotx);
		camDy = Math.max(minDy, Math.min(maxDy, camDy));
		if(side.getX()>0)
			camDx = -Math.asin(doty);
		else
			camDx = Math.PI + Math.asin(doty);
	}
	
	/**
	 * Shift alone does not count, because it only changes the zoom step, while an active mouse
	 * drag does count.
	 */
	private boolean IsKeyPressed()
	{
		if(bForwardPressed || bBackwardPressed || bLeftPressed || bRightPressed)
			return true;
		if(bForward2Pressed || bBackward2Pressed || bLeft2Pressed || bRight2Pressed)
			return true;
		if(bZoomInPressed || bZoomOutPressed)
			return true;
		if(bMouseView)
			return true;
		
		return false;
	}
	
	/**
	 * returns true if a key is pressed (time dependant operation has to be performed)
	 */
	public boolean ShouldAnimate() {
		return IsKeyPressed();
	}

	/**
	 * apply key state to camera
	 * @param scene
	 */
	public void UpdateScene(JoglScene scene) {
		// Each call moves the distance by 10, or by 50 while Run is held; for example, 5 zoomed in
		// with Run gives -45, which the floor raises to 0.1.
		double zoomStep = 10;
		
		if(bShiftPressed)zoomStep = 50;
		if(bZoomInPressed)camDist-=zoomStep;
		if(bZoomOutPressed)camDist+=zoomStep;
		
		camDist = Math.max(0.1, camDist);
		
		JICameraInterpolator jici = (JICameraInterpolator) iman.findInteraction(JICameraInterpolator.class);
		// Keeps a running interpolator at the same distance, so the two do not fight over the
		// zoom.
		if(jici!=null)jici.setCamDist(camDist);
		
		camDy = Math.max(minDy, Math.min(maxDy, camDy));
		
		//do translation
		CameraOrbit();
	}

	private void CameraOrbit()
	{
		cam.SetUpDir(new JoglVectord3(0,1,0));
		
		// Spherical coordinates: the horizontal angle sweeps around the up axis and the vertical
		// angle lifts toward it.
		double tx = Math.sin(camDx) * Math.cos(camDy);
		double ty = Math.cos(camDx) * Math.cos(camDy);
		double tz = Math.sin(camDy);
		
		// tz is the height, so it goes into the Y slot and ty goes into Z; the result already has
		// length 1 before Normal.
		JoglVectord3 cp = new JoglVectord3(tx,tz,ty);
		cp = JoglVectord3.Normal(cp);
		
		cp = JoglVectord3.Multiply(cp, camDist);
		
		cam.SetPosition(JoglVectord3.Add(camFocus, cp));
		cam.SetLookAt(camFocus);		
	}
	
	/**
	 * Gets called by InteractionManager upon key pressed
	 * @param Key event
	 */
	public boolean keyPressed(JoglInputKeyEvent evt) {
		if( evt.getKeyCode()== PP3DKeyBindings.Camera_Down){
			bBackwardPressed = true;
		}
		else if(evt.getKeyCode()== PP3DKeyBindings.Camera_Down2){
			bBackward2Pressed = true;
		}
		else if(evt.getKeyCode()== PP3DKeyBindings.Camera_Up){
			bForwardPressed = true;
		}
		else if(evt.getKeyCode()== PP3DKeyBindings.Camera_Up2){
			bForward2Pressed = true;
		}
		else if(evt.getKeyCode()== PP3DKeyBindings.Camera_Left)
			{
				bLeftPressed = true;
			}
		else if(evt.getKeyCode()== PP3DKeyBindings.Camera_Left2)
		{
			bLeft2Pressed = true;
		}
		else if(evt.getKeyCode()==  PP3DKeyBindings.Camera_Right)
		{
			bRightPressed = true;
		}
		else if(evt.getKeyCode()==  PP3DKeyBindings.Camera_Right2)
		{
			bRight2Pressed = true;
		}
		else if(evt.getKeyCode()== PP3DKeyBindings.Camera_RotateLeft)
		{
			// The RotateLeft and RotateRight bindings drive zoom in and zoom out.
			bZoomInPressed = true;
		}
		else if(evt.getKeyCode()== PP3DKeyBindings.Camera_RotateRight)
		{
			bZoomOutPressed = true;
		}
		else if(evt.getKeyCode()==  PP3DKeyBindings.Camera_Run)
		{
			bShiftPressed = true;
		}
		
		// Checked after every key press, so each further key pressed while a left or right key is
		// held steps the target again.
		if(bLeftPressed || bLeft2Pressed)
		{
			setNextCamTarget();
		}
		if(bRightPressed || bRight2Pressed)
		{
			setPrevCamTarget();
		}
		
		return false;
	}
	
	public void setNextCamTarget()
	{
		if(scene instanceof JoglModelScene)
		{
			Vector<JSOPnTransition> tsVis = getVisibleTransitons();
			
			//get current index
			int id = -1;
			if(currentTarget!=null)
				id = tsVis.indexOf(currentTarget);
			
			// An id of -1, meaning no target yet or a target that is now hidden, moves to index 0;
			// with 3 visible transitions, index 2 wraps to 0. An empty list makes the modulo throw
			// ArithmeticException.
			id = (id+1)%tsVis.size();
			currentTarget = tsVis.get(id);
			
			JoglVectord3 targetPos = currentTarget.getPosition();
			// Transition positions are relative to their parent net and are converted to absolute
			// coordinates before focusing.
			if(currentTarget.getParentNet()!=null)
			{
				targetPos = currentTarget.getParentNet().relativeToAbsolute(targetPos);
			}
			
			setCamFocus(targetPos);
		}
	}
	
	public void setPrevCamTarget()
	{
		if(scene instanceof JoglModelScene)
		{
			Vector<JSOPnTransition> tsVis = getVisibleTransitons();
			
			//get current index
			int id = -1;
			if(currentTarget!=null)
				id = tsVis.indexOf(currentTarget);
			
			// From -1, the decrement gives -2, which wraps to the last index; an empty list gives
			// get(-1), which throws ArrayIndexOutOfBoundsException.
			if(--id<0) id = tsVis.size()-1;
			currentTarget = tsVis.get(id);
			
			JoglVectord3 targetPos = currentTarget.getPosition();
			if(currentTarget.getParentNet()!=null)
			{
				targetPos = currentTarget.getParentNet().relativeToAbsolute(targetPos);
			}
			
			setCamFocus(targetPos);
		}
	}
	
	public Vector<JSOPnTransition> getVisibleTransitons()
	{
		Vector<JSOPnTransition> tsVis = new Vector<JSOPnTransition>();
		// Builds a fresh vector on each call, keeping traversal order and keeping only transitions
		// whose parent net is visible.
		for(JSOPnTransition t : traversalList)
		{
			if(t.getParentNet().getIsVisible())
				tsVis.add(t);
		}
		
		return tsVis;
	}
	
	/**
	 * Gets called by InteractionManager upon key up
	 * @param Key event
	 */
	public boolean keyReleased(JoglInputKeyEvent evt) {
		// Releasing a left or right key only clears its flag; stepping happens only on press.
		if( evt.getKeyCode()==PP3DKeyBindings.Camera_Down)
			bBackwardPressed = false;
		else if( evt.getKeyCode()==PP3DKeyBindings.Camera_Down2)
			bBackward2Pressed = false;
		else if( evt.getKeyCode()==PP3DKeyBindings.Camera_Up)
			bForwardPressed = false;
		else if( evt.getKeyCode()==PP3DKeyBindings.Camera_Up2)
			bForward2Pressed = false;
		else if( evt.getKeyCode()==PP3DKeyBindings.Camera_Left)
			bLeftPressed = false;
		else if( evt.getKeyCode()==PP3DKeyBindings.Camera_Left2)
			bLeft2Pressed = false;
		else if( evt.getKeyCode()==PP3DKeyBindings.Camera_Right)
			bRightPressed = false;
		else if( evt.getKeyCode()==PP3DKeyBindings.Camera_Right2)
			bRight2Pressed = false;
		else if( evt.getKeyCode()==PP3DKeyBindings.Camera_RotateLeft)
			bZoomInPressed = false;
		else if( evt.getKeyCode()==PP3DKeyBindings.Camera_RotateRight)
			bZoomOutPressed = false;
		else if( evt.getKeyCode()==PP3DKeyBindings.Camera_Run)
			bShiftPressed = false;

		return false;
	}
	
	/**
	 * These factors scale a mouse position delta into a change of orbit angle.
	 */
	private double camTurnFactorX = 2.775;
	private double camTurnFactorY = 2.775;
	public boolean mousePressed(JoglInputMouseEvent e) 
	{
		// BUTTON3 starts mouse view and records the start point for the first drag delta.
		if(e.getButton()==java.awt.event.MouseEvent.BUTTON3)
		{
			lastMousePos = e.getPoint();
			bMouseView = true;
		}
		return false;
	}
	
	public boolean mouseReleased(JoglInputMouseEvent e) 
	{
		if(e.getButton()==java.awt.event.MouseEvent.BUTTON3)
		{
			//fix focus problem
			JICameraInterpolator jici = (JICameraInterpolator) iman.findInteraction(JICameraInterpolator.class);
			if(jici!=null)
			{
				JoglVectord3 cf = jici.getCurrentFocus();
				// Re-seeds the interpolator with its own current focus and this camera's angles;
				// the four-argument initCamFocus keeps its target, so an in-progress move
				// continues with the new view.
				jici.initCamFocus(cf, camDist, camDx, camDy);
			}
			
			bMouseView = false;
		}
		return false;
	}
	
	public void mouseDragged(JoglInputMouseEvent e)
	{
		if(bMouseView)
		{
			JoglVectord2 newPos = e.getPoint();
			double dx = newPos.getX()-lastMousePos.getX();
			double dy = newPos.getY()-lastMousePos.getY();
			
			double minDy = 0;
			double maxDy = 1.5697963267948967;
			
			// The horizontal delta is scaled by the lens aspect ratio as well.
			double aspect = cam.getCameraLens().getAspect(); 
			
			camDx += dx*camTurnFactorX*aspect;
			// An increase in y lowers camDy; for example, camDy 0.5 with dy 0.1 gives 0.5 - 0.2775
			// = 0.2225, which stays within the clamp.
			camDy = Math.max(minDy, Math.min(maxDy, camDy-dy*camTurnFactorY));
			
			//fix focus problem
			JICameraInterpolator jici = (JICameraInterpolator) iman.findInteraction(JICameraInterpolator.class);
			if(jici!=null)
			{
				JoglVectord3 cf = jici.getCurrentFocus();
				jici.initCamFocus(cf, camDist, camDx, camDy);
			}
		}
		
		// Updated even outside mouse view, so deltas always measure from the last event seen.
		lastMousePos = e.getPoint();
	}
}
