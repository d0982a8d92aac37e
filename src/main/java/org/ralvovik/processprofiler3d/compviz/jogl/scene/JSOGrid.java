/*
 * Draws a large flat grid of thin line quads under the scene, optionally masked, with its own
 * depth range, and following a given camera. The constructor builds the line mesh on the CPU, and
 * the first draw uploads it to a VAO. Each draw may swap the camera lens for one with a narrower
 * depth range and restore it afterwards. It then snaps the grid to the followed camera in
 * multiples of the line spacing and draws with a perspective material, or under an orthographic
 * lens draws a single view-sized quad with its own material. The three materials are static, so
 * all grids share them.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.scene;

import com.jogamp.opengl.GL2;

import java.util.Vector;

import org.ralvovik.processprofiler3d.compviz.graphicsdatastructures.JoglMesh;
import org.ralvovik.processprofiler3d.compviz.jogl.JoglModelStyle;
import org.ralvovik.processprofiler3d.compviz.jogl.drawing.IMeshDrawer;
import org.ralvovik.processprofiler3d.compviz.jogl.drawing.VAODrawer;
import org.ralvovik.processprofiler3d.compviz.jogl.materials.MaterialGrid;
import org.ralvovik.processprofiler3d.compviz.jogl.materials.MaterialGridBase;
import org.ralvovik.processprofiler3d.compviz.jogl.materials.MaterialGridMasked;
import org.ralvovik.processprofiler3d.compviz.jogl.materials.MaterialGridOrtho;
import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglCamera;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglCameraLens;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglCameraLensOrthographic;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglCameraLensPerspective;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglMeshIndexBuffer;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglRenderTarget;
import org.ralvovik.visualisation3d.maths.JoglMatrixd4x4;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.maths.JoglVectord4;
import org.ralvovik.visualisation3d.scenemanagement.JoglSceneObject;

public class JSOGrid extends JoglSceneObject {

	/**
	 * Shared by every instance; per-draw settings such as depth state, color and camera are
	 * written into them each time they are used.
	 */
	private static MaterialGrid matG = new MaterialGrid();
	private static MaterialGridMasked matGMask = new MaterialGridMasked();
	private static MaterialGridOrtho matGOrtho = new MaterialGridOrtho();
	
	/**
	 * width is half the thickness of each line quad; step is the spacing between lines and also
	 * the snapping unit in DrawGrid.
	 */
	private static float width = .5f;
	private static float step = 20;
	
	private boolean bVisible = true;
	
	public boolean getVisible(){ return bVisible; }
	public void setVisible(boolean b){ bVisible = b; }
	
	
	/**
	 * Java runs the field initializers below before this body, so the assignments here win over
	 * them; gridColor's default is replaced by the style color.
	 */
	public JSOGrid(boolean bNoDepth, boolean bDepthRange, boolean bMasked, JoglCamera cam) {
		super();
		
		this.snapCam = cam;
		this.bNoDepthInteraction = bNoDepth;
		this.bCustomDepthRange = bDepthRange;
		this.bUseMask = bMasked;
		
		gridColor = JoglModelStyle.gridColor;
		// GenerateGeometry yields 2 × 500 × 4 = 4000 vertices.
		mesh = new JoglMesh(GL2.GL_QUADS, 4000);
		mesh.setVerts(GenerateGeometry());
		mesh.setIndexBuffer(JoglMeshIndexBuffer.GenerateIndicesQuad(mesh.getNumVerts()));
		
	}
	
	private boolean bNoDepthInteraction = false;
	private boolean bCustomDepthRange = false;
	
	private boolean bUseMask = false;
	
	private JoglVectord4 gridColor = new JoglVectord4(0.75,0.75,0.75,1);
	
	private JoglMesh mesh;
	
	private JoglCamera snapCam;
	
	@Override
	public void DrawObject(GraphicsPipeline pipe) {
		
		DrawGridWithParams(pipe, bUseMask, bCustomDepthRange, bNoDepthInteraction);
		
	}
	
	/**
	 * The parameters shadow the fields of the same names, so callers can draw with settings other
	 * than those given to the constructor.
	 */
	public void DrawGridWithParams(GraphicsPipeline pipe, boolean bMasked, boolean bCustomDepthRange, boolean bNoDepthInteraction){
		JoglCamera c = pipe.cam;
		JoglCameraLens defaultLens = c.getCameraLens();
	
		JoglRenderTarget target = pipe.target;
		
		// Runs before the visibility check, so the VAO is loaded even for a grid that starts
		// hidden.
		InitGrid(pipe);


		if (!bVisible) return;
		

		
		if (bCustomDepthRange){
			//World-scale grid can cause problems, esp in orthographic views. So set specific projection matrix
			//near and far bounds for the grid if requested
			if (defaultLens instanceof JoglCameraLensPerspective){
				JoglCameraLensPerspective jclp = (JoglCameraLensPerspective)defaultLens;
				// Keeps the current field of view but uses the render target's aspect, with near
				// 0.1 and far 10000.
				c.setCameraLens(new JoglCameraLensPerspective(jclp.getFieldOfView(), target.getAspect(), .1, 10000));
			} else{
				c.setCameraLens(new JoglCameraLensOrthographic(target.getAspect()));
			}
			c.SetProjectionMatrix(pipe);
		}
		
		
		if (bMasked)
			DrawGrid(pipe, bNoDepthInteraction, matGMask);
		else
			DrawGrid(pipe, bNoDepthInteraction, matG);
		
		// Runs only after the draw; it puts back the lens saved at the start and rebuilds the
		// projection so later objects use the camera's own.
		if (bCustomDepthRange){
			//restore camlens and proj
			c.setCameraLens(defaultLens);
			c.SetProjectionMatrix(pipe);
		}

	}
	
	private boolean bInitedGrid = false;
	/**
	 * One-time upload of the mesh built in the constructor; the flag makes every later call return
	 * at once.
	 */
	private void InitGrid(GraphicsPipeline pipe){
		if (bInitedGrid)
			return;
		
		vaoDrawer = new VAODrawer();
		vaoDrawer.LoadMesh(pipe, mesh);
		
		bInitedGrid = true;
	}
	
	
	/**
	 * Builds 500 lines along z and 500 along x, each a quad 2·width wide and 10000 long, lying at
	 * y = -5. Offsets start at -500·20·0.5 = -5000 and grow by step, so the first line spans x
	 * from -5000.5 to -4999.5 and the last is centred on 4980.
	 */
	public static Vector<JoglVectord3> GenerateGeometry(){
		Vector<JoglVectord3> vlist = new Vector<JoglVectord3>();
		
		
		double w = width;
		double h = 5000f;
		double depth = -5f;
		
		int numLines = 500;
		double xoff = -numLines * step * .5;
		for (int i = 0; i < numLines; i++) {
			//calc quads
			vlist.add(new JoglVectord3(-w+xoff,depth,-h));
			vlist.add(new JoglVectord3(w+xoff,depth,-h));
			vlist.add(new JoglVectord3(w+xoff, depth,h));
			vlist.add(new JoglVectord3(-w+xoff,depth, h));
			
			xoff += step;
		}
		
		xoff = -numLines * step * .5;
		for (int i = 0; i < numLines; i++) {
			//calc quads
			vlist.add(new JoglVectord3(-h,depth,-w+xoff));
			vlist.add(new JoglVectord3(h,depth,-w+xoff));
			vlist.add(new JoglVectord3(h,depth, w+xoff));
			vlist.add(new JoglVectord3(-h,depth, w+xoff));
			
			xoff += step;
		}
		
		
		
		return vlist;
	}
	
	/**
	 * A single quad in the z = 0 plane spanning ±w by ±h.
	 */
	public static Vector<JoglVectord3> GenerateGeometryOrtho(double w, double h){
		Vector<JoglVectord3> vlist = new Vector<JoglVectord3>();
		
	
		
		vlist.add(new JoglVectord3(-w,h,0));
		vlist.add(new JoglVectord3(w,h,0));
		vlist.add(new JoglVectord3(w,-h,0));
		vlist.add(new JoglVectord3(-w,-h,0));
		
		return vlist;
	}
	
	
	private IMeshDrawer vaoDrawer;
	
	
	private void DrawGrid(GraphicsPipeline pipe, boolean bDepthOff, MaterialGridBase mat){
		JoglCamera c = pipe.cam;
		
		pipe.transform.Push();
		
		//using a camera that has a target like a fps cam, the grid should stay near that target (drawcamera)
		if(snapCam != null){
			JoglVectord3 cpos = snapCam.GetPosition();
			// Java's % on doubles keeps the sign of the dividend, so this rounds toward zero to a
			// multiple of step: x = 47 gives 40 and x = -35 gives -20. Lines thus stay at fixed
			// world positions as the grid follows the camera; y is not snapped.
			double x = cpos.getX() - cpos.getX() % step;
			double z = cpos.getZ() - cpos.getZ() % step;
			JoglMatrixd4x4 transform = JoglMatrixd4x4.CreateTranslation(x, 0.0, z);
			pipe.transform.MultMatrix(transform);
		}
		
		
		// Tested after any lens swap in DrawGridWithParams. The orthographic path uses matGOrtho
		// whatever material was passed in.
		if (c.getCameraLens() instanceof JoglCameraLensOrthographic){
			DrawGridOrtho(pipe, bDepthOff, c);
		} else{
			DrawGridPersp(pipe, bDepthOff, mat);
		}
		pipe.transform.Pop();
		
	}
	
	private void DrawGridPersp(GraphicsPipeline pipe, boolean bDepthOff, MaterialGridBase mat){
		// Pushing the state first lets PopPipelineState undo the depth and color settings made
		// here.
		pipe.PushPipelineState(mat);
		
		mat.setDepthState(bDepthOff);
		
		//set vs params
		mat.DrawColor(gridColor);

		vaoDrawer.Draw(pipe);
		

		pipe.PopPipelineState(mat);
	}
	
	
	private void DrawGridOrtho(GraphicsPipeline pipe, boolean bDepthOff, JoglCamera c){
		pipe.PushPipelineState(matGOrtho);
		
		//set vs params
		matGOrtho.setDepthState(bDepthOff);
		matGOrtho.ApplyCamera(c);
		
		// For example, an aspect of 16/9 gives w ≈ 888.9 and h = 500.
		double w = 500*c.getCameraLens().getAspect();//view volume size
		double h = 500; 
		
		pipe.transform.Push();
		// Loading identity drops the snap translation and any transform pushed before this call
		// for the quad's draw.
		pipe.transform.LoadIdentity();
		
		// Built once, with the aspect seen on the first call; later aspect changes do not resize
		// it.
		if (vaoDrawerOrtho == null){
			JoglMesh mOrtho = new JoglMesh(GL2.GL_QUADS);
			mOrtho.setVerts(GenerateGeometryOrtho(w, h));
			mOrtho.setIndexBuffer(JoglMeshIndexBuffer.GenerateIndicesQuad(mOrtho.getNumVerts()));
			vaoDrawerOrtho = new VAODrawer();
			vaoDrawerOrtho.LoadMesh(pipe, mOrtho);
		}
		
		
		vaoDrawerOrtho.Draw(pipe);
		
		pipe.PopPipelineState(matGOrtho);
		
		pipe.transform.Pop();
	}
	
	private IMeshDrawer vaoDrawerOrtho;
	
	
	/**
	 * Releases the grid VAO and drops the mesh reference; nulling vaoDrawer keeps a second call
	 * from disposing it twice.
	 */
	public void Dispose(){
		
		if (vaoDrawer != null){
			vaoDrawer.Dispose();
			vaoDrawer = null;
		}
		if (mesh != null){
			mesh = null;
		}
	}
	
	

}
