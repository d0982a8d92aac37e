/*
 * Draws a colored four-sided box as a scene object, placed by a translation matrix. setPosition
 * rebuilds that matrix. On the first DrawObject the box geometry and per-vertex colors are built
 * into a quad mesh and loaded into a VAO, and a shader is created; both are then reused on every
 * later draw. Each draw wraps the cube's translation in a push and pop of the pipeline transform
 * stack.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.scene;

import java.util.Vector;

import com.jogamp.opengl.GL2;

import org.ralvovik.processprofiler3d.compviz.graphicsdatastructures.JoglColoredMesh;
import org.ralvovik.processprofiler3d.compviz.jogl.drawing.IMeshDrawer;
import org.ralvovik.processprofiler3d.compviz.jogl.drawing.VAODrawer;
import org.ralvovik.processprofiler3d.compviz.jogl.shaders.JoglShaderTrajectory;
import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.gldatastructures.JoglShader;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglMeshIndexBuffer;
import org.ralvovik.visualisation3d.maths.JoglMatrixd4x4;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.scenemanagement.JoglSceneObject;

public class JSOCube extends JoglSceneObject {

	
	/**
	 * Kept alongside transform; both setPosition overloads replace the two together so they agree.
	 */
	private JoglVectord3 position = new JoglVectord3(0,0,0);
	/**
	 * Identity until setPosition is called, so a new cube is drawn at the origin.
	 */
	private JoglMatrixd4x4 transform = JoglMatrixd4x4.CreateIdentity();
	
	public void setPosition(double x, double y, double z){
		position = new JoglVectord3(x,y,z);
		transform = JoglMatrixd4x4.CreateTranslation(x, y, z);
	}
	public void setPosition(JoglVectord3 v){
		position = v;
		transform = JoglMatrixd4x4.CreateTranslation(v.getX(), v.getY(), v.getZ());
	}
	
	/**
	 * Sixteen corners forming four quads of four vertices each, in this order: the z = 1 face, the
	 * x = -1 face, the z = -1 face and the x = 1 face; the y = ±1 faces are not emitted.
	 */
	private Vector<JoglVectord3> GenerateGeometry() {
		Vector<JoglVectord3> lst = new Vector<JoglVectord3>();
		lst.add(new JoglVectord3(-1, 1,  1));
		lst.add(new JoglVectord3(1, 1,  1));
		lst.add(new JoglVectord3(1, -1,  1));
		lst.add(new JoglVectord3(-1, -1,  1));
		lst.add(new JoglVectord3(-1,  1,  -1));
		lst.add(new JoglVectord3(-1,  1,  1));
		lst.add(new JoglVectord3(-1,  -1,  1));
		lst.add(new JoglVectord3(-1,  -1,  -1));
		
		lst.add(new JoglVectord3( 1,  1,  -1));
		lst.add(new JoglVectord3(-1,  1,  -1));
		lst.add(new JoglVectord3( -1, -1, -1));
		lst.add(new JoglVectord3( 1, -1,  -1));
		
		lst.add(new JoglVectord3(1, 1,  1));
		lst.add(new JoglVectord3(1, 1,  -1));
		lst.add(new JoglVectord3(1, -1,  -1));
		lst.add(new JoglVectord3(1, -1,  1));
		return lst;
	}
	/**
	 * One color per vertex, in the same order as GenerateGeometry, so each group of four colors
	 * one face: blue, red, green, then yellow as RGB. Both lists must keep the same length and
	 * order.
	 */
	private Vector<JoglVectord3> GenerateColors() {
		Vector<JoglVectord3> lst = new Vector<JoglVectord3>();
		lst.add(new JoglVectord3(0, 0,  1));
		lst.add(new JoglVectord3(0, 0,  1));
		lst.add(new JoglVectord3(0, 0,  1));
		lst.add(new JoglVectord3(0, 0,  1));
		
		lst.add(new JoglVectord3(1, 0,  0));
		lst.add(new JoglVectord3(1, 0,  0));
		lst.add(new JoglVectord3(1, 0,  0));
		lst.add(new JoglVectord3(1, 0,  0));
		
		lst.add(new JoglVectord3(0,  1,  0));
		lst.add(new JoglVectord3(0,  1,  0));
		lst.add(new JoglVectord3(0, 1, 0));
		lst.add(new JoglVectord3(0, 1, 0));
		
		lst.add(new JoglVectord3(1, 1, 0));
		lst.add(new JoglVectord3(1, 1, 0));
		lst.add(new JoglVectord3(1, 1, 0));
		lst.add(new JoglVectord3(1, 1, 0));
		return lst;
	}
	
	/**
	 * The index buffer is generated from the vertex count, so it follows any change in
	 * GenerateGeometry; with 16 vertices it covers four quads.
	 */
	public JoglColoredMesh CreateMesh(){
		JoglColoredMesh jcm = new JoglColoredMesh(GL2.GL_QUADS);
		jcm.setVerts(GenerateGeometry());
		jcm.setColors3(GenerateColors());
		
		jcm.setIndexBuffer(JoglMeshIndexBuffer.GenerateIndicesQuad(jcm.getNumVerts()));
		
		return jcm;
		 
	}


	/**
	 * Both stay null until the first DrawObject, because building them needs the pipeline passed
	 * in there.
	 */
	private IMeshDrawer vao = null;
	private JoglShader shad = null;
	@Override
	public void DrawObject(GraphicsPipeline pipe) {
		
		
		// The push here and the pop at the end keep this cube's translation from reaching objects
		// drawn afterwards.
		pipe.transform.Push();
		pipe.transform.MultMatrix(transform);
		
		
		if (vao == null){ 
			vao = new VAODrawer(); 
			vao.LoadMesh(pipe, CreateMesh());
		}
		
		if (shad == null){ 
			shad =  new JoglShaderTrajectory();
			shad.Create(pipe);
		}

		
		// The shader is bound before the VAO draw and unbound after it, so its state does not
		// carry over to the next object.
		shad.Bind(pipe);
		vao.Draw(pipe);
		
		shad.Unbind(pipe);
		
		
		pipe.transform.Pop();
	}




}
