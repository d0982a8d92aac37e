/*
 * Precomputes three versions of one magnet line between two points: bent by maxHeight, straight at
 * height 0, and bent by -maxHeight. Each is kept both as a flat xyz array and as a textured
 * triangle mesh. getPoints and getMesh take a value and either pick a version or blend two of
 * them: 0 gives the centre, 1 or more the top, -1 or less the bottom, and values in between pair
 * the centre with the top or the bottom. hash records the construction arguments, and NeedsUpdate
 * compares against it to tell whether a new creator is needed.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.scene;

import java.util.Vector;

import com.jogamp.opengl.GL;

import org.ralvovik.processprofiler3d.compviz.graphicsdatastructures.JoglTexturedInterpolationMesh;
import org.ralvovik.processprofiler3d.compviz.graphicsdatastructures.JoglTexturedMesh;
import org.ralvovik.processprofiler3d.compviz.jogl.scene.datavis.JSODataVisMagnetLine;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglMeshIndexBuffer;
import org.ralvovik.visualisation3d.maths.JoglVectord3;

/**
 * class that generates the meshes and points of a magnet line
 *
 */
public class MagnetLineMeshCreator{
	
	public String hash = "";
	private JoglTexturedMesh meshTop;
	private JoglTexturedMesh meshCenter;
	private JoglTexturedMesh meshBottom;
	/**
	 * Flat xyz arrays; point i occupies indices 3*i to 3*i+2.
	 */
	private double[] lineTop;
	private double[] line0;
	private double[] lineBottom;
	
	/**
	 * All three lines are built with the same numPoints. Blending indexes line0 with the length of
	 * lineTop or lineBottom, and getMesh uses meshTop's vertex count, so the three must have equal
	 * sizes.
	 */
	public MagnetLineMeshCreator(JoglVectord3 startPos, JoglVectord3 endPos, double maxHeight, int numPoints){
		
		this.hash = createHash(startPos,endPos,maxHeight,numPoints);
		
		Vector<JoglVectord3> vec1 = JSODataVisMagnetLine.getMagnetLinePoints(startPos, endPos, maxHeight, numPoints);
		Vector<JoglVectord3> vec3 = JSODataVisMagnetLine.getMagnetLinePoints(startPos, endPos, 0.0, numPoints);
		Vector<JoglVectord3> vec5 = JSODataVisMagnetLine.getMagnetLinePoints(startPos, endPos, -maxHeight, numPoints);
		
		this.InitLineData(vec1, vec3, vec5);
		this.InitMeshData(vec1, vec3, vec5);
	}
	
	/**
	 * Concatenates the arguments as text. For example, start (0,0,0), end (1,0,2), maxHeight 0.5
	 * and numPoints 10 give "(0.0,0.0,0.0)(1.0,0.0,2.0),0.5,10".
	 */
	private String createHash(JoglVectord3 startPos, JoglVectord3 endPos, double maxHeight, int numPoints){
		String hash = "";
		hash += "("+startPos.getX()+","+startPos.getY()+","+startPos.getZ()+")";
		hash += "("+endPos.getX()+","+endPos.getY()+","+endPos.getZ()+")";
		hash += ","+maxHeight;
		hash += ","+numPoints;
		return hash;
	}
	
	public boolean NeedsUpdate(JoglVectord3 startPos, JoglVectord3 endPos, double maxHeight, int numPoints){
		String hashx = createHash(startPos,endPos,maxHeight,numPoints);
		// This is exact string equality, so any change in a coordinate's printed digits, including
		// -0.0 versus 0.0, counts as needing an update.
		return !this.hash.equals(hashx);
	}
	
	private void InitLineData(Vector<JoglVectord3> vec1, Vector<JoglVectord3> vec3, Vector<JoglVectord3> vec5){
		
		lineTop = new double[vec1.size()*3];
		int idx = 0;
		for(int i = 0; i < vec1.size();i++){
			JoglVectord3 v = vec1.get(i);
			lineTop[idx] = v.getX();
			lineTop[idx+1] = v.getY();
			lineTop[idx+2] = v.getZ();
			idx += 3;
		}
		
		line0 = new double[vec3.size()*3];
		idx = 0;
		for(int i = 0; i < vec3.size();i++){
			JoglVectord3 v = vec3.get(i);
			line0[idx] = v.getX();
			line0[idx+1] = v.getY();
			line0[idx+2] = v.getZ();
			idx += 3;
		}
		
		lineBottom = new double[vec5.size()*3];
		idx = 0;
		for(int i = 0; i < vec5.size();i++){
			JoglVectord3 v = vec5.get(i);
			lineBottom[idx] = v.getX();
			lineBottom[idx+1] = v.getY();
			lineBottom[idx+2] = v.getZ();
			idx += 3;
		}
	}
	
	/**
	 * Builds all three meshes the same way, so their vertex counts and texture coordinates line up
	 * vertex by vertex.
	 */
	private void InitMeshData(Vector<JoglVectord3> vec1, Vector<JoglVectord3> vec3, Vector<JoglVectord3> vec5){
	
		JoglTexturedMesh m1 = new JoglTexturedMesh(GL.GL_TRIANGLES);
		m1.setVerts(JSODataVisMagnetLine.GenerateGeometry3D(vec1, 1.0));
		m1.setTexCoords(JSODataVisMagnetLine.GenerateTexCoords3D(vec1,1.0));
		m1.setIndexBuffer(JoglMeshIndexBuffer.GenerateIndicesTri(m1.getNumVerts()));
		
		JoglTexturedMesh m3 = new JoglTexturedMesh(GL.GL_TRIANGLES);
		m3.setVerts(JSODataVisMagnetLine.GenerateGeometry3D(vec3, 1.0));
		m3.setTexCoords(JSODataVisMagnetLine.GenerateTexCoords3D(vec3,1.0));
		m3.setIndexBuffer(JoglMeshIndexBuffer.GenerateIndicesTri(m3.getNumVerts()));
		
		JoglTexturedMesh m5 = new JoglTexturedMesh(GL.GL_TRIANGLES);
		m5.setVerts(JSODataVisMagnetLine.GenerateGeometry3D(vec5, 1.0));
		m5.setTexCoords(JSODataVisMagnetLine.GenerateTexCoords3D(vec5,1.0));
		m5.setIndexBuffer(JoglMeshIndexBuffer.GenerateIndicesTri(m5.getNumVerts()));
		
		this.meshTop = m1;
		this.meshCenter = m3;
		this.meshBottom = m5;
	}
	
	public JoglTexturedInterpolationMesh getMesh(double val){
	  // The result is sized from meshTop and takes its texture coordinates; val only chooses which
	  // vertex sets become verts (start) and verts2 (end).
	  JoglTexturedInterpolationMesh m = new JoglTexturedInterpolationMesh(GL.GL_TRIANGLES,this.meshTop.getNumVerts());
	  m.setTexCoords(this.meshTop.getTexCoords());
		// Only an exact 0 selects the centre mesh for both vertex sets.
		if(val == 0){
			m.setVerts(this.meshCenter.getVerts());
			m.setVerts2(this.meshCenter.getVerts());
	    m.setIndexBuffer(JoglMeshIndexBuffer.GenerateIndicesTri(m.getNumVerts()));
			return m;
		} else
		if(val > 0){
		  // Values of 1 or more are clamped to the top mesh for both sets.
		  if(val >= 1){
		    m.setVerts(this.meshTop.getVerts());
		    m.setVerts2(this.meshTop.getVerts());
		    m.setIndexBuffer(JoglMeshIndexBuffer.GenerateIndicesTri(m.getNumVerts()));
	      return m;
		  }
		  // For 0 < val < 1, for example 0.5, the pair runs from the centre mesh to the top mesh.
		  m.setVerts(this.meshCenter.getVerts());
      m.setVerts2(this.meshTop.getVerts());
      m.setIndexBuffer(JoglMeshIndexBuffer.GenerateIndicesTri(m.getNumVerts()));
      return m;
		}
		else
		{
		  // Values of -1 or less are clamped to the bottom mesh for both sets.
		  if(val <= -1){
        m.setVerts(this.meshBottom.getVerts());
        m.setVerts2(this.meshBottom.getVerts());
        m.setIndexBuffer(JoglMeshIndexBuffer.GenerateIndicesTri(m.getNumVerts()));
        return m;
      }
		  // For -1 < val < 0, the pair runs from the centre mesh to the bottom mesh.
		  m.setVerts(this.meshCenter.getVerts());
      m.setVerts2(this.meshBottom.getVerts());
      m.setIndexBuffer(JoglMeshIndexBuffer.GenerateIndicesTri(m.getNumVerts()));
		}
		return m;
	}
	
	/**
	 * Blends vertex by vertex: 0 gives m1 and 1 gives m2. For example, 2.0 and 4.0 at val 0.25
	 * give 2.5. It prints a message and returns null when the vertex counts differ.
	 */
	private JoglTexturedMesh InterpolateMesh(JoglTexturedMesh m1, JoglTexturedMesh m2, double val){
		if(m1.getNumVerts() != m2.getNumVerts()){
			System.out.println("Can't interpolate meshes: vertex num differs!");
			return null;
		}
		JoglTexturedMesh m = new JoglTexturedMesh(GL.GL_TRIANGLES);
		double[] verts1 = m1.getVerts();
		double[] verts2 = m2.getVerts();
		double[] nverts = new double[verts1.length]; 
		for(int i = 0; i < verts1.length; i++){
			nverts[i] = verts1[i] + (verts2[i] - verts1[i]) * val;
		}
		m.setVerts(nverts);
		m.setTexCoords(m1.getTexCoords());
		m.setIndexBuffer(JoglMeshIndexBuffer.GenerateIndicesTri(m.getNumVerts()));
		return m; 
	}
	
	/**
	 * Returns newly created points with the same clamping and ranges as getMesh, but the blend is
	 * computed here using val itself.
	 */
	public Vector<JoglVectord3> getPoints(double val){
	  Vector<JoglVectord3> vlist = new Vector<JoglVectord3>();
	  
	  if(val == 0){
	    for(int i = 0; i < this.line0.length; i+=3){
	      vlist.add(new JoglVectord3(this.line0[i],this.line0[i+1],this.line0[i+2]));
	    }  
	    return vlist;
	  } else
    if(val > 0){
      if(val >= 1){
        for(int i = 0; i < this.lineTop.length; i+=3){
          vlist.add(new JoglVectord3(this.lineTop[i],this.lineTop[i+1],this.lineTop[i+2]));
        }  
        return vlist;
      }
      //interpolate between the center line and the top line
      for(int i = 0; i < this.lineTop.length; i+=3){
        // For example, a centre y of 0 and a top y of 0.8 at val 0.25 give y = 0.2.
        double x = this.line0[i] + (this.lineTop[i] - this.line0[i]) * val;
        double y = this.line0[i+1] + (this.lineTop[i+1] - this.line0[i+1]) * val;
        double z = this.line0[i+2] + (this.lineTop[i+2] - this.line0[i+2]) * val;
        vlist.add(new JoglVectord3(x,y,z));
      }  
      return vlist;
    }
    else
    {
      if(val <= -1){
        for(int i = 0; i < this.lineBottom.length; i+=3){
          vlist.add(new JoglVectord3(this.lineBottom[i],this.lineBottom[i+1],this.lineBottom[i+2]));
        }  
        return vlist;
      }
      //interpolate between the center line and the bottom line
      double vali = val * -1;
      for(int i = 0; i < this.lineBottom.length; i+=3){
        double x = this.line0[i] + (this.lineBottom[i] - this.line0[i]) * vali;
        double y = this.line0[i+1] + (this.lineBottom[i+1] - this.line0[i+1]) * vali;
        double z = this.line0[i+2] + (this.lineBottom[i+2] - this.line0[i+2]) * vali;
        vlist.add(new JoglVectord3(x,y,z));
      }  
      return vlist;
    }
	}
}
