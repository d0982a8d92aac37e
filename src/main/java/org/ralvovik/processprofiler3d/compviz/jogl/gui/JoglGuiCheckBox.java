/*
 * Draws a GUI checkbox as one colored quad mesh of 24 vertices: a background quad, four frame
 * bars, then an inner check quad. Color, rect and line setters only store values and raise dirty
 * flags. DrawObject builds the vertex array lazily on first draw, then rewrites the position or
 * color buffer when a flag is set. It draws the check quad only while checked. IsInside reports
 * hits only when touching is enabled.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.gui;

import java.util.Vector;

import com.jogamp.opengl.GL2;

import org.ralvovik.processprofiler3d.compviz.graphicsdatastructures.JoglColoredMesh;
import org.ralvovik.processprofiler3d.compviz.jogl.drawing.IMeshDrawer;
import org.ralvovik.processprofiler3d.compviz.jogl.drawing.VAODrawer;
import org.ralvovik.processprofiler3d.compviz.jogl.shaders.JoglShaderPipelineDefaultColored;
import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.gldatastructures.JoglShader;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglMeshIndexBuffer;
import org.ralvovik.visualisation3d.gui.JoglGuiObject;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.maths.JoglVectord4;

public class JoglGuiCheckBox extends JoglGuiObject {

	
	private float colorR = 0.0f;
	private float colorG = 0.0f;
	private float colorB = 0.0f;
	private float backcolorR = 0.0f;
	private float backcolorG = 0.0f;
	private float backcolorB = 0.0f;
	private float backcolorA = 1.0f;

	private JoglScreenRect rect = new JoglScreenRect(0.0f,0.0f,1.0f,1.0f);
	/**
	 * Thickness of the frame bars along x and y; the check quad is inset by twice these values
	 * from each edge.
	 */
	private float lineWidth = 0.01f;
	private float lineHeight = 0.01f;
	
	private boolean bChecked = false;
	private boolean bCanTouch = false;
	/**
	 * Dirty flags are read and cleared by DrawObject; raising them before the first draw has no
	 * extra effect, since the mesh is then built from current values.
	 */
	private boolean bUpdateVerts = false;
	private boolean bUpdateColors = false;
	
	@Override
	public boolean getCanTouch() { return bCanTouch; }
	public void setCanTouch(boolean b) { bCanTouch = b;}
	public boolean getChecked() { return bChecked; }
	public void setChecked(boolean b) { bChecked = b; }
	
	/**
	 * Keeps the previous alpha, so the background stays opaque unless a four-value overload set
	 * it.
	 */
	public void setBackColor(float r, float g, float b)
	{
		backcolorR = r;
		backcolorG = g;
		backcolorB = b;
		bUpdateColors = true;
	}
	
	public void setBackColor(float r, float g, float b, float a)
	{
		backcolorR = r;
		backcolorG = g;
		backcolorB = b;
		backcolorA = a;
		bUpdateColors = true;
	}
	
	public void setBackColor(JoglVectord3 v)
	{
		backcolorR = (float) v.getX();
		backcolorG = (float) v.getY();
		backcolorB = (float) v.getZ();
		bUpdateColors = true;		
	}
	
	public void setBackColor(JoglVectord4 v)
	{
		backcolorR = (float) v.getX();
		backcolorG = (float) v.getY();
		backcolorB = (float) v.getZ();
		backcolorA = (float) v.getValue(3);
		bUpdateColors = true;		
	}
	
	/**
	 * The frame and the check quad share this color and are always drawn with alpha 1.0.
	 */
	public void setColor(float r, float g, float b)
	{
		colorR = r;
		colorG = g;
		colorB = b;
		bUpdateColors = true;
	}
	
	public void setColor(JoglVectord3 v)
	{
		colorR = (float) v.getX();
		colorG = (float) v.getY();
		colorB = (float) v.getZ();
		bUpdateColors = true;
	}
	
	
	
	public JoglVectord4 getRect() {return rect.getRect();}
	
	/**
	 * Replaces the rect rather than changing it in place; the new vertices reach the vertex array
	 * on the next DrawObject.
	 */
	public void setRect(float x, float y, float w, float h)
	{
		rect = new JoglScreenRect(x,y,w,h);
		bUpdateVerts = true;
	}
	
	public void setRect(JoglVectord4 v)
	{
		rect = new JoglScreenRect(v);
		bUpdateVerts = true;
	}
	
	public void setLineDims(float lineWidth, float lineHeight)
	{
		this.lineWidth =  lineWidth;
		this.lineHeight = lineHeight;
		bUpdateVerts = true;
	}
	
	/**
	 * Buffer 0 holds positions. This does nothing before the first draw, because DrawObject then
	 * loads a full mesh built from current state.
	 */
	private void updateVAOVerts(GraphicsPipeline pipe)
	{
		if (vao != null)
			vao.UpdateDataBufferJV3(pipe, 0, GenerateGeometry());
	}
	
	/**
	 * Buffer 1 holds colors, in the same vertex order as GenerateGeometry.
	 */
	private void updateVAOColors(GraphicsPipeline pipe)
	{
		if (vao != null)
			vao.UpdateDataBufferJV4(pipe, 1, GenerateColors());
	}
	
	public boolean IsInside(float x, float y) 
	{
		// Hit testing fails for any coordinates unless setCanTouch(true) was called.
		if (!bCanTouch) 
			return false;
		
		if (rect.IsInside(x, y))
			return true;
		
		return false;
	}
	
	/**
	 * Each run of four vertices is one quad. The order must match GenerateColors and the index
	 * count used in DrawObject.
	 */
	private Vector<JoglVectord3> GenerateGeometry()
	{
		Vector<JoglVectord3> lst = new Vector<JoglVectord3>();
		
		//render background quad/rect
		lst.add(new JoglVectord3(rect.getLeft(),rect.getTop(), 0.0));
		lst.add(new JoglVectord3(rect.getRight(),rect.getTop(), 0.0));
		lst.add(new JoglVectord3(rect.getRight(),rect.getBottom(), 0.0));
		lst.add(new JoglVectord3(rect.getLeft(),rect.getBottom(), 0.0));
			
		//NOT UNIFIED, RECONCILE
		// upside down box (y axis is on the bottom left of viewport
		if (rect.getHeight() < 0)	{
		//generate frame box
		  
			// left line
			lst.add(new JoglVectord3(rect.getLeft(),rect.getTop(), 0.0));
			lst.add(new JoglVectord3(rect.getLeft() + lineWidth,rect.getTop(), 0.0));
			lst.add(new JoglVectord3(rect.getLeft() + lineWidth, rect.getBottom(), 0.0));
			lst.add(new JoglVectord3(rect.getLeft(), rect.getBottom(), 0.0));
			
			//right line
			lst.add(new JoglVectord3(rect.getRight() - lineWidth,rect.getTop(), 0.0));
			lst.add(new JoglVectord3(rect.getRight(),rect.getTop(), 0.0));
			lst.add(new JoglVectord3(rect.getRight(), rect.getBottom(), 0.0));
			lst.add(new JoglVectord3(rect.getRight() - lineWidth, rect.getBottom(), 0.0));

			//top line
			lst.add(new JoglVectord3(rect.getLeft() ,rect.getTop(), 0.0));
			lst.add(new JoglVectord3(rect.getRight(),rect.getTop(), 0.0));
			lst.add(new JoglVectord3(rect.getRight(),  rect.getTop() - lineHeight, 0.0));
			lst.add(new JoglVectord3(rect.getLeft(),   rect.getTop() - lineHeight, 0.0));
			
			//bottom line
			lst.add(new JoglVectord3(rect.getLeft() , rect.getBottom() +lineHeight, 0.0));
			lst.add(new JoglVectord3(rect.getRight(),rect.getBottom()+lineHeight, 0.0));
			lst.add(new JoglVectord3(rect.getRight(),  rect.getBottom(), 0.0));
			lst.add(new JoglVectord3(rect.getLeft(),   rect.getBottom(), 0.0));
		} else {
			
			//generate frame box
			  
			// left line
			lst.add(new JoglVectord3(rect.getLeft(),rect.getTop(), 0.0));
			lst.add(new JoglVectord3(rect.getLeft() + lineWidth,rect.getTop(), 0.0));
			lst.add(new JoglVectord3(rect.getLeft() + lineWidth, rect.getBottom(), 0.0));
			lst.add(new JoglVectord3(rect.getLeft(), rect.getBottom(), 0.0));
			
			//right line
			lst.add(new JoglVectord3(rect.getRight() - lineWidth,rect.getTop(), 0.0));
			lst.add(new JoglVectord3(rect.getRight(),rect.getTop(), 0.0));
			lst.add(new JoglVectord3(rect.getRight(), rect.getBottom(), 0.0));
			lst.add(new JoglVectord3(rect.getRight() - lineWidth, rect.getBottom(), 0.0));

			//top line
			lst.add(new JoglVectord3(rect.getLeft() ,rect.getTop(), 0.0));
			lst.add(new JoglVectord3(rect.getRight(),rect.getTop(), 0.0));
			lst.add(new JoglVectord3(rect.getRight(),  rect.getTop() + lineHeight, 0.0));
			lst.add(new JoglVectord3(rect.getLeft(),   rect.getTop() + lineHeight, 0.0));
			
			//bottom line
			lst.add(new JoglVectord3(rect.getLeft() , rect.getBottom()- lineHeight, 0.0));
			lst.add(new JoglVectord3(rect.getRight(),rect.getBottom()- lineHeight, 0.0));
			lst.add(new JoglVectord3(rect.getRight(),  rect.getBottom(), 0.0));
			lst.add(new JoglVectord3(rect.getLeft(),   rect.getBottom(), 0.0));}
		
		//add checked quad
		// upside down box (y axis is on the bottom left of viewport
		if (rect.getHeight() < 0)	{
			lst.add(new JoglVectord3(rect.getLeft() + lineWidth* 2f,rect.getTop()+ lineHeight* -2f, 0.0));
			lst.add(new JoglVectord3(rect.getRight() + lineWidth* -2f,rect.getTop()+ lineHeight* -2f, 0.0));
			lst.add(new JoglVectord3(rect.getRight() + lineWidth* -2f, rect.getBottom()+ lineHeight* 2f, 0.0));
			lst.add(new JoglVectord3(rect.getLeft() + lineWidth* 2f, rect.getBottom()+ lineHeight* 2f, 0.0));
		} else {
			lst.add(new JoglVectord3(rect.getLeft() + lineWidth* 2f,rect.getTop()+ lineHeight* 2f, 0.0));
			lst.add(new JoglVectord3(rect.getRight() + lineWidth* -2f,rect.getTop()+ lineHeight* 2f, 0.0));
			lst.add(new JoglVectord3(rect.getRight() + lineWidth* -2f, rect.getBottom()+ lineHeight* -2f, 0.0));
			lst.add(new JoglVectord3(rect.getLeft() + lineWidth* 2f, rect.getBottom()+ lineHeight* -2f, 0.0));
		}
		
		
		return lst;
	}
	
	/**
	 * Emits one color per vertex: four background entries, then twenty in the foreground color, 24
	 * in total to match GenerateGeometry. Changing the vertex count in one method without the
	 * other misaligns buffer 1.
	 */
	private Vector<JoglVectord4> GenerateColors()
	{
		Vector<JoglVectord4> lst = new Vector<JoglVectord4>();
		
		//render background quad/rect
		JoglVectord4 backcolor = new JoglVectord4((double)backcolorR, (double)backcolorG, (double)backcolorB, (double)backcolorA);
		lst.add(backcolor);
		lst.add(backcolor);
		lst.add(backcolor);
		lst.add(backcolor);
				
			
		JoglVectord4 color = new JoglVectord4((double)colorR, (double)colorG, (double)colorB, 1.0);
		
		//render frame box
		lst.add(color);
		lst.add(color);
		lst.add(color);
		lst.add(color);
		lst.add(color);
		lst.add(color);
		lst.add(color);
		lst.add(color);
		lst.add(color);
		lst.add(color);
		lst.add(color);
		lst.add(color);
		lst.add(color);
		lst.add(color);
		lst.add(color);
		lst.add(color);
		
		//checked
		lst.add(color);
		lst.add(color);
		lst.add(color);
		lst.add(color);
		
		return lst;
	}
	
	/**
	 * Always builds the full 24-vertex mesh, check quad included, whatever bChecked is; whether
	 * the check shows is decided only at draw time.
	 */
	public JoglColoredMesh CreateMesh()
	{
		JoglColoredMesh jcm = new JoglColoredMesh(GL2.GL_QUADS);
		jcm.setVerts(GenerateGeometry());
		jcm.setColors(GenerateColors());
		
		//build index buffer for triangulated quads
		jcm.setIndexBuffer(JoglMeshIndexBuffer.GenerateIndicesQuad(jcm.getNumVerts()));
		
		return jcm;
	}
	
	/**
	 * vao belongs to each instance. shad is static, so one shader pipeline is created with the
	 * pipeline of the first checkbox drawn and shared by every instance.
	 */
	private IMeshDrawer vao = null;
	private static JoglShader shad = null;
	
	@Override
	public void DrawObject(GraphicsPipeline pipe)
	{
		// bVisible comes from JoglGuiObject; a hidden box skips even the lazy creation below.
		if (!bVisible) 
			return;
		
		if (vao == null)
		{
			vao = new VAODrawer();
			vao.LoadMesh(pipe, CreateMesh());
			// Both flags are cleared because the freshly loaded mesh already reflects every
			// pending change.
			bUpdateVerts = false;
			bUpdateColors = false;
		}
		
		//build shader pipeline
		if (shad == null)
		{
			shad = new JoglShaderPipelineDefaultColored();
			shad.Create(pipe);
		}
		
		
		if (bUpdateVerts)
		{
			updateVAOVerts(pipe);
			bUpdateVerts = false;
		}
		
		if (bUpdateColors)
		{
			updateVAOColors(pipe);
			bUpdateColors = false;
		}		
		
		// An unchecked box draws only the first 30 indices, which equals five quads at six indices
		// each: the background and frame without the check quad.
		shad.Bind(pipe);
		//the center quad is only rendered when checked
		if (bChecked)
			vao.Draw(pipe);
		else
			vao.Draw(pipe, 0, 30);
		shad.Unbind(pipe);
	}
	
}
