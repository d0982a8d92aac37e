/*
 * Draws one colored, textured rectangle in the GUI and can answer whether a point falls inside it.
 * Setting the rect only records the new bounds and marks the vertices as stale. DrawObject builds
 * the GPU mesh on first use and re-uploads the four corner positions when they are marked stale.
 * It renders with a shader and a material held in static fields, so every instance shares them.
 * Color, texture and touchability are plain state that is read at draw time or hit-test time.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.gui;

import java.util.Vector;

import com.jogamp.opengl.GL2;

import org.ralvovik.processprofiler3d.compviz.graphicsdatastructures.JoglTexturedMesh;
import org.ralvovik.processprofiler3d.compviz.jogl.drawing.IMeshDrawer;
import org.ralvovik.processprofiler3d.compviz.jogl.drawing.VAODrawer;
import org.ralvovik.processprofiler3d.compviz.jogl.materials.MaterialGuiTexturedRect;
import org.ralvovik.processprofiler3d.compviz.jogl.shaders.JoglShaderPipelineDefaultTextured;
import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.JoglResourceManager;
import org.ralvovik.visualisation3d.gldatastructures.JoglShader;
import org.ralvovik.visualisation3d.gldatastructures.JoglTexture;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglMeshIndexBuffer;
import org.ralvovik.visualisation3d.gui.JoglGuiObject;
import org.ralvovik.visualisation3d.maths.JoglVectord2;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.maths.JoglVectord4;

public class JoglGuiTexturedRect extends JoglGuiObject{

	private JoglTexture tex = null;
	/**
	 * Color handed to the material on each draw; it starts as opaque white.
	 */
	private float colorR = 1;
	private float colorG = 1;
	private float colorB = 1;
	private float colorA = 1;
	
	private JoglScreenRect rect = new JoglScreenRect(0,0,1,1);
	
	
	
	/**
	 * Hit testing is off by default, so IsInside returns false until setCanTouch(true) is called.
	 */
	private boolean bCanTouch = false;
	@Override
	public boolean getCanTouch() {
		return bCanTouch;
	}
	public void setCanTouch(boolean b) {
		bCanTouch = b;
	}
	
	private boolean bAlpha = true;
	
	public void setTex(JoglTexture t){
		tex = t;
	}
	
	/**
	 * Leaves alpha at its current value.
	 */
	public void setColor(float r, float g, float b){
		colorR = r;
		colorG = g;
		colorB = b;
	}
	public void setColor(float r, float g, float b, float a){
		colorR = r;
		colorG = g;
		colorB = b;
		colorA = a;
	}
	public void setColor(JoglVectord3 v){
		colorR = (float)v.getX();
		colorG = (float)v.getY();
		colorB = (float)v.getZ();
	}
	public void setColor(JoglVectord4 v){
		colorR = (float)v.getX();
		colorG = (float)v.getY();
		colorB = (float)v.getZ();
		colorA = (float)v.getValue(3);
	}
	
	public JoglVectord4 getRect(){
		return rect.getRect();
	}
	
	public void setRect(float x, float y, float w, float h){
		rect = new JoglScreenRect(x,y,w,h);
		// Only marks the vertices stale: rewriting the GPU buffer needs the pipeline, so it waits
		// for the next DrawObject.
		bUpdateVerts = true;
	}
	public void setRect(JoglVectord4 v){
		rect = new JoglScreenRect(v);
		bUpdateVerts = true;
	}
	
	private boolean bUpdateVerts = false;
	private void updateVAOVerts(GraphicsPipeline pipe){
		if (vao!=null){
			// Overwrites buffer 0, the positions, with the four new corners; the texture
			// coordinates stay as first loaded.
			vao.UpdateDataBufferJV3(pipe, 0, GenerateGeometry());
		}
		
	}
	
	public boolean IsInside(float x, float y){
		if (bCanTouch)
			if (rect.IsInside(x, y)){
				return true;
			}
		return false;
	}
	
	/**
	 * Corners in the order top-left, top-right, bottom-right, bottom-left at z 0; rect (0.1, 0.2,
	 * 0.3, 0.4) gives (0.1,0.2), (0.4,0.2), (0.4,0.6), (0.1,0.6).
	 */
	private Vector<JoglVectord3> GenerateGeometry(){
		Vector<JoglVectord3> lst = new Vector<JoglVectord3>();
		lst.add(new JoglVectord3(rect.getLeft(),rect.getTop(),0.0));
		lst.add(new JoglVectord3(rect.getRight(),rect.getTop(),0.0));
		lst.add(new JoglVectord3(rect.getRight(),rect.getBottom(),0.0));
		lst.add(new JoglVectord3(rect.getLeft(),rect.getBottom(),0.0));
		return lst;
	}
	/**
	 * Same corner order as GenerateGeometry, so the whole texture is stretched once across the
	 * rect.
	 */
	private Vector<JoglVectord2> GenerateTexCoords(){
		Vector<JoglVectord2> lst = new Vector<JoglVectord2>();
		lst.add(new JoglVectord2(0,0));
		lst.add(new JoglVectord2(1,0));
		lst.add(new JoglVectord2(1,1));
		lst.add(new JoglVectord2(0,1));
		return lst;
	}
	
	
	public JoglTexturedMesh CreateMesh(){
		JoglTexturedMesh mesh = new JoglTexturedMesh(GL2.GL_QUADS);
		mesh.setVerts(GenerateGeometry());
		mesh.setTexCoords(GenerateTexCoords());
		mesh.setIndexBuffer(JoglMeshIndexBuffer.GenerateIndicesQuad(mesh.getNumVerts()));
		
		return mesh;
	}
	
	private IMeshDrawer vao = null;
	/**
	 * Static, so one shader and one material serve all instances; the shader is created or fetched
	 * on the first draw.
	 */
	private static JoglShader shader = null;
	private static MaterialGuiTexturedRect material = new MaterialGuiTexturedRect();

	public JoglGuiTexturedRect(){
		
	}
	
	@Override
	public void DrawObject(GraphicsPipeline pipe){
		if ((bVisible)){
			// Pushed before any other state changes, so the pop at the end restores whatever was
			// active before this object.
			pipe.PushPipelineState(material);
			
			material.DrawColor(colorR, colorG, colorB, colorA, bAlpha);
			tex.Bind(pipe);
			
			if (vao==null){
				vao = new VAODrawer();
				vao.LoadMesh(pipe, CreateMesh());
				// A freshly loaded mesh already reflects the current rect, so any pending vertex
				// update is dropped.
				bUpdateVerts = false;
			}
			
			// the shader is shared through the resource manager
			if (shader==null){
				if (JoglResourceManager.HasResource("PipelineDefaultTexturedShader")){
					shader = (JoglShader)JoglResourceManager.GetResource("PipelineDefaultTexturedShader");
				}else{
					shader = new JoglShaderPipelineDefaultTextured();
					shader.Create(pipe);
					JoglResourceManager.AddResource("PipelineDefaultTexturedShader", shader);
				}
			}
			
			if (bUpdateVerts){
				updateVAOVerts(pipe);
				bUpdateVerts= false;
			}
			
			// Bound after any vertex update; unbinding then runs in reverse order: shader,
			// texture, then the material state.
			shader.Bind(pipe);
			vao.Draw(pipe);
			shader.Unbind(pipe);
			
			tex.Unbind(pipe);
			
			pipe.PopPipelineState(material);
		}
	}
}
