/*
 * Draws one curved link between two points as an unindexed triangle mesh and writes it to an OBJ
 * file. getMagnetLinePoints samples a Catmull-Rom curve that rises by height between the
 * endpoints. GenerateGeometry3D and GenerateTexCoords3D turn such a polyline into matching vertex
 * and texture-coordinate lists. Drawing goes through one static material shared by every instance,
 * and a separately supplied VAO drawer. The wider highlight mesh is built in Highlight but
 * uploaded only later, in DrawTrianglesHi, because its drawer must be created on the OpenGL
 * thread. setColor must come before addColor, and height should be set before SetMesh, which
 * computes the bounding box from it.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.scene.datavis;

import java.util.Vector;

import com.jogamp.opengl.GL;

import org.ralvovik.processprofiler3d.compviz.graphicsdatastructures.JoglLine3D;
import org.ralvovik.processprofiler3d.compviz.graphicsdatastructures.JoglTexturedInterpolationMesh;
import org.ralvovik.processprofiler3d.compviz.graphicsdatastructures.JoglTexturedMesh;
import org.ralvovik.processprofiler3d.compviz.jogl.drawing.IMeshDrawer;
import org.ralvovik.processprofiler3d.compviz.jogl.drawing.VAODrawer;
import org.ralvovik.processprofiler3d.compviz.jogl.materials.MaterialMagnetLine;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.JSOSubNet;
import org.ralvovik.processprofiler3d.psen.fileio.obj.OBJWriter;
import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.collision.JoglAABB;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglMeshIndexBuffer;
import org.ralvovik.visualisation3d.maths.JoglCatmullRomSpline;
import org.ralvovik.visualisation3d.maths.JoglVectord2;
import org.ralvovik.visualisation3d.maths.JoglVectord3;

public class JSODataVisMagnetLine
	extends JSODataVisMagnetLineBase
	implements Comparable<JSODataVisMagnetLine>
{
	/**
	 * Shared by every instance; DrawObject and DrawMasked set its length, height and colours again
	 * on each call, inside a pipeline push/pop.
	 */
	private static MaterialMagnetLine matML = new MaterialMagnetLine();
	/**
	 * Export looks only at the first entry to pick the OBJ material.
	 */
	private Vector<JoglVectord3> colors;
	/**
	 * Used as the sort key in compareTo, as the rise above the start point in updateAABB, and as
	 * |height|/50 to blend vertices on export.
	 */
	private double height = 0;
	/**
	 * DrawObject and DrawMasked pass this field, not the base class's computed length, to the
	 * material.
	 */
	private double length = 100;
	private JoglTexturedMesh mesh;
	private IMeshDrawer vaoDrawer;//create using OpenGL thread
	private JoglTexturedMesh meshHi;
	private IMeshDrawer vaoDrawerHi;//create using OpenGL thread	
	
	public JoglAABB getAABB() {
		return aabb;
	}
	public double getHeight() {
		return height;
	}
	public void setHeight(double h) {
		height = h;
	}
	
	
	public void setColor(float r, float g, float b)
	{
		// Replaces the whole list, so addColor must follow a setColor call or colors is still
		// null.
		colors = new Vector<JoglVectord3>();
		colors.add(new JoglVectord3(r,g,b));
	}
	
	public void setColor(JoglVectord3 col)
	{
		colors = new Vector<JoglVectord3>();
		// Components are stored through a float cast, so the exact 0/1 tests in
		// getExportMaterialNameFromColor see float-rounded values.
		colors.add(new JoglVectord3((float)col.getX(),(float)col.getY(),(float)col.getZ()));		
	}		
	
	public void addColor(JoglVectord3 col)
	{
		colors.add(new JoglVectord3((float)col.getX(),(float)col.getY(),(float)col.getZ()));	
	}	
	
	public JSODataVisMagnetLine(Vector<JoglVectord3> pts) {
		super(pts);
	}
	
	/**
	 * Only the highlight drawer, which this class creates itself in DrawTrianglesHi, is disposed
	 * here.
	 */
	public void Dispose()
	{
		if(vaoDrawerHi!=null)
			vaoDrawerHi.Dispose();
	}
	
	/**
	 * Builds five control points: the source and target, the chord midpoint raised by height, and
	 * two outer guide points half a chord beyond each end, lowered by height. Curve parameters 1
	 * to 3 are sampled evenly, and the last sample is taken exactly at 3. For numPoints 5 the
	 * parameters are 1, 1.5, 2, 2.5 and 3. For numPoints 1 or less the loop never runs, so there
	 * is no division by zero and only the end sample is returned.
	 */
	public static Vector<JoglVectord3> getMagnetLinePoints(JoglVectord3 sourcePos, JoglVectord3 targetPos, double height, int numPoints)
	{
    	JoglVectord3 dir = JoglVectord3.Subtract(targetPos, sourcePos);
    	
		Vector<JoglVectord3> vec = new Vector<JoglVectord3>();
		vec.add(JoglVectord3.Add(JoglVectord3.Add(sourcePos, JoglVectord3.Multiply(dir,-0.5)),new JoglVectord3(0,-height,0)));
		vec.add(sourcePos);
		vec.add(JoglVectord3.Add(JoglVectord3.Add(sourcePos, JoglVectord3.Multiply(dir,0.5)),new JoglVectord3(0,height,0)));
		vec.add(targetPos);
		vec.add(JoglVectord3.Add(JoglVectord3.Add(targetPos, JoglVectord3.Multiply(dir,0.5)),new JoglVectord3(0,-height,0)));
	
		JoglCatmullRomSpline cspline = new JoglCatmullRomSpline(vec);

		Vector<JoglVectord3> vec2 = new Vector<JoglVectord3>();
		for(int i=0; i<numPoints-1; i++)
			vec2.add(cspline.GetPos(1+i/(double)(numPoints-1)*2.0));
		vec2.add(cspline.GetPos(3));
		return vec2;
	}	
	
	/**
	 * Bounds only the start point, the end point and the start point raised by height, not the
	 * curve samples. Any axis with zero extent is widened by 1 on each side. For example, a flat
	 * line along x at y 0 with height 0 gets y from -1 to 1, and the same for z. The box is
	 * returned, not stored; SetMesh stores it.
	 */
	public JoglAABB updateAABB()
	{
		//find min,max bounding box dimensions
		double minx = Double.POSITIVE_INFINITY;
		double miny = Double.POSITIVE_INFINITY;
		double minz = Double.POSITIVE_INFINITY;
		double maxx = Double.NEGATIVE_INFINITY;
		double maxy = Double.NEGATIVE_INFINITY;
		double maxz = Double.NEGATIVE_INFINITY;

		JoglVectord3 startP = getStartPoint();
		JoglVectord3 endP = getEndPoint();
		minx = Math.min(minx, startP.getX());
		miny = Math.min(miny, startP.getY());
		minz = Math.min(minz, startP.getZ());
		maxx = Math.max(maxx, startP.getX());
		maxy = Math.max(maxy, startP.getY());
		maxz = Math.max(maxz, startP.getZ());		 
		
		minx = Math.min(minx, endP.getX());
		miny = Math.min(miny, endP.getY());
		minz = Math.min(minz, endP.getZ());
		maxx = Math.max(maxx, endP.getX());
		maxy = Math.max(maxy, endP.getY());
		maxz = Math.max(maxz, endP.getZ());
		
		//account for midpoint of magnet line
		miny = Math.min(miny, startP.getY()+height);
		maxy = Math.max(maxy, startP.getY()+height);

		//correct zero range bounding boxes
		if(maxx-minx==0)
		{
			minx-=1;
			maxx+=1;
		}
		if(maxy-miny==0)
		{
			miny-=1;
			maxy+=1;
		}
		if(maxz-minz==0)
		{
			minz-=1;
			maxz+=1;
		}
		
		//set AABB for scene object
		JoglVectord3 vmin = new JoglVectord3(minx,miny,minz);
		JoglVectord3 vmax = new JoglVectord3(maxx,maxy,maxz);
		JoglAABB aabb = new JoglAABB(vmin, vmax);
		
		return aabb;		
	}



    /**
     * Each segment adds its JoglLine3D triangles, expanded from the index list. Each segment after
     * the first then adds exactly 12 joint vertices, so the count stays in step with
     * GenerateTexCoords3D. Fewer than two points give an empty list.
     */
    public static Vector<JoglVectord3> GenerateGeometry3D(Vector<JoglVectord3> pts, double lineWidth)
    {
    	Vector<JoglVectord3> vlist = new Vector<JoglVectord3>();
    	
    	JoglLine3D lastLine = null;
    	JoglLine3D curLine = null;
    	for(int i = 0; i < pts.size() - 1; i++)
        {
            JoglVectord3 p1 = pts.get(i);
            JoglVectord3 p2 = pts.get(i + 1); 
            JoglLine3D line = new JoglLine3D(p1, p2, lineWidth, lineWidth);             
            for(int j = 0; j < line.triLst.size(); j++)        	
            	vlist.add(line.vertLst.get(line.triLst.get(j)));
            
            lastLine = curLine;
            curLine = line;
            
            if(i > 0)
            {
            	// The sign of the current segment's up direction against the previous segment's
            	// direction decides which side of the bend gets real bridging triangles.
            	double dot = JoglVectord3.Dot(curLine.getUpDir(), lastLine.getLineDir());
            	if(dot > 0)
            	{
            		//2x3 tris
            		vlist.add(curLine.vertLst.get(4));//R
            		vlist.add(curLine.vertLst.get(0));//B        
            		vlist.add(lastLine.vertLst.get(6));//R
            		
            	    vlist.add(curLine.vertLst.get(1));//Y
            	    vlist.add(curLine.vertLst.get(4));//R
            	    vlist.add(lastLine.vertLst.get(6));//R
            	}
            	else
            	{
            		//2x3 tris collapsed onto the joint center
            		JoglVectord3 center = JoglVectord3.Add(lastLine.vertLst.get(6),JoglVectord3.Multiply(JoglVectord3.Subtract(curLine.vertLst.get(4), lastLine.vertLst.get(6)),0.5));
            		// The collapsed triangles each repeat the centre vertex, so they cover no area
            		// but keep the 12-vertex joint count.
            		vlist.add(center);//B
            		vlist.add(curLine.vertLst.get(0));//B  
            		vlist.add(center);//B 
        		
            		vlist.add(curLine.vertLst.get(1));//Y
            		vlist.add(center);//B 
            		vlist.add(center);//B 
            	}        	
        	
            	// When dot is exactly 0, both this test and the one above take their collapsed
            	// branches.
            	if(dot < 0)
            	{
            		//2x3 tris
            		vlist.add(lastLine.vertLst.get(7));//G
            		vlist.add(curLine.vertLst.get(0));//B            	    
            		vlist.add(curLine.vertLst.get(5));//G
        		
            		vlist.add(curLine.vertLst.get(5));//G
            		vlist.add(curLine.vertLst.get(1));//Y
            		vlist.add(lastLine.vertLst.get(7));//G
            	}
            	else
            	{
            		//2x3 tris collapsed onto the joint center
            		JoglVectord3 center = JoglVectord3.Add(lastLine.vertLst.get(7), JoglVectord3.Multiply(JoglVectord3.Subtract(curLine.vertLst.get(5), lastLine.vertLst.get(7)),0.5));            		
            		vlist.add(center);//B
            		vlist.add(curLine.vertLst.get(0));//B
            		vlist.add(center);//B
        		
            		vlist.add(center);//B
            		vlist.add(curLine.vertLst.get(1));//Y
            		vlist.add(center);//B            		
            	}
            }
        }
        
        return vlist;
    }	    
	
    /**
     * The u coordinate of segment i runs from i/n to (i+1)/n, where n is the point count, not the
     * segment count. With 5 points, segment 0 spans 0 to 0.2 and the last segment spans 0.6 to
     * 0.8. The v coordinate is copied from the line's own coordinates.
     */
    public static Vector<JoglVectord2> GenerateTexCoords3D(Vector<JoglVectord3> pts, double lineWidth)
    {
    	Vector<JoglVectord2> vlist = new Vector<JoglVectord2>();
    	
    	JoglLine3D lastLine = null;
    	JoglLine3D curLine = null;
    	for(int i = 0; i < pts.size() - 1; i++)
        {
            JoglVectord3 p1 = pts.get(i);
            JoglVectord3 p2 = pts.get(i + 1);                 
            double texCoordMin = ((double)i)/pts.size();
            double texCoordMax = ((double)(i+1))/pts.size();
            
            JoglLine3D line = new JoglLine3D(p1, p2, lineWidth, lineWidth);             
            for(int j = 0; j < line.triLst.size(); j++)
            {
            	JoglVectord2 texCoord = line.texCoordLst.get(line.triLst.get(j));
            	// Any u other than exactly 0 is mapped to the segment's upper end.
            	if(texCoord.getX()==0)
            		vlist.add(new JoglVectord2(texCoordMin, texCoord.getY()));
            	else
            		vlist.add(new JoglVectord2(texCoordMax, texCoord.getY()));
            }        	
            
            lastLine = curLine;
            curLine = line;
            
            if(i > 0)
            {
            	//12 generic texture coordinates for the joint, all same
            	JoglVectord2 tc = new JoglVectord2(texCoordMin,0);
            	// These twelve entries pair with the twelve joint vertices that GenerateGeometry3D
            	// adds for the same segment.
            	vlist.add(tc);
            	vlist.add(tc);
            	vlist.add(tc);
            	vlist.add(tc);
            	vlist.add(tc);
            	vlist.add(tc);
        		
            	JoglVectord2 tc1 = new JoglVectord2(texCoordMin,0);
            	vlist.add(tc1);
            	vlist.add(tc1);
            	vlist.add(tc1);
            	vlist.add(tc1);
            	vlist.add(tc1);
            	vlist.add(tc1);
            }
        }
        
        return vlist;
    }    	
	
	/**
	 * The box is computed from the current height, so a later setHeight does not change it.
	 */
	public void SetMesh(JoglTexturedMesh m)
	{
		mesh = m;
		aabb = updateAABB();
        
	}
	public void SetVAODrawer(IMeshDrawer vao)
	{
		vaoDrawer = vao;
	}	
	
	public void SetMeshHi(JoglTexturedMesh m)
	{
		meshHi = m;
	}
	
	/**
	 * Builds a 1.5-wide mesh from the same points, with one index per vertex. No GL work is done
	 * here; DrawTrianglesHi uploads it.
	 */
	@Override
	public void Highlight()
	{		
		JoglTexturedMesh m = new JoglTexturedMesh(GL.GL_TRIANGLES);

		m.setVerts(JSODataVisMagnetLine.GenerateGeometry3D(points, 1.5));
		m.setTexCoords(JSODataVisMagnetLine.GenerateTexCoords3D(points, 1.5));
		m.setIndexBuffer(JoglMeshIndexBuffer.GenerateIndicesTri(m.getNumVerts()));    	
		
		SetMeshHi(m);
	}	
	
	/**
	 * Clearing the drawer makes DrawTrianglesHi rebuild it from the new meshHi after the next
	 * Highlight.
	 */
	@Override
	public void Unhighlight()
	{
		meshHi = null;
		if(vaoDrawerHi!=null)
			vaoDrawerHi.Dispose();
		vaoDrawerHi = null;
	}	
		
	@Override
	public void DrawObject(GraphicsPipeline pipe)
	{
		pipe.PushPipelineState(matML);
		matML.DrawMagnetLine(length,height,colors);
		DrawTriangles(pipe);
	    pipe.PopPipelineState(matML);				
	}
	
	/**
	 * Needs jsoPnet set; the mask texture is unbound only after the pipeline state is popped.
	 */
	public void DrawMasked(GraphicsPipeline pipe)
	{
		pipe.PushPipelineState(matML);
		matML.DrawMagnetLineMasked(length,height,colors);
		jsoPnet.getMaskTexture().Bind(pipe);
		DrawTriangles(pipe);
	    pipe.PopPipelineState(matML);	
		jsoPnet.getMaskTexture().Unbind(pipe);	
	}
	
	/**
	 * SetVAODrawer must have been called first; this method does no null check.
	 */
	public void DrawTriangles(GraphicsPipeline pipe)
	{
		vaoDrawer.Draw(pipe);		
	}
	
	/**
	 * Creates the drawer on first use with a live pipeline, that is on the drawing thread.
	 * Highlight must have run first so that meshHi holds a mesh.
	 */
	public void DrawTrianglesHi(GraphicsPipeline pipe)
	{
		if(vaoDrawerHi==null)
		{
			vaoDrawerHi = new VAODrawer();
			vaoDrawerHi.LoadMesh(pipe, meshHi);
		}
		vaoDrawerHi.Draw(pipe);
	}

	@Override
	public int compareTo(JSODataVisMagnetLine other) {
		// Orders lines by ascending height.
		return Double.compare(height, other.height);
	}
	
	/**
	 * Writes output only when the mesh is a JoglTexturedInterpolationMesh; other meshes export
	 * nothing. The blend factor comes from |height|/50, so a height of -25 gives 0.5. Vertices are
	 * converted to absolute coordinates through snet, and every three consecutive vertex ids form
	 * one face.
	 */
	@Override
	public void Export(JSOSubNet snet, OBJWriter out)
	{
		float blendFactor = (float)Math.abs(height/50.0);		
		if(mesh instanceof JoglTexturedInterpolationMesh)
		{
			JoglTexturedInterpolationMesh jtim = (JoglTexturedInterpolationMesh)mesh;
			double[] verts1 = jtim.getVerts();
			double[] verts2 = jtim.getVerts2();
			Vector<JoglVectord3> lst = new Vector<JoglVectord3>();
			// The loop reads only whole xyz triples; one or two trailing values are ignored.
			for(int i=0; i<verts1.length-2; i+=3)				
				lst.add(JoglVectord3.Blend(new JoglVectord3(verts1[i],verts1[i+1],verts1[i+2]), new JoglVectord3(verts2[i],verts2[i+1],verts2[i+2]), blendFactor));
		
			out.WriteNewObject("MagnetLine "+label);	
			
			//write vertex data
			Vector<Integer> ids = new Vector<Integer>();
			for(int i=0; i<lst.size(); i++)	
				ids.add(out.WriteVertex(snet.relativeToAbsolute(lst.get(i))));
			// colors must hold at least one entry here.
			out.WriteUseMtl(getExportMaterialNameFromColor(colors.get(0)));
				
			//write triangles using index count
			for(int i=0; i<ids.size()-2; i+=3)
				out.WriteFaceTri(ids.get(i),ids.get(i+1),ids.get(i+2));			
				
			
		}
	}	
}
