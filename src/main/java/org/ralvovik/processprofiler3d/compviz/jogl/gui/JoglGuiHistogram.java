/*
 * Draws one histogram as a bar chart inside a screen rectangle, with a translucent background, a
 * white border, and an optional highlighted selection range of bins. The bars become a single quad
 * mesh built from the bin counts, the rectangle, the selection and the colors (or a style object).
 * That mesh is uploaded lazily to a VAO at draw time. Any setter that changes the bars only
 * discards the cached VAO, so the mesh is rebuilt on the next draw. The background, border and
 * selection decorations are separate colored rectangles and frames, recolored or resized directly
 * by the setters.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.gui;

import java.util.Vector;

import com.jogamp.opengl.GL2;

import org.ralvovik.processprofiler3d.compviz.graphicsdatastructures.JoglColoredMesh;
import org.ralvovik.processprofiler3d.compviz.jogl.drawing.IMeshDrawer;
import org.ralvovik.processprofiler3d.compviz.jogl.drawing.VAODrawer;
import org.ralvovik.processprofiler3d.compviz.jogl.materials.MaterialGuiHistogram;
import org.ralvovik.processprofiler3d.compviz.jogl.shaders.JoglShaderPipelineDefaultColored;
import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.JoglResourceManager;
import org.ralvovik.visualisation3d.gldatastructures.JoglShader;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglMeshIndexBuffer;
import org.ralvovik.visualisation3d.gui.JoglGuiObject;
import org.ralvovik.visualisation3d.maths.JoglColor3;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.maths.JoglVectord4;
import org.ralvovik.visualisation3d.scene.JSOGraphicalUserInterface;

public class JoglGuiHistogram extends JoglGuiObject
{
	/**
	 * One material instance shared by every histogram; it is pushed only around drawing the bars.
	 */
	private static MaterialGuiHistogram matHist = new MaterialGuiHistogram();
	
	private JSOGraphicalUserInterface gui;
	
	private float colorR = 0, colorG = 0, colorB = 0, colorA = 1.0f; //Bars color
	private float selcolorR  = 0, selcolorG  = 1, selcolorB  = 0, selcolorA  = 1.0f; //Selected bars color
	private float bgcolorR = 0, bgcolorG = 0, bgcolorB = 0, bgcolorA = 0.3f; //Background color
	private float selbgcolorR = 0, selbgcolorG = 0, selbgcolorB = 0, selbgcolorA = 0.5f; //Selected background color
	
	/**
	 * When set, its per-index colors replace both the plain bar color fields and the selected bar
	 * color fields in the mesh.
	 */
	private JoglGuiHistogramStyle myStyle = null; //Optional per-bar coloring
	
	private JoglGuiColoredRect histBg = new JoglGuiColoredRect();
	private JoglGuiColoredRect selBg = new JoglGuiColoredRect();
	private JoglGuiColoredFrame border = new JoglGuiColoredFrame();
	private JoglGuiColoredFrame selection = new JoglGuiColoredFrame();
	
	private JoglScreenRect rect = new JoglScreenRect(0, 0, 1, 1);
	/**
	 * Holds the caller's vector itself, not a copy; null means nothing is drawn at all.
	 */
	private Vector<Integer> hist = null;
	/**
	 * The count that maps to a full-height bar.
	 */
	private int histMax = 0;
	/**
	 * Half-open bin range: bin i is selected when startSel <= i < endSel, and equal values mean no
	 * selection.
	 */
	private int startSel = 0, endSel = 0;
	
	public JoglGuiHistogram(JSOGraphicalUserInterface _gui)	
	{
		gui = _gui;
		
		histBg.setColor(bgcolorR, bgcolorG, bgcolorB, bgcolorA);
		selBg.setColor(selbgcolorR, selbgcolorG, selbgcolorB, selbgcolorA);
		
		border.setColor(JoglColor3.WHITE);
		selection.setColor(JoglColor3.WHITE);
	}
	
	/**
	 * False by default, which makes IsInside report false everywhere.
	 */
	private boolean bCanTouch = false;
	
	@Override
	public boolean getCanTouch()
	{ return bCanTouch; }
	
	public void setCanTouch(boolean b)
	{ bCanTouch = b; }
	
	public JoglGuiColoredFrame getFrame() { return border; }
	
	/**
	 * The background setters recolor histBg immediately and leave the bar VAO alone, because the
	 * background is drawn as its own object.
	 */
	public void setBackgroundColor(float r, float g, float b)
	{
		bgcolorR = r;
		bgcolorG = g;
		bgcolorB = b;
		
		histBg.setColor(r, g, b);
	}
	
	public void setBackgroundColor(float r, float g, float b, float a)
	{
		bgcolorR = r;
		bgcolorG = g;
		bgcolorB = b;
		bgcolorA = a;
		
		histBg.setColor(r, g, b, a);
	}
	
	public void setBackgroundColor(JoglVectord3 v)
	{
		bgcolorR = (float) v.getX();
		bgcolorG = (float) v.getY();
		bgcolorB = (float) v.getZ();
		
		histBg.setColor(v);
	}
	
	public void setBackgroundColor(JoglVectord4 v)
	{
		bgcolorR = (float) v.getX();
		bgcolorG = (float) v.getY();
		bgcolorB = (float) v.getZ();
		bgcolorA = (float) v.getValue(3);
		
		histBg.setColor(v);
	}
	
	/**
	 * Colors are baked into the mesh vertices, so the cached VAO is dropped to force a rebuild;
	 * this variant keeps the current alpha.
	 */
	public void setColor(float r, float g, float b)
	{ 
		colorR = r; colorG = g; colorB = b;
		updateVAO(); 
	}
	
	public void setColor(float r, float g, float b, float a)
	{ 
		colorR = r; colorG = g; colorB = b; colorA = a;
		updateVAO(); 
	}
	
	public void setColor(JoglVectord3 v)
	{
		colorR = (float)v.getX();
		colorG = (float)v.getY();
		colorB = (float)v.getZ();
		updateVAO(); 
	}
	
	public void setColor(JoglVectord4 v)
	{
		colorR = (float)v.getX();
		colorG = (float)v.getY();
		colorB = (float)v.getZ();
		colorA = (float)v.getValue(3);
		updateVAO(); 
	}
	
	public void setStyle(JoglGuiHistogramStyle sty)
	{
		myStyle = sty;
		updateVAO();
	}
	
	public JoglVectord4 getRect() { return rect.getRect(); }
	/**
	 * Resizes the border, the background and the selection rectangle together so they stay aligned
	 * with the new bar positions.
	 */
	public void setRect(float x, float y, float w, float h)
	{
		rect = new JoglScreenRect(x, y, w, h);
		border.setRect(x, y, w, h);
		histBg.setRect(x, y, w, h);
		UpdateSelectionRectangle();
		updateVAO();
	}
	
	public void setRect(JoglVectord4 v)
	{
		rect = new JoglScreenRect(v);
		border.setRect(v);
		histBg.setRect(v);
		UpdateSelectionRectangle();
		updateVAO();
	}
	
	public void setSelection(int start, int end)
	{
		startSel = start;
		endSel = end;
		UpdateSelectionRectangle();
		updateVAO();
	}
	
	private float lastAspect = 1;
	
	/**
	 * The horizontal line width is divided by the aspect ratio; for example, aspect 2 gives a
	 * border of 0.00125 across and 0.0025 down. The selection frame is twice as thick.
	 */
	public void setAspect(float aspect)	
	{
		border.setLine(0.0025f / aspect, 0.0025f);
		selection.setLine(0.005f / aspect, 0.005f);
		lastAspect = aspect;
	}
	
	/**
	 * Scans for the largest count, starting from 0, so an empty vector gives histMax 0. Later
	 * changes to the vector are not picked up until a setter runs again.
	 */
	public void setHistogram(Vector<Integer> h)
	{
		hist = h;
		
		int max = 0;
		for(int i = 0; i < hist.size(); i++)
		{ max = Math.max(hist.get(i), max); }
		histMax = max;
		
		UpdateSelectionRectangle();
		updateVAO();
	}
	
	/**
	 * A caller-supplied maximum lets several histograms share one scale; a count above hmax gives
	 * a bar taller than the rectangle, for example count 10 with hmax 5 gives binHeight 2.
	 */
	public void setHistogram(Vector<Integer> h, int hmax)
	{
		hist = h;
		histMax = hmax;
		UpdateSelectionRectangle();
		updateVAO();
	}
	
	/**
	 * Only frees the GPU object; the rebuild happens lazily in DrawHistogramBins, so setters can
	 * be called before any GL context exists.
	 */
	private void updateVAO()
	{
		if(vao!=null)
		{
			vao.Dispose();
			vao = null;
		}
	}
	
	/**
	 * A point counts as inside only when touching is enabled and the point lies within the
	 * rectangle.
	 */
	public boolean IsInside(float x, float y)
	{
		if(bCanTouch && rect.IsInside(x, y))
			return true;
		return false;
	}
	
	/**
	 * Emits four corners per non-empty bin, each bin taking an equal 1/n share of the width; for
	 * example, a width of 0.5 with 10 bins gives 0.05 per bin.
	 */
	private Vector<JoglVectord3> GenerateGeometry()
	{
		Vector<JoglVectord3> lst = new Vector<JoglVectord3>();
		
		float totalWidth = rect.getRight()-rect.getLeft();
		float binWidth = 1.0f/hist.size();
		float totalBinWidth = binWidth * totalWidth;
		float totalHeight = rect.getTop()-rect.getBottom();
		
		for(int i = 0; i < hist.size(); i++)
		{
			// Zero bins are skipped here and in GenerateColors alike, which keeps the vertex and
			// color lists the same length.
			if(hist.get(i) == 0) continue;
			
			float binHeight = (float)hist.get(i)/(float)histMax;
			float left = rect.getLeft()+i*totalBinWidth; 
			float right = rect.getLeft()+(i+1)*totalBinWidth; 
			// Bars hang from the getTop edge toward getBottom. With bottom 0, top 1, count 2 and
			// histMax 8, binHeight is 0.25, so the bar spans y 0.75 to 1.
			float top =  rect.getBottom()+(1-binHeight)*totalHeight;
			float bottom = rect.getBottom()+(totalHeight);
			
			lst.add( new JoglVectord3( left,  top, 0));
			lst.add( new JoglVectord3( right, top, 0));
			lst.add( new JoglVectord3( right, bottom, 0));
			lst.add( new JoglVectord3( left,  bottom, 0));
		}
		return lst;
	}
	
	private Vector<JoglVectord4> GenerateColors()
	{
		Vector<JoglVectord4> lst = new Vector<JoglVectord4>();
		
		if(myStyle==null)
		{
			for(int i = 0; i < hist.size(); i++)
			{
				if(hist.get(i)==0) continue;
				// Each vertex of a bin gets the same color, chosen by whether the bin lies in the
				// half-open selection range.
				if(i<startSel || i>=endSel)
				{
					JoglVectord4 color = new JoglVectord4(colorR, colorG, colorB, colorA);
					lst.add( color );
					lst.add( color );
					lst.add( color );
					lst.add( color );
				}
				else
				{
					JoglVectord4 selcolor = new JoglVectord4(selcolorR, selcolorG, selcolorB, selcolorA);
					lst.add( selcolor );
					lst.add( selcolor );
					lst.add( selcolor );
					lst.add( selcolor );
				}
			}
		}
		else
		{
			for(int i = 0; i < hist.size(); i++)
			{
				if(hist.get(i)==0) continue;
				if(i<startSel || i>=endSel)
				{
					JoglVectord4 color = myStyle.getUnselectedBarColor(i);
					lst.add( color );
					lst.add( color );
					lst.add( color );
					lst.add( color );
				}
				else
				{
					JoglVectord4 selcolor = myStyle.getSelectedBarColor(i);
					lst.add( selcolor );
					lst.add( selcolor );
					lst.add( selcolor );
					lst.add( selcolor );
				}
			}
		}
		
		return lst;
	}

	/**
	 * Public so that JoglGuiHistogramMatrix can merge the bars of many histograms into one mesh;
	 * the index buffer is derived from the vertex count.
	 */
	public JoglColoredMesh CreateMesh()
	{
		  JoglColoredMesh jcm = new JoglColoredMesh(GL2.GL_QUADS);
		  jcm.setVerts(GenerateGeometry());
		  jcm.setColors(GenerateColors());
		  jcm.setIndexBuffer(JoglMeshIndexBuffer.GenerateIndicesQuad(jcm.getNumVerts()));
		  return jcm;
	}
	
	private IMeshDrawer vao = null;
	/**
	 * Static, so one shader instance is shared by all histograms once any of them has drawn.
	 */
	private static JoglShader shad = null;
	
	@Override
	public void DrawObject(GraphicsPipeline pipe)
	{
		if(!bVisible) return;
		if(hist==null) return;
		
		// Line widths are recomputed only when the GUI aspect ratio actually changes.
		if(lastAspect != (float)gui.getAspect())
			setAspect((float)gui.getAspect());
		
		// The order fixes layering: background, selection shading, border, bars, then the
		// selection frame drawn last.
		DrawHistogramBG(pipe);
		DrawSelectionBG(pipe);
		DrawHistogramBorder(pipe);
		DrawHistogramBins(pipe);
		DrawSelectionFrame(pipe);
	}
	
	/**
	 * Stays stale until a histogram exists, which is why setHistogram calls it. Example: width 1,
	 * 10 bins, startSel 2, endSel 5 gives left 0.2 and width 0.3.
	 */
	private void UpdateSelectionRectangle()
	{
		if(hist==null || hist.isEmpty()) return;
		
		float totalWidth = rect.getRight()-rect.getLeft();
		float binWidth = 1.0f/hist.size();
		float totalBinWidth = binWidth * totalWidth;
		
		float left = rect.getLeft()+startSel*totalBinWidth ; 
		float right = rect.getLeft()+endSel*totalBinWidth; 
		float top =  rect.getTop();
		float bottom = rect.getBottom();
		
		// The height is bottom minus top, so it follows the same edge orientation as the bars.
		JoglVectord4 selRect = new JoglVectord4(left, top, (right-left), (bottom-top));
		selBg.setRect(selRect);
		selection.setRect(selRect);
	}
	
	private void DrawHistogramBG(GraphicsPipeline pipe)
	{
		histBg.DrawObject(pipe);
	}
	
	private void DrawHistogramBorder(GraphicsPipeline pipe)
	{
		border.DrawObject(pipe);
	}
	
	private void DrawHistogramBins(GraphicsPipeline pipe)
	{
		if(hist==null || hist.isEmpty()) return;
		// Bars are skipped only when both the plain and the selected alpha are zero or below.
		if(colorA<=0 && selcolorA<=0) return;
		
		// Every path after this push reaches the matching pop, which keeps the pipeline state
		// stack balanced.
		pipe.PushPipelineState(matHist);
		
			// Rebuilt here after updateVAO discards it, so the mesh always reflects the latest
			// data, colors and selection.
			if(vao==null)
			{
				vao = new VAODrawer();
				vao.LoadMesh(pipe, CreateMesh());
			}
			
			// Reuses the shader registered under the shared key, or creates and registers it, so
			// other GUI objects use the same program.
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
			
			shad.Bind(pipe);
			
			vao.Draw(pipe);
			
			shad.Unbind(pipe);
			
		pipe.PopPipelineState(matHist);
	}
	
	private void DrawSelectionBG(GraphicsPipeline pipe)
	{
		// An empty or inverted selection draws no shading and no frame.
		if(startSel>=endSel) return;
		selBg.DrawObject(pipe);
	}
	
	private void DrawSelectionFrame(GraphicsPipeline pipe)
	{
		if(startSel>=endSel) return;
		selection.DrawObject(pipe);
	}
}
