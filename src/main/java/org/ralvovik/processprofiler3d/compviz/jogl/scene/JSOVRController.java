/*
 * Draws a tracked VR controller as a scene object. Each DrawObject call first refreshes the
 * controller: it picks controller1 or controller2 of an HzdOpenVR adapter by controllerId, loads
 * that controller's render model into a VAO drawer and its diffuse texture once, and rebuilds the
 * transform from the tracked position and world-space rotation. It then draws the VAO under a
 * shader that is created on the first draw. The state and direction getters read the same selected
 * controller and return null or zero vectors when there is none. CreateMesh builds a separate
 * small coloured cube mesh that does not depend on the render model.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.scene;

import java.util.Vector;

import com.jogamp.opengl.GL2;

import org.ralvovik.processprofiler3d.compviz.graphicsdatastructures.JoglColoredMesh;
import org.ralvovik.processprofiler3d.compviz.graphicsdatastructures.JoglOpenVRMesh;
import org.ralvovik.processprofiler3d.compviz.jogl.drawing.IMeshDrawer;
import org.ralvovik.processprofiler3d.compviz.jogl.drawing.VAODrawer;
import org.ralvovik.processprofiler3d.compviz.jogl.shaders.JoglShaderOpenVRMesh;
import org.ralvovik.processprofiler3d.compviz.vr.HzdOpenVR;
import org.ralvovik.processprofiler3d.compviz.vr.HzdVRControllerState;
import org.ralvovik.processprofiler3d.compviz.vr.VRController;
import org.ralvovik.processprofiler3d.compviz.vr.jna.VRControllerState;
import org.ralvovik.processprofiler3d.compviz.vr.jna.VRRenderModel;
import org.ralvovik.processprofiler3d.compviz.vr.jna.VRRenderModelTexture;
import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.gldatastructures.JoglShader;
import org.ralvovik.visualisation3d.gldatastructures.JoglTexture;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglMeshIndexBuffer;
import org.ralvovik.visualisation3d.maths.JoglMatrixd4x4;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.scenemanagement.JoglSceneObject;
import org.ralvovik.visualisation3d.utils.IVRAdapter;

public class JSOVRController extends JoglSceneObject{

	/**
	 * setPosition keeps position and transform in step; transform holds only a translation until
	 * updateControllerPos multiplies in the rotation.
	 */
	private JoglVectord3 position = new JoglVectord3(0,0,0);
	private JoglMatrixd4x4 transform = JoglMatrixd4x4.CreateIdentity();
	public int controllerId = 0;    //1 = controller1, 2 = controller2
	private IVRAdapter vrAdapter = null;
	
	public JSOVRController(IVRAdapter vra, int id){
		this.vrAdapter = vra;
		this.controllerId = id;
	}
	
	public JoglVectord3 getPosition(){
		return this.position;
	}
	
	/**
	 * Rebuilds transform as a pure translation and discards any rotation multiplied in earlier, so
	 * the rotation has to be applied after this call.
	 */
	public void setPosition(double x, double y, double z){
		this.position = new JoglVectord3(x,y,z);
		this.transform = JoglMatrixd4x4.CreateTranslation(x, y, z);
	}
	
	/**
	 * Keeps the given vector object itself rather than a copy.
	 */
	public void setPosition(JoglVectord3 v){
		this.position = v;
		this.transform = JoglMatrixd4x4.CreateTranslation(v.getX(),v.getY(),v.getZ());
	}
	 
	private Vector<JoglVectord3> GenerateGeometry(){
		//Generate four sides of a cube around point (0,0,0) with half side length of 0.01
		Vector<JoglVectord3> lst = new Vector<JoglVectord3>();		
		// Half edge length: 0.01 gives a cube 0.02 units wide. There are 16 vertices, four per
		// face, in the order front, left, back, right. GenerateColors must keep the same order and
		// count.
		float scale = 0.01f;
		
		//front
		lst.add(new JoglVectord3(-scale,scale,scale));
		lst.add(new JoglVectord3(scale,scale,scale));
		lst.add(new JoglVectord3(scale,-scale,scale));
		lst.add(new JoglVectord3(-scale,-scale,scale));
		
		//left
		lst.add(new JoglVectord3(-scale,scale,-scale));
		lst.add(new JoglVectord3(-scale,scale,scale));
		lst.add(new JoglVectord3(-scale,-scale,scale));
		lst.add(new JoglVectord3(-scale,-scale,-scale));
		
		//back
		lst.add(new JoglVectord3(scale,scale,-scale));
		lst.add(new JoglVectord3(-scale,scale,-scale));
		lst.add(new JoglVectord3(-scale,-scale,-scale));
		lst.add(new JoglVectord3(scale,-scale,-scale));
		
		//right
		lst.add(new JoglVectord3(scale,scale,scale));
		lst.add(new JoglVectord3(scale,scale,-scale));
		lst.add(new JoglVectord3(scale,-scale,-scale));
		lst.add(new JoglVectord3(scale,-scale,scale));
		
		return lst;
	}

	private Vector<JoglVectord3> GenerateColors(){
		//one color per cube side, matching GenerateGeometry
		Vector<JoglVectord3> lst = new Vector<JoglVectord3>();		
		
		//front
		lst.add(new JoglVectord3(0,0,1));
		lst.add(new JoglVectord3(0,0,1));
		lst.add(new JoglVectord3(0,0,1));
		lst.add(new JoglVectord3(0,0,1));
		
		//left
		lst.add(new JoglVectord3(1,0,0));
		lst.add(new JoglVectord3(1,0,0));
		lst.add(new JoglVectord3(1,0,0));
		lst.add(new JoglVectord3(1,0,0));
		
		//back
		lst.add(new JoglVectord3(0,1,0));
		lst.add(new JoglVectord3(0,1,0));
		lst.add(new JoglVectord3(0,1,0));
		lst.add(new JoglVectord3(0,1,0));
		
		//right
		lst.add(new JoglVectord3(1,1,0));
		lst.add(new JoglVectord3(1,1,0));
		lst.add(new JoglVectord3(1,1,0));
		lst.add(new JoglVectord3(1,1,0));
		
		return lst;
	}
	
	public JoglColoredMesh CreateMesh(){
		JoglColoredMesh jcm = new JoglColoredMesh(GL2.GL_QUADS);
		jcm.setVerts(GenerateGeometry());
		jcm.setColors3(GenerateColors());
		// Indices come from the vertex count, so the 16 vertices become four GL_QUADS faces.
		jcm.setIndexBuffer(JoglMeshIndexBuffer.GenerateIndicesQuad(jcm.getNumVerts()));	
		return jcm;
	}
	
	/**
	 * These GL resources are created lazily. vao and tex come from the OpenVR render model in
	 * updateControllerPos, and shad is created on the first draw, when a pipeline is available.
	 */
	private IMeshDrawer vao = null;
	private JoglShader shad = null;
	private JoglTexture tex = null;

	@Override
	public void DrawObject(GraphicsPipeline pipe) {
		// Runs before the push so that this frame's transform already holds the latest tracked
		// pose.
		updateControllerPos(pipe);
		  
		pipe.transform.Push();
		pipe.transform.MultMatrix(transform);
		if(shad == null){
			shad = new JoglShaderOpenVRMesh();
			shad.Create(pipe);	
		}
		
		// Nothing is drawn until a render model mesh has been loaded into vao. The texture is
		// optional; it is bound before the shader and unbound after it, in mirrored order.
		if(vao != null && shad != null){
			if(tex != null) tex.Bind(pipe);
			shad.Bind(pipe);
			vao.Draw(pipe);
			shad.Unbind(pipe);
			if(tex != null) tex.Unbind(pipe);
		}
		
		pipe.transform.Pop();
	}
	
	//diffuse texture id of the controller's render model
	private int vrTexId = -1;
	
	/**
	 * Returns null when the adapter is not an HzdOpenVR or controllerId is neither 1 nor 2.
	 */
	private VRController getController() {
	  if(vrAdapter instanceof HzdOpenVR) { 
      HzdOpenVR hov = (HzdOpenVR)vrAdapter;
      
      VRController myController = null;  
      if(controllerId == 1) {
          myController = hov.controller1;
      }
      else if(controllerId == 2) {
          myController = hov.controller2;
      }
      
      return myController;
	  }
	  return null;
	}
	
	/**
	 * Wraps the raw controller state in a new HzdVRControllerState on each call; returns null when
	 * no controller is selected.
	 */
	public HzdVRControllerState GetControllerState() {
	  VRController myController = getController();
	  if(myController != null) {
      VRControllerState vcs = myController.GetControllerState();
      return new HzdVRControllerState(vcs);
	  }
	  return null;
	}
	
	private void updateControllerPos(GraphicsPipeline pipe){
	  if(vrAdapter instanceof HzdOpenVR) {
	    HzdOpenVR hov = (HzdOpenVR)vrAdapter;
	    
	    VRController myController = getController();
	    
	    // With no controller selected, the pose and resources are left unchanged, so the object
	    // keeps its last transform.
	    if(myController == null) {
	      return;
	    }
	    
	    // The mesh is loaded only once. If LoadMesh or loadMesh returns null, vao stays null and
	    // loading is tried again on the next frame.
	    if(this.vao == null){
        VRRenderModel rm = hov.LoadMesh(myController.meshName);
        if(rm != null){
          JoglOpenVRMesh ovm = rm.loadMesh();
          if(ovm != null){ 
            this.vao = new VAODrawer();
            this.vao.LoadMesh(pipe, ovm);
          }
          // The texture id is read before FreeMesh releases the render model.
          this.vrTexId = rm.diffuseTexId;
          hov.FreeMesh(rm);
        }
      }
  
      // The texture is loaded once, after a non-negative id is known; while LoadTexture returns
      // null it is retried on each frame.
      if(this.tex == null && vrTexId >= 0){   
        VRRenderModelTexture vrtex = hov.LoadTexture(vrTexId);
        if(vrtex != null){
          this.tex = vrtex.loadTexture(pipe);
        }
      }    
      
      // setPosition first resets transform to the translation, then the world-space rotation is
      // multiplied in, so the model sits at the tracked position with the controller's
      // orientation.
      setPosition(myController.trans.hmdPosWS);
      JoglMatrixd4x4 rotationMatrix = myController.getWSRotationMat();
      this.transform = JoglMatrixd4x4.Multiply(this.transform, rotationMatrix);
	  }
  }
	
	/**
	 * Returns the controller's world-space direction vector itself, or ZERO when no controller is
	 * selected; getLeft and getUp follow the same rule.
	 */
	public JoglVectord3 getForward() {
	  VRController myController = getController();
	  if(myController != null) {
	    return myController.trans.hmdLookDirWS;
	  }
	  return JoglVectord3.ZERO; 
	}
	
	public JoglVectord3 getLeft() {
    VRController myController = getController();
    if(myController != null) {
      return myController.trans.hmdLeftDirWS;
    }
    return JoglVectord3.ZERO; 
  }
	
  public JoglVectord3 getUp() {
    VRController myController = getController();
    if(myController != null) {
      return myController.trans.hmdUpDirWS;
    }
    return JoglVectord3.ZERO; 
  }
}
