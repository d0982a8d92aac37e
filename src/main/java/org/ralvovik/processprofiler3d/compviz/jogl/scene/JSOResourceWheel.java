/*
 * Builds and draws a ring-shaped quad mesh that summarises a FrequencyTree of counts per activity,
 * resource and cohort. Activities sit evenly around a circle. Each resource gets a grey band of
 * the inner ring stacked along Y, and each resource–cohort pair gets a slice of radial bars whose
 * length follows the count for that activity. GenerateGeometry and GenerateColors emit quads in
 * the same loop order, so the colours line up one to one with the vertices. The mesh is uploaded
 * to a VAO on the first draw and reused after that, so the geometry reflects the tree as it was at
 * that point.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.scene;

import com.jogamp.opengl.GL2;

import java.util.ArrayList;
import java.util.Vector;

import org.ralvovik.processprofiler3d.compviz.graphicsdatastructures.JoglColoredMesh;
import org.ralvovik.processprofiler3d.compviz.jogl.drawing.IMeshDrawer;
import org.ralvovik.processprofiler3d.compviz.jogl.drawing.VAODrawer;
import org.ralvovik.processprofiler3d.compviz.jogl.shaders.JoglShaderTrajectory;
import org.ralvovik.processprofiler3d.resourceanalysis.statics.FrequencyTree;
import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.gldatastructures.JoglShader;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglMeshIndexBuffer;
import org.ralvovik.visualisation3d.maths.JoglMatrixd4x4;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.scenemanagement.JoglSceneObject;

public class JSOResourceWheel extends JoglSceneObject {
	
	private FrequencyTree ftree = null;
	private JoglVectord3 position = new JoglVectord3(0,0,0);
	/**
	 * Both setters replace position and transform together, and DrawObject reads only transform.
	 */
	private JoglMatrixd4x4 transform = JoglMatrixd4x4.CreateIdentity();
	
	private ArrayList<String> myActivities = null;
	private ArrayList<String> myResources = null;
	private ArrayList<String> myCohorts = null;
	
	/**
	 * The activity, resource and cohort lists are read once here and fix the mesh's layout.
	 */
	public JSOResourceWheel( FrequencyTree ft ){
		ftree = ft;
		
		myActivities = ftree.getActivities();
		myResources = ftree.getResources();
		myCohorts = ftree.getCohorts();
	}
	
	public void setPosition( double x, double y, double z ){
		position = new JoglVectord3(x,y,z);
		transform = JoglMatrixd4x4.CreateTranslation(x, y, z);
	}
	
	public void setPosition( JoglVectord3 v ){
		position = v;
		transform = JoglMatrixd4x4.CreateTranslation(v);
	}
	
	private Vector< JoglVectord3 > GenerateGeometry(){
		// Scans every activity–resource–cohort triple, because the largest count sets the scale
		// for all bars.
		int maxFreq=0;
		for( String sa : myActivities ){
			for( String sr : myResources ){
				for( String sc : myCohorts ){
					int freq = ftree.getValue(sa, sr, sc);
					maxFreq = Math.max(maxFreq,freq);
				}
			}
		}
		// Adding 1 keeps the divisor nonzero when all counts are zero and keeps every scale below
		// 1. For example, a largest count of 9 gives that bar a scale of 9/10.
		maxFreq+=1;
		
		ArrayList<String> alst = myActivities;
		int numPoints = alst.size();
		
		Vector<JoglVectord3> vlist = new Vector<JoglVectord3>();
		
		Vector<JoglVectord3> points = new Vector<JoglVectord3>();
		Vector<JoglVectord3> points2 = new Vector<JoglVectord3>();
		double depth = 100;
		double outerRadius = 5;
		double outerRadius2 = 35;
		// This is the angle step per activity. With 4 activities it is π/2, which puts points at
		// 0°, 90°, 180° and 270° around the Y axis.
		double circ = 2.0*Math.PI/numPoints;
		for( int i=0; i<numPoints; i++ ){
			JoglVectord3 vp = new JoglVectord3( Math.sin(i*circ), 0, Math.cos(i*circ) );
			points2.add( JoglVectord3.Multiply(vp, outerRadius) );
			points.add( JoglVectord3.Multiply(vp, outerRadius2) );			
		}
		
		// The 100-unit height is split evenly across resources. With 4 resources, each band is 25
		// units tall.
		double resW = depth / myResources.size();
		double resOff = 0.0;
		for( String res : myResources ){
			JoglVectord3 voff1 = new JoglVectord3(0,resOff,0);
			JoglVectord3 voff2 = new JoglVectord3(0,resOff+resW,0);
			
			for( int i=0; i<numPoints; i++ ){
				JoglVectord3 p1 = points2.get(i);
				// The modulo wraps the last activity back to the first, which closes the ring.
				JoglVectord3 p2 = points2.get( (i+1)%numPoints);
				
				vlist.add( JoglVectord3.Add(p2, voff1) );
				vlist.add( JoglVectord3.Add(p1, voff1) );
				vlist.add( JoglVectord3.Add(p1, voff2) );
				vlist.add( JoglVectord3.Add(p2, voff2) );
			}
			resOff += resW;
		}
		
		// Each resource band is split again by cohort, and cohortOff runs on across all pairs to
		// reach the full height. With 4 resources and 2 cohorts, each slice is 12.5 units.
		double cohortW = depth / ((double)myResources.size() * myCohorts.size() );
		double cohortOff = 0.0;
		for( String res : myResources ){
			for( String cohort : myCohorts ){
				for( int i=0; i<numPoints; i++ ){
					JoglVectord3 p1 = points2.get(i);
					JoglVectord3 p2 = points.get(i);
					
					int freq = ftree.getValue(myActivities.get(i), res, cohort);
					// The bar runs from the radius-5 point toward the radius-35 point by this
					// fraction. For example, a count of 4 with maxFreq 10 ends 0.4 × 30 = 12 units
					// out, at radius 17.
					double scale = freq / (double)maxFreq;
					
					JoglVectord3 dir = JoglVectord3.Subtract(p2, p1);
					JoglVectord3 px = JoglVectord3.Add(p1, JoglVectord3.Multiply(dir, scale));
					
					vlist.add( JoglVectord3.Add(p1, new JoglVectord3(0,cohortOff,0)) );
					vlist.add( JoglVectord3.Add(px, new JoglVectord3(0,cohortOff,0)) );
					vlist.add( JoglVectord3.Add(px, new JoglVectord3(0,cohortOff+cohortW,0)) );
					vlist.add( JoglVectord3.Add(p1, new JoglVectord3(0,cohortOff+cohortW,0)) );
					
				}
				cohortOff += cohortW;
			}
		}
		
		return vlist;
	}
	
	/**
	 * Produces one colour per vertex, four per quad, following GenerateGeometry's loops exactly:
	 * first the resource bands, then the resource–cohort slices.
	 */
	private Vector< JoglVectord3 > GenerateColors( int verts ){
		Vector<JoglVectord3> lst = new Vector<JoglVectord3>();
		
		ArrayList<String> alst = myActivities;
		int numPoints = alst.size();

		int ires = 0;
		for( String res : myResources ){
			
			JoglVectord3 resColor = new JoglVectord3(0.5f,0.5f,0.5f);
			// Even-indexed resources get the darker grey, so neighbouring bands alternate.
			if( ires%2 == 0 ){
				resColor = new JoglVectord3(0.35f,0.35f,0.35f);
			}
			
			for( int i=0; i<numPoints; i++ ){
				lst.add(resColor);
				lst.add(resColor);
				lst.add(resColor);
				lst.add(resColor);
			}
			ires++;
		}
		
		// A fixed cohort palette; the cohort at position n in myCohorts takes entry n.
		Vector<JoglVectord3> clist = new Vector<JoglVectord3>();
		clist.add( new JoglVectord3(1,0,0) );
		clist.add( new JoglVectord3(0,1,0) );
		clist.add( new JoglVectord3(0,0,1) );
		clist.add( new JoglVectord3(1,1,0) );
		clist.add( new JoglVectord3(1,0,1) );
		clist.add( new JoglVectord3(0,1,1) );
		clist.add( new JoglVectord3(1,1,1) );
		clist.add( new JoglVectord3(0,0,0) );
		
		
		for( String res : myResources ){
			int icohort=0;
			for( String cohorts : myCohorts ){
				
				for( int i=0; i<numPoints; i++ ){
					JoglVectord3 cohortColor = clist.get(icohort);
					lst.add(cohortColor);
					lst.add(cohortColor);
					lst.add(cohortColor);
					lst.add(cohortColor);
				}
				
				icohort++;
			}
		}
		
		
		return lst;
	}
	
	public JoglColoredMesh CreateMesh(){
		// 7 = GL_QUADS
		JoglColoredMesh jcm = new JoglColoredMesh(GL2.GL_QUADS);
		jcm.setVerts( GenerateGeometry() );
		// Colours are set after the vertices; the count argument is read from the mesh just
		// filled.
		jcm.setColors3( GenerateColors( jcm.getNumVerts() ) );
		// One quad index run is generated per four vertices.
		jcm.setIndexBuffer( JoglMeshIndexBuffer.GenerateIndicesQuad( jcm.getNumVerts() ) );
		return jcm;
	}
	
	private IMeshDrawer vao = null;
	private JoglShader shad = null;
	
	@Override
	public void DrawObject(GraphicsPipeline pipe) {
		pipe.transform.Push();
		pipe.transform.MultMatrix(transform);

		// The VAO and shader are created on the first draw, when the pipeline's GL state is
		// available. They are kept for later frames, so the mesh is built only once.
		if( vao == null ){
			vao = new VAODrawer();
			vao.LoadMesh(pipe, CreateMesh());
		}
		
		if( shad == null ){
			shad = new JoglShaderTrajectory();
			shad.Create(pipe);
		}
		shad.Bind(pipe);
		
		vao.Draw(pipe);
		
		shad.Unbind(pipe);
		
		pipe.transform.Pop();
	}

}
