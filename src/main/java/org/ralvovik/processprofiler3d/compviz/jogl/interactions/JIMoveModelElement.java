/*
 * Lets the user drag selected Petri net elements across the ground plane with the left mouse
 * button. A press starts a drag only when the object under the cursor belongs to
 * JISelectModelElement's selection. Drag events project the cursor onto the plane y = 0 and add
 * each step to mouseDelta, which UpdateScene applies and then resets. Moving shifts every selected
 * transition, place and edge vertex by the same X/Z offset, also updates an edge vertex's stored
 * layout point, and relayouts all subnets.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.interactions;

import java.util.HashSet;
import java.util.List;

import org.ralvovik.processprofiler3d.compviz.PetrinetSimplifier;
import org.ralvovik.processprofiler3d.compviz.jogl.JoglSelection;
import org.ralvovik.processprofiler3d.compviz.jogl.interactions.camera.JICameraVR;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPetriNet;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnEdge;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnEdgeVertex;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnPlace;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOPnTransition;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOSubNet;
import org.ralvovik.visualisation3d.JoglInteraction;
import org.ralvovik.visualisation3d.JoglInteractionManager;
import org.ralvovik.visualisation3d.JoglPanel;
import org.ralvovik.visualisation3d.collision.JoglRay;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglCamera;
import org.ralvovik.visualisation3d.input.JoglInputMouseEvent;
import org.ralvovik.visualisation3d.interactions.JICameraBase;
import org.ralvovik.visualisation3d.maths.JoglVectord2;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;
import org.ralvovik.visualisation3d.scenemanagement.JoglSceneObject;

public class JIMoveModelElement extends JoglInteraction {

	private JoglInteractionManager iman;
	private JoglScene scene;
	
	//interaction state
	private boolean bMove = false;
	/**
	 * Starts true so the first update runs once; UpdateScene clears it.
	 */
	private boolean bUpdateScene = true;
	private JoglVectord3 lastMousePos = null;
	/**
	 * Movement accumulated since the last applied update: x is the world X shift and y is the
	 * world Z shift.
	 */
	private JoglVectord2 mouseDelta = JoglVectord2.ZERO; 
	/**
	 * Checked only when a press starts a drag; release and drag handling do not look at it.
	 */
	private boolean bEnabled = false;
	
	public boolean IsEnabled(){
		return bEnabled;
	}
	
	public void Enable(boolean bVal){
		bEnabled = bVal;
	}
	
	public JIMoveModelElement(JoglPanel panel, JoglScene scene){

		this.iman = panel.getInteractionManager();
		this.scene = scene;
		
		setZLevel(-2.1f);
	}
	
	public boolean ShouldAnimate(){
		return bUpdateScene;
	}
	
	/**
	 * Applies all movement accumulated since the last call in one batch. Example: drags of (1,0)
	 * and (0,2) between two frames move the selection by (1,0,2).
	 */
	public void UpdateScene(JoglScene scene){
		if (bMove){
			if (mouseDelta.getX() != 0 || mouseDelta.getY() != 0){
				this.MoveTransitions(scene, mouseDelta.getX(), mouseDelta.getY());
				mouseDelta = JoglVectord2.ZERO;
			}
		}
		//one time update per event
		bUpdateScene=false;
	}
	
	@Override
	public boolean mousePressed(JoglInputMouseEvent e){
		
		if (!bEnabled){
			return false;
		}
		
		// Button 1 is the only button that starts a drag, and releasing it ends one.
		if (e.getButton()==1){
	
			JISelectModelElement jsme = (JISelectModelElement) iman.findInteraction(JISelectModelElement.class);
			JoglSelection selection = jsme.getSelection();
			Object hitObject = jsme.GetClosestHitObject(e);
		
			if (hitObject instanceof JoglSceneObject){
				if (selection.contains((JoglSceneObject)hitObject)){
					// Records the starting ground point so the first drag step measures movement
					// from the press position.
					lastMousePos=getGroundPos(e);
					bMove = true;
					// Returns true only when a drag starts.
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	public boolean mouseReleased(JoglInputMouseEvent e){
		if (e.getButton()==1){
			bMove = false;
		}
		return false;
	}
	
	@Override
	public void mouseDragged(JoglInputMouseEvent e){

		if (bMove){
			JoglVectord3 mousePos=getGroundPos(e);
			// Both points lie on y = 0, so only X and Z carry movement; the Y difference is
			// dropped.
			JoglVectord3 delta = JoglVectord3.Subtract(mousePos, lastMousePos);
			mouseDelta = JoglVectord2.Add(mouseDelta, new JoglVectord2(delta.getX(),delta.getZ()));
			lastMousePos=mousePos;
		}
	}
	
	/**
	 * The dy argument is applied to the Z axis.
	 */
	private void MoveTransitions(JoglScene scene, double dx, double dy){
		HashSet<JSOSubNet> changedNets = new HashSet<>();
		JSOPetriNet pnet = (JSOPetriNet) scene.findSceneObject(JSOPetriNet.class);
		JISelectModelElement sme = (JISelectModelElement) iman.findInteraction(JISelectModelElement.class);
		if (sme != null){
			// Moves whatever is selected at the time of the update, not what was under the cursor
			// when the drag started.
			JoglSelection s = sme.selection;
			for(JoglSceneObject jso : s.getElements()){
				if (jso instanceof JSOPnTransition){
					JSOPnTransition t = (JSOPnTransition) jso;
					if (!changedNets.contains(t.getParentNet())){
						changedNets.add(t.getParentNet());
					}
					t.setPosition(JoglVectord3.Add(new JoglVectord3(dx,0,dy),t.getPosition()));
				}
				if (jso instanceof JSOPnPlace){
					
					JSOPnPlace t = (JSOPnPlace) jso;
					if (!changedNets.contains(t.getParentNet())){
						changedNets.add(t.getParentNet());
					}
					t.setPosition(JoglVectord3.Add(new JoglVectord3(dx,0,dy),t.getPosition()));	
				}
				if (jso instanceof JSOPnEdgeVertex){
					JSOPnEdgeVertex t = (JSOPnEdgeVertex) jso;
					if (!changedNets.contains(t.getParentNet())){
						changedNets.add(t.getParentNet());
					}
					// Besides the vertex object itself, its bounding box is refreshed and the
					// moved point is set into the layout's point list for this edge, at the
					// vertex's index.
					t.setPosition(JoglVectord3.Add(new JoglVectord3(dx,0,dy),t.getPosition()));
					t.UpdateAABB();
					JSOPnEdge pedge = t.myEdge;
					JSOSubNet psnet = t.getParentNet();
					PetrinetSimplifier layouter = psnet.getLayout();
					List<JoglVectord3> lst = layouter.getEdgePoints(pedge.edgeLayoutID);
					JoglVectord3 vx = lst.get(t.vertexId);
					vx = JoglVectord3.Add(new JoglVectord3(dx,0,dy),vx);
					lst.set(t.vertexId,vx);
	
				}
			}
		}
		// changedNets only decides whether to rebuild; once any net changed, every subnet of the
		// Petri net is cleared, marked where it has a ped, and relaid out.
		if (!changedNets.isEmpty()){

			long start1 = System.nanoTime();
			for (JSOSubNet snet: pnet.getAllSubNets()){
				snet.ClearTransform();
				if (snet.ped != null){
					snet.ped.bNeedsUpdate = true;
				}

				snet.Relayout();
				
			}
			long start2 = System.nanoTime();
			// Converts nanoseconds to milliseconds: a difference of 2,500,000 ns prints as 2.5.
			double modelTime = (start2-start1)*1e-3*1e-3;
			System.out.println("Model batch rebuild time: "+modelTime);
		}
		
	}
	
	/**
	 * With JICameraVR, the ray is built from its getHMDCamera camera, not from the base camera.
	 */
	public JoglCamera getCamera(){
		JICameraBase jcb = (JICameraBase) iman.findInteraction(JICameraBase.class);
		if (jcb instanceof JICameraVR){
			JICameraVR cvr = (JICameraVR) jcb;
			return cvr.getHMDCamera();
		}else{
			return jcb.getCamera();
		}
	}
	
	private JoglVectord3 getGroundPos(JoglInputMouseEvent e){
		JoglVectord2 vx = e.getPoint();	
		JoglCamera cam = getCamera();
		JoglRay r = cam.GetRay(vx);
		// Scales the ray so it ends where y = 0. Example: an origin at y = 10 with direction y =
		// -0.5 gives scale 20, and origin plus 20 times the direction lands on the ground plane.
		double scale = -r.getOrigin().getY()/r.getDir().getY();
		JoglVectord3 vdir = JoglVectord3.Multiply(r.getDir(),scale);
		JoglVectord3 vzero = JoglVectord3.Add(r.getOrigin(),vdir);
		return vzero;
		
	}

}
