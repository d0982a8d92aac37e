/*
 * Builds and draws a pedestal under a subnet: a flat rectangle sized from the subnet's Petri-net
 * dimensions plus padding, set at a Y offset from the subnet origin, joined to an apex at the
 * origin. The five vertices are computed from the scaled size and dynamic offset, then put into
 * the subnet's frame by negating its offset and dividing by its scale. getAABB and ExportPedestal
 * map them back out through relativeToAbsolute. Drawing binds a shared shader and renders two VAOs
 * over the same vertex list, one for outline lines and one for surface triangles. UpdateGeometry
 * regenerates the vertices and rewrites both vertex buffers whenever bNeedsUpdate is set.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.scene;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL;

import java.nio.ShortBuffer;
import java.util.Vector;

import org.ralvovik.processprofiler3d.compviz.graphicsdatastructures.JoglMesh;
import org.ralvovik.processprofiler3d.compviz.jogl.drawing.IMeshDrawer;
import org.ralvovik.processprofiler3d.compviz.jogl.drawing.VAODrawer;
import org.ralvovik.processprofiler3d.compviz.jogl.materials.MaterialColorOnly;
import org.ralvovik.processprofiler3d.compviz.jogl.materials.MaterialDepthOnly;
import org.ralvovik.processprofiler3d.compviz.jogl.materials.MaterialSubnetPedestalOutline;
import org.ralvovik.processprofiler3d.compviz.jogl.materials.MaterialSubnetPedestalSurface;
import org.ralvovik.processprofiler3d.compviz.jogl.shaders.JoglShaderSubNetPedestal;
import org.ralvovik.processprofiler3d.psen.fileio.obj.OBJWriter;
import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.collision.CannotCreateBoundingBoxException;
import org.ralvovik.visualisation3d.collision.JoglAABB;
import org.ralvovik.visualisation3d.collision.JoglAABBFactory;
import org.ralvovik.visualisation3d.gldatastructures.JoglShader;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglMeshIndexBuffer;
import org.ralvovik.visualisation3d.maths.JoglVectord2;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.maths.JoglVectord4;
import org.ralvovik.visualisation3d.scenemanagement.JoglSceneObject;

public class JSOSubNetPedestal extends JoglSceneObject {
	/**
	 * The materials are static, so every pedestal pushes the same pipeline-state objects.
	 */
	private static MaterialDepthOnly matDO = new MaterialDepthOnly();
	private static MaterialColorOnly matCO = new MaterialColorOnly();
	private static MaterialSubnetPedestalSurface matPedSurf = new MaterialSubnetPedestalSurface();
	private static MaterialSubnetPedestalOutline matPedLine = new MaterialSubnetPedestalOutline();
	/**
	 * This counter is shared by all instances so that each exported OBJ object gets a distinct
	 * name.
	 */
	private static int exportNum = 0;

	// padding around the pedestal in 3D
	private static double pedestalSpacing = 10;

	/**
	 * It starts true so that the first UpdateGeometry builds the vertices. Callers set it again to
	 * force a rebuild.
	 */
	public boolean bNeedsUpdate = true;

	private JSOSubNet snet = null;

	public JSOSubNetPedestal(JSOSubNet subnet) {
		this.snet = subnet;
	}

	/**
	 * Generates the vertices if none exist yet, then bounds their absolute positions. If the
	 * factory cannot produce a box, the method returns null after logging.
	 */
	public JoglAABB getAABB() {
		JoglAABBFactory aabbFact = new JoglAABBFactory();

		if (verts == null) {
			verts = GenerateGeometry();
		}

		for (JoglVectord3 vx : verts) {
			JoglVectord3 vxz = snet.relativeToAbsolute(vx);
			aabbFact.addPoint(vxz);
		}

		JoglAABB aabb = null;
		try {
			aabb = aabbFact.produce();
		} catch (CannotCreateBoundingBoxException e) {
			System.out.println("Could not create bounding box for subnet pedestal!");
			e.printStackTrace();
		}

		return aabb;
	}

	/**
	 * Returns the x and z of the rectangle's centre followed by its half-width and half-height,
	 * using the unscaled size. For example, a 40×20 net gives half-extents of 30 and 20 with 10
	 * units of padding.
	 */
	public JoglVectord4 getPedestalMaxRect() {
		JoglVectord3 origin = snet.getOrigin();
		origin = snet.getParentNet().relativeToAbsolute(origin);
		JoglVectord2 dim = snet.GetPetrinetSize();
		
		double pedwidth = dim.getX() * 0.5 + pedestalSpacing;
		double pedheight = dim.getY() * 0.5 + pedestalSpacing;

		double xoff = snet.getDynamicOffset().getX();
		double zoff = snet.getDynamicOffset().getZ();

		return new JoglVectord4(origin.getX() + xoff, origin.getZ() + zoff, pedwidth, pedheight);
	}

	/**
	 * Returns the origin and the four rectangle corners in absolute terms, with the corners at
	 * height origin.y + peddepth. The corner order matches GenerateGeometry: +x+z, −x+z, −x−z,
	 * +x−z.
	 */
	public Vector<JoglVectord3> getPedestalRectPointsAbsolute2() {
		JoglVectord3 origin = snet.getOrigin();
		origin = snet.getParentNet().relativeToAbsolute(origin);
		JoglVectord2 dim = snet.GetPetrinetSize();
		
		double pedwidth = dim.getX() * 0.5 + pedestalSpacing;
		double pedheight = dim.getY() * 0.5 + pedestalSpacing;
		
		double peddepth = JSOPetriNet.subnetOffset.getY() - 5;
		
		double xoff = snet.getDynamicOffset().getX();
		double zoff = snet.getDynamicOffset().getZ();

		JoglVectord3 pedOrigin = new JoglVectord3(origin.getX(), origin.getY(), origin.getZ());
		double pedx = origin.getX() + xoff;
		double pedy = origin.getY() + peddepth;
		double pedz = origin.getZ() + zoff;

		JoglVectord3 ped1 = new JoglVectord3(pedx + pedwidth, pedy, pedz + pedheight);
		JoglVectord3 ped2 = new JoglVectord3(pedx - pedwidth, pedy, pedz + pedheight);
		JoglVectord3 ped3 = new JoglVectord3(pedx - pedwidth, pedy, pedz - pedheight);
		JoglVectord3 ped4 = new JoglVectord3(pedx + pedwidth, pedy, pedz - pedheight);

		Vector<JoglVectord3> lst = new Vector<JoglVectord3>();
		lst.add( pedOrigin );
		lst.add( ped1 );
		lst.add( ped2 );
		lst.add( ped3 );
		lst.add( ped4 );

		return lst;
	}
	
	public void DrawColor(GraphicsPipeline pipe) {
		pipe.PushPipelineState(matCO);
		DrawObject(pipe);
		pipe.PopPipelineState(matCO);
	}

	public void DrawDepth(GraphicsPipeline pipe) {
		pipe.PushPipelineState(matDO);
		DrawObject(pipe);
		pipe.PopPipelineState(matDO);
	}

	/**
	 * Only VAOs that already exist get their buffers rewritten. VAOs created later load whatever
	 * the verts field holds at that time.
	 */
	public void UpdateGeometry(GraphicsPipeline pipe) {
		if (bNeedsUpdate) {
			verts = GenerateGeometry();

			if (vaoOutline != null) {
				vaoOutline.UpdateDataBufferJV3(pipe, 0, verts);
			}

			if (vaoSurface != null) {
				vaoSurface.UpdateDataBufferJV3(pipe, 0, verts);
			}

			bNeedsUpdate = false;
		}
	}

	/**
	 * Padding is added after scaling, so it shrinks in the subnet's frame. With scale 2 and a
	 * width of 40, pedwidth is 40·0.5·2 + 10 = 50, which becomes a local half-width of 25 after
	 * dividing by 2. Index 0 is the apex, and indices 1 to 4 are the corners.
	 */
	private Vector<JoglVectord3> GenerateGeometry() {

		double scale = snet.getScale();
		JoglVectord3 origin = snet.getOrigin();
		JoglVectord2 dim = snet.GetPetrinetSize();
		
		double pedwidth = dim.getX() * 0.5 * scale + pedestalSpacing;
		double pedheight = dim.getY() * 0.5 * scale + pedestalSpacing;
		double peddepth = (JSOPetriNet.subnetOffset.getY() - 5) * scale;
		
		double xoff = snet.getDynamicOffset().getX() * scale;
		double zoff = snet.getDynamicOffset().getZ() * scale;
		
		JoglVectord3 pedOrigin = new JoglVectord3(origin.getX(), origin.getY(), origin.getZ() );
		double pedx = origin.getX() + xoff;
		double pedy = origin.getY() + peddepth;
		double pedz = origin.getZ() + zoff;

		JoglVectord3 ped1 = new JoglVectord3(pedx + pedwidth, pedy, pedz + pedheight);
		JoglVectord3 ped2 = new JoglVectord3(pedx - pedwidth, pedy, pedz + pedheight);
		JoglVectord3 ped3 = new JoglVectord3(pedx - pedwidth, pedy, pedz - pedheight);
		JoglVectord3 ped4 = new JoglVectord3(pedx + pedwidth, pedy, pedz - pedheight);

		// The subnet offset is negated and the result divided by its scale, so the vertices are
		// stored in the subnet's own frame.
		JoglVectord3 localOffset = JoglVectord3.Multiply( snet.getOffset(), -1.0 );
		double localScale = 1.0 / snet.getScale();
		
		JoglVectord3 v0 = JoglVectord3.Add( localOffset, JoglVectord3.Multiply(pedOrigin, localScale) );
		JoglVectord3 v1 = JoglVectord3.Add( localOffset, JoglVectord3.Multiply(ped1, localScale) );
		JoglVectord3 v2 = JoglVectord3.Add( localOffset, JoglVectord3.Multiply(ped2, localScale) );
		JoglVectord3 v3 = JoglVectord3.Add( localOffset, JoglVectord3.Multiply(ped3, localScale) );
		JoglVectord3 v4 = JoglVectord3.Add( localOffset, JoglVectord3.Multiply(ped4, localScale) );

		Vector<JoglVectord3> lst = new Vector<JoglVectord3>();
		lst.add( v0 );
		lst.add( v1 );
		lst.add( v2 );
		lst.add( v3 );
		lst.add( v4 );

		return lst;
	}

	/**
	 * The 16 indices are read in pairs. The first eight give the base edges 1–2, 3–4, 2–3 and 4–1,
	 * and the last eight join the apex 0 to each corner.
	 */
	public JoglMeshIndexBuffer getIndicesOutline() {
		ShortBuffer indata = Buffers.newDirectShortBuffer(16);

		// p1 -> p2 -> p3 -> p4 -> p1
		indata.put((short) 1);
		indata.put((short) 2);
		indata.put((short) 3);
		indata.put((short) 4);
		indata.put((short) 2);
		indata.put((short) 3);
		indata.put((short) 4);
		indata.put((short) 1);

		// all v0 -> all borders
		indata.put((short) 0);
		indata.put((short) 1);
		indata.put((short) 0);
		indata.put((short) 2);
		indata.put((short) 0);
		indata.put((short) 3);
		indata.put((short) 0);
		indata.put((short) 4);

		indata.rewind();

		return new JoglMeshIndexBuffer(indata);
	}

	/**
	 * The 18 indices form six triangles. Four join apex 0 to each base edge, and the last two,
	 * (2,1,3) and (4,3,1), cover the base.
	 */
	public JoglMeshIndexBuffer getIndicesSurface() {
		ShortBuffer indata = Buffers.newDirectShortBuffer(18);

		// make sure to draw tris in correct winding order - counter clockwise is
		// right
		indata.put((short) 0);
		indata.put((short) 1);
		indata.put((short) 2);
		indata.put((short) 0);
		indata.put((short) 3);
		indata.put((short) 4);
		indata.put((short) 0);
		indata.put((short) 2);
		indata.put((short) 3);
		indata.put((short) 0);
		indata.put((short) 4);
		indata.put((short) 1);
		indata.put((short) 2);
		indata.put((short) 1);
		indata.put((short) 3);
		indata.put((short) 4);
		indata.put((short) 3);
		indata.put((short) 1);

		indata.rewind();

		return new JoglMeshIndexBuffer(indata);
	}

	public JoglMesh CreateOutlineMesh() {
		JoglMesh jcm = new JoglMesh(GL.GL_TRIANGLES);
		// The mesh takes the current verts list, so verts must already be generated, by
		// UpdateGeometry, getAABB or ExportPedestal, before the first draw.
		jcm.setVerts(verts);
		jcm.setIndexBuffer(getIndicesOutline());
		return jcm;
	}

	public JoglMesh CreateSurfaceMesh() {
		// 4 = GL_TRIANGLES
		JoglMesh jcm = new JoglMesh(GL.GL_TRIANGLES);
		jcm.setVerts(verts);
		jcm.setIndexBuffer(getIndicesSurface());
		return jcm;
	}

	private Vector<JoglVectord3> verts = null;
	private IMeshDrawer vaoOutline = null;
	private IMeshDrawer vaoSurface = null;
	/**
	 * The shader is static, so the first pedestal drawn creates it and every instance binds it
	 * afterwards.
	 */
	private static JoglShader shad = null;

	@Override
	public void DrawObject(GraphicsPipeline pipe) {
		if (shad == null) {
			shad = new JoglShaderSubNetPedestal();
			shad.Create(pipe);
		}
		shad.Bind(pipe);

		// Both passes run under the one shader binding, each inside its own material state.
		DrawOutline(pipe, verts);
		DrawSurface(pipe, verts);

		shad.Unbind(pipe);
	}

	private void DrawOutline(GraphicsPipeline pipe, Vector<JoglVectord3> lst) {
		pipe.PushPipelineState(matPedLine);
		{
			if (vaoOutline == null) {
				vaoOutline = new VAODrawer();
				vaoOutline.LoadMesh(pipe, CreateOutlineMesh());
			}

			vaoOutline.DrawLines(pipe);
		}
		pipe.PopPipelineState(matPedLine);
	}

	private void DrawSurface(GraphicsPipeline pipe, Vector<JoglVectord3> lst) {
		pipe.PushPipelineState(matPedSurf);
		{
			if (vaoSurface == null) {
				vaoSurface = new VAODrawer();
				vaoSurface.LoadMesh(pipe, CreateSurfaceMesh());
			}

			vaoSurface.Draw(pipe);
		}
		pipe.PopPipelineState(matPedSurf);
	}

	// exports pedestal mesh
	public void ExportPedestal(OBJWriter out) {
		// Generates the vertices if needed, so export works even before any draw.
		if (this.verts == null) {
			this.verts = GenerateGeometry();
		}

		// The stored vertices are in the subnet's frame and are mapped back to absolute positions
		// for the file.
		Vector<JoglVectord3> lst = new Vector<JoglVectord3>();
		lst.add(snet.relativeToAbsolute(this.verts.get(0)));
		lst.add(snet.relativeToAbsolute(this.verts.get(1)));
		lst.add(snet.relativeToAbsolute(this.verts.get(2)));
		lst.add(snet.relativeToAbsolute(this.verts.get(3)));
		lst.add(snet.relativeToAbsolute(this.verts.get(4)));

		out.WriteNewObject("Pedestal " + exportNum);

		// Every triangle writes its own three vertices, 18 in all, with no sharing. The triangles
		// follow the same six as getIndicesSurface.
		Vector<Integer> verts = new Vector<Integer>();
		verts.add(Integer.valueOf(out.WriteVertex(lst.get(0))));
		verts.add(Integer.valueOf(out.WriteVertex(lst.get(1))));
		verts.add(Integer.valueOf(out.WriteVertex(lst.get(2))));

		verts.add(Integer.valueOf(out.WriteVertex(lst.get(0))));
		verts.add(Integer.valueOf(out.WriteVertex(lst.get(3))));
		verts.add(Integer.valueOf(out.WriteVertex(lst.get(4))));

		verts.add(Integer.valueOf(out.WriteVertex(lst.get(0))));
		verts.add(Integer.valueOf(out.WriteVertex(lst.get(2))));
		verts.add(Integer.valueOf(out.WriteVertex(lst.get(3))));

		verts.add(Integer.valueOf(out.WriteVertex(lst.get(0))));
		verts.add(Integer.valueOf(out.WriteVertex(lst.get(4))));
		verts.add(Integer.valueOf(out.WriteVertex(lst.get(1))));

		verts.add(Integer.valueOf(out.WriteVertex(lst.get(2))));
		verts.add(Integer.valueOf(out.WriteVertex(lst.get(1))));
		verts.add(Integer.valueOf(out.WriteVertex(lst.get(3))));

		verts.add(Integer.valueOf(out.WriteVertex(lst.get(4))));
		verts.add(Integer.valueOf(out.WriteVertex(lst.get(3))));
		verts.add(Integer.valueOf(out.WriteVertex(lst.get(1))));

		out.WriteUseMtl("ModelPedestal");

		// The loop steps by three over the 18 indices returned by the writer, starting at 0, 3, 6,
		// 9, 12 and 15, so it emits six faces.
		for (int i = 0; i < verts.size() - 2; i += 3) {
			out.WriteFaceTri(verts.get(i).intValue(), verts.get(i + 1).intValue(), verts.get(i + 2).intValue());
		}

		exportNum++;
	}
}
