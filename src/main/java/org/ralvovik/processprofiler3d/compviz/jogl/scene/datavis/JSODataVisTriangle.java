/*
 * Builds one flat, colored, isosceles triangle for a chart: its base of the given width lies on
 * the local x axis, centered on the origin, and its apex rises to the given height; a translation
 * places it. A triangle can draw itself with its own vertex array, built on first draw, and a
 * shader that all triangles share. It can also append its three vertices to a shared mesh in
 * LoadMesh and later draw only that slice through DrawObjectFast. Export writes the same triangle
 * to an OBJ file in absolute coordinates, and compareTo sorts triangles so taller ones come first.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.scene.datavis;

import java.util.Vector;

import com.jogamp.opengl.GL;

import org.ralvovik.processprofiler3d.compviz.graphicsdatastructures.JoglColoredMesh;
import org.ralvovik.processprofiler3d.compviz.jogl.drawing.IMeshDrawer;
import org.ralvovik.processprofiler3d.compviz.jogl.drawing.VAODrawer;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOSubNet;
import org.ralvovik.processprofiler3d.compviz.jogl.shaders.JoglShaderTrajectory;
import org.ralvovik.processprofiler3d.psen.fileio.obj.OBJWriter;
import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.gldatastructures.JoglShader;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglMeshIndexBuffer;
import org.ralvovik.visualisation3d.maths.JoglColor3;
import org.ralvovik.visualisation3d.maths.JoglMatrixd4x4;
import org.ralvovik.visualisation3d.maths.JoglVectord2;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.scenemanagement.JoglSceneObject;

public class JSODataVisTriangle extends JoglSceneObject implements Comparable<JSODataVisTriangle>
{
	private JoglVectord3 color = JoglColor3.GREEN;
	
	private float width = 100;
	private float height = 100;
	
	/**
	 * setPosition keeps this and transform in step: Export places vertices with position, while
	 * drawing uses transform.
	 */
	private JoglVectord3 position = new JoglVectord3(0,0,0);
	private JoglMatrixd4x4 transform = JoglMatrixd4x4.CreateIdentity();
	
	/**
	 * Built on the first DrawObject from the size and color at that moment, so later setSize or
	 * setColor calls reach DrawObject only after Dispose clears it.
	 */
	private IMeshDrawer vao;
	/**
	 * Static, so the first triangle drawn creates it for every instance; Dispose does not release
	 * it.
	 */
	private static JoglShader shad;
		
	public void setColor(float r, float g, float b)
	{
		this.color = new JoglVectord3(r,g,b);
	}
	
	public void setColor(JoglVectord3 col)
	{
		this.color = col;
	}
	
	public JoglVectord3 getPosition()
	{
		return position;
	}
	
	public void setPosition(double x, double y, double z)
	{
		position = new JoglVectord3(x,y,z);
		transform = JoglMatrixd4x4.CreateTranslation(x,y,z);
	}
	
	public JoglVectord2 getSize()
	{
		return new JoglVectord2(width,height);
	}
	
	public void setSize(float w, float h)
	{
		this.width = w;
		this.height = h;
	}
	
	@Override
	public int compareTo(JSODataVisTriangle other)
	{
		// The difference is reversed, so an ascending sort puts taller triangles first: this
		// height 10 against other 5 gives -5. The cast truncates, so heights less than 1 apart,
		// such as 5.0 and 5.7, compare as equal.
		double triH = other.getSize().getY();				
		return (int) (triH - height);
	}
	
	private Vector<JoglVectord3> GenerateGeometry()
	{
		Vector<JoglVectord3> lst = new Vector<JoglVectord3>();
		
		// With width 100 and height 100 the vertices are (-50,0,0), (0,100,0) and (50,0,0).
		float scaleX = width * 0.5f;
		
		lst.add(new JoglVectord3(-scaleX, 0, 0));
		lst.add(new JoglVectord3(0, height, 0));
		lst.add(new JoglVectord3(scaleX, 0, 0));
		
		return lst;
	}
	
	private Vector<JoglVectord3> GenerateColor()
	{
		Vector<JoglVectord3> lst = new Vector<JoglVectord3>();
				
		// One color entry per vertex, so the color count matches the three vertices from
		// GenerateGeometry.
		lst.add(new JoglVectord3(color.getX(), color.getY(), color.getZ()));
		lst.add(new JoglVectord3(color.getX(), color.getY(), color.getZ()));
		lst.add(new JoglVectord3(color.getX(), color.getY(), color.getZ()));
		
		return lst;		
	}
	
	public JoglColoredMesh CreateMesh()
	{
		JoglColoredMesh jcm = new JoglColoredMesh(GL.GL_TRIANGLES);
		
		jcm.setVerts(GenerateGeometry());
		jcm.setColors3(GenerateColor());		
		
		// The index buffer is sized from the vertex count, which is three here.
		jcm.setIndexBuffer(JoglMeshIndexBuffer.GenerateIndicesTri(jcm.getNumVerts()));
		return jcm;		
	}
	
	
	@Override
	public void DrawObject(GraphicsPipeline pipe)
	{
		pipe.transform.Push();
		pipe.transform.MultMatrix(transform);
		
		// The mesh is built lazily, on the first draw, using the pipeline that is passed in at
		// that moment.
		if (vao == null)
		{
			vao = new VAODrawer();
			vao.LoadMesh(pipe, CreateMesh());
		}
		
		if (shad == null)
		{
			shad = new JoglShaderTrajectory();
			shad.Create(pipe);
		}
		
		shad.Bind(pipe);
		
		vao.Draw(pipe);
		
		shad.Unbind(pipe);		
		
		pipe.transform.Pop();
	}


	public void DrawObjectFast(GraphicsPipeline pipe, IMeshDrawer drawer)
	{
		pipe.transform.Push();
		pipe.transform.MultMatrix(transform);
		
		// Draws only the slice this triangle appended in LoadMesh; until LoadMesh has run, tCount
		// is 0.
		drawer.DrawSlim(pipe, tStart, tCount);
		
		pipe.transform.Pop();		
	}


	private int tStart = 0;
	private int tCount = 0;

	public void LoadMesh(JoglColoredMesh jcm)
	{
		// Records where this triangle's vertices begin in the shared mesh: with 6 vertices already
		// present, tStart is 6 and tCount comes out as 3.
		tStart = jcm.getNumVerts();
		
		jcm.addColors3( GenerateColor() );
		jcm.addVerts(GenerateGeometry());
		
		tCount = jcm.getNumVerts() - tStart;
	}
	
	
	public void Dispose()
	{
		if (vao != null)
		{
			vao.Dispose();
			vao = null;
		}
	}

	public void Export(JSOSubNet snet, OBJWriter out)
	{
		
		// Same three points as GenerateGeometry, but each is offset by position instead of by
		// transform and then mapped to absolute coordinates through the subnet.
		float scaleX = width * 0.5f;
		
		Vector<JoglVectord3> lst = new Vector<JoglVectord3>();
		lst.add(new JoglVectord3(-scaleX, 0, 0));
		lst.add(new JoglVectord3(0, height, 0));
		lst.add(new JoglVectord3(scaleX, 0, 0));
		
		// Every triangle writes the same object name, with the suffix 0.
		out.WriteNewObject("TriangleChart "+0);
		
		int id1 = out.WriteVertex( snet.relativeToAbsolute(JoglVectord3.Add(position, lst.get(0))) );
		int id2 = out.WriteVertex( snet.relativeToAbsolute(JoglVectord3.Add(position, lst.get(1))) );
		int id3 = out.WriteVertex( snet.relativeToAbsolute(JoglVectord3.Add(position, lst.get(2))) );
		
		out.WriteUseMtl(getExportMaterialNameFromColor(color));
		out.WriteFaceTri(id1, id2, id3);
	}
	
	public String getExportMaterialNameFromColor(JoglVectord3 col)
	{        			
		// Components are tested for exact equality and the first match wins, so (1,0,0) gives
		// CohortRed while (0.9,0,0) falls through to ModelPedestal.
		if (col.getX()==1 && col.getY()==0 && col.getZ()==0) return "CohortRed";			
		if (col.getX()==0 && col.getY()==1 && col.getZ()==0) return "CohortGreen";			

		if (col.getX()==0 && col.getY()==0 && col.getZ()==1) return "CohortBlue";			
		if (col.getX()==1 && col.getY()==1 && col.getZ()==0) return "CohortYellow";			
		
		if (col.getX()==0 && col.getY()==1 && col.getZ()==1) return "CohortCyan";			
		if (col.getX()==1 && col.getY()==0 && col.getZ()==1) return "CohortMagenta";			
	
		if (col.getX()==1 && col.getY()==1 && col.getZ()==1) return "CohortWhite";			
		if (col.getX()==0 && col.getY()==0 && col.getZ()==0) return "CohortBlack";			
							
		return "ModelPedestal";
	}


}
