/*
 * Draws many histograms through just two shared GPU meshes, one holding every histogram's border
 * frame and one holding every histogram's bars. When the histograms are set, each mesh is
 * assembled by appending each histogram's own mesh. The index offset and index count of each
 * histogram's part are recorded in maps keyed by histogram. Drawing translates by off and issues
 * one ranged draw per histogram in the visible list, frames first and then bars, so only the
 * visible subset costs draw calls.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.gui;

import java.util.HashMap;
import java.util.Vector;

import com.jogamp.opengl.GL2;

import org.ralvovik.processprofiler3d.compviz.graphicsdatastructures.JoglColoredMesh;
import org.ralvovik.processprofiler3d.compviz.jogl.drawing.IMeshDrawer;
import org.ralvovik.processprofiler3d.compviz.jogl.drawing.VAODrawer;
import org.ralvovik.processprofiler3d.compviz.jogl.shaders.JoglShaderPipelineDefaultColored;
import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.JoglResourceManager;
import org.ralvovik.visualisation3d.gldatastructures.JoglShader;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglMeshIndexBuffer;
import org.ralvovik.visualisation3d.gui.JoglGuiObject;
import org.ralvovik.visualisation3d.maths.JoglVectord2;
import org.ralvovik.visualisation3d.scene.JSOGraphicalUserInterface;

public class JoglGuiHistogramMatrix extends JoglGuiObject {

	private JSOGraphicalUserInterface gui;
	
	public JoglGuiHistogramMatrix(JSOGraphicalUserInterface _gui)	
	{ 
		gui = _gui;
	}

	private IMeshDrawer vao = null, vaoB = null;
	private static JoglShader shad = null;
	
	private Vector<JoglGuiHistogram> lstHist = new Vector<JoglGuiHistogram>();
	private Vector<JoglGuiHistogram> lstVisHist = new Vector<JoglGuiHistogram>();
	
	/**
	 * Screen offset applied to the whole matrix; the y component is negated before translating.
	 */
	public JoglVectord2 off = JoglVectord2.ZERO;
	//Index offset and index count of each histogram within the combined meshes
	private HashMap<JoglGuiHistogram, Integer> startMap = new HashMap<JoglGuiHistogram, Integer>();
	private HashMap<JoglGuiHistogram, Integer> countMap  = new HashMap<JoglGuiHistogram, Integer>(); 
	private JoglColoredMesh myMesh = null;
	
	private HashMap<JoglGuiHistogram, Integer> startMapB = new HashMap<JoglGuiHistogram, Integer>();
	private HashMap<JoglGuiHistogram, Integer> countMapB  = new HashMap<JoglGuiHistogram, Integer>(); 
	private JoglColoredMesh myBorderMesh = null;
	
	/**
	 * Histograms are baked into the combined bar mesh here, so later changes to a member
	 * histogram's colors, data or selection appear only after this is called again.
	 */
	public void setHistograms(Vector<JoglGuiHistogram> lst)
	{ 
		lstHist = lst;
		// Frames are sized from the current aspect before their meshes are copied, so the line
		// widths match the viewport.
		for(JoglGuiHistogram hist : lst)
			hist.setAspect(lastAspect);
		updateFrameMesh(lst);
		updateBarMesh(lst);
	}
	
	private void updateFrameMesh(Vector<JoglGuiHistogram> lst)
	{
		startMapB.clear();
		countMapB.clear();
		
		JoglColoredMesh jcmb = new JoglColoredMesh(GL2.GL_QUADS);
		for(JoglGuiHistogram hist : lst)
		{
			int start = jcmb.getNumVerts();
			JoglColoredMesh jcmc = hist.getFrame().CreateMesh();
			jcmb.addVerts(jcmc);
			jcmb.addColors(jcmc);
			int count = jcmb.getNumVerts()-start;
			
			// Converts vertex positions to index positions at six indices per four-vertex quad; a
			// histogram starting at vertex 8 with 12 vertices gets start 12 and count 18.
			startMapB.put(hist, (start/4)*6);
			countMapB.put(hist, (count/4)*6);
		}
		jcmb.setIndexBuffer(JoglMeshIndexBuffer.GenerateIndicesQuad(jcmb.getNumVerts()));
		myBorderMesh = jcmb;
		
		// The old VAO is freed and rebuilt lazily in DrawObject, where a pipeline is available.
		if(vaoB!=null) { vaoB.Dispose(); vaoB = null; }
	}
	
	private void updateBarMesh(Vector<JoglGuiHistogram> lst)
	{
		startMap.clear();
		countMap.clear();
		
		JoglColoredMesh jcm = new JoglColoredMesh(GL2.GL_QUADS);
		for(JoglGuiHistogram hist : lst)
		{
			int start = jcm.getNumVerts();
			JoglColoredMesh jcmc = hist.CreateMesh();
			jcm.addVerts(jcmc);
			jcm.addColors(jcmc);
			int count = jcm.getNumVerts()-start;
			
			startMap.put(hist, (start/4)*6);
			countMap.put(hist, (count/4)*6);
		}
		jcm.setIndexBuffer(JoglMeshIndexBuffer.GenerateIndicesQuad(jcm.getNumVerts()));
		myMesh = jcm;
		
		if(vao!=null) { vao.Dispose(); vao = null; }
	}
	
	/**
	 * Every histogram in this list must also have been passed to setHistograms; otherwise the map
	 * lookups return null and unboxing them throws.
	 */
	public void updateVisibleHistograms(Vector<JoglGuiHistogram> lst)
	{ 
		lstVisHist = lst; 
	}
	
	private float lastAspect = 1;
	
	@Override
	public void DrawObject(GraphicsPipeline pipe)
	{
		pipe.transform.Push();
		
		pipe.transform.Translated(off.getX(), -off.getY(), 0);
		
		float aspect = (float) gui.getAspect();
		// Only the frame mesh depends on aspect, so only it is rebuilt when the ratio changes.
		if(lastAspect != aspect)
		{
			for(JoglGuiHistogram hist : lstHist)
				hist.setAspect(aspect);
			updateFrameMesh(lstHist);
			lastAspect = aspect;
		}
		
		if(vao==null && myMesh!=null)
		{
			vao = new VAODrawer();
			vao.LoadMesh(pipe, myMesh);
		}
		
		if(vaoB==null && myBorderMesh!=null)
		{
			vaoB = new VAODrawer();
			vaoB.LoadMesh(pipe, myBorderMesh);
		}
		
			// Shares the shader with JoglGuiHistogram through the same resource key.
			if(shad==null)
			{
				if(JoglResourceManager.HasResource("PipelineDefaultColoredShader"))
					shad = (JoglShader) JoglResourceManager.GetResource("PipelineDefaultColoredShader");
				else
				{
					shad = new JoglShaderPipelineDefaultColored();
					shad.Create(pipe);
					
					JoglResourceManager.AddResource("PipelineDefaultColoredShader", shad);
				}
			}
			
			if(vaoB!=null)
			{
				shad.Bind(pipe);
				vaoB.Bind(pipe);
				
				// Each visible histogram costs one ranged draw on the already bound VAO.
				for(JoglGuiHistogram hist : lstVisHist)
					vaoB.DrawSlim(pipe, startMapB.get(hist), countMapB.get(hist));
				
				vaoB.Unbind(pipe);
				shad.Unbind(pipe);
			}
			
			if(vao!=null)
			{
				shad.Bind(pipe);
				vao.Bind(pipe);
				
				for(JoglGuiHistogram hist : lstVisHist)
					vao.DrawSlim(pipe, startMap.get(hist), countMap.get(hist));
				
				vao.Unbind(pipe);
				shad.Unbind(pipe);
			}
			
		pipe.transform.Pop();
	}
}
