package org.ralvovik.processprofiler3d.compviz.graphicsdatastructures;

import com.jogamp.opengl.GL2;

import java.nio.DoubleBuffer;
import java.util.Vector;

import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.collision.JoglAABB;
import org.ralvovik.visualisation3d.gldatastructures.JoglVertexArrayObjectBuffer;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglMeshDataBufferVectord3;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglMeshIndexBuffer;
import org.ralvovik.visualisation3d.maths.JoglMatrixd4x4;
import org.ralvovik.visualisation3d.maths.JoglVectord3;

/**
 * This class implements a base class for meshes. Vertex Buffer objects can be passed to OpenGL to increase performance
 */
public class JoglMesh
{
    //////////////////////////////
    /// vertices
    
    /**
     * Vertices
     */
    protected JoglMeshDataBufferVectord3 vertsd;
    protected JoglMeshIndexBuffer inds;
    /**
     * This defaults to GL_TRIANGLES and is set by the constructors.
     */
    protected int drawType = GL2.GL_TRIANGLES;
    
    /**
     * Create an empty mesh
     * @param dType GL_TRANGLES, GL_TRIANGLE_STRIP, GL_LINES....
     */
    public JoglMesh(int dType)
    {
        drawType = dType;
        vertsd = new JoglMeshDataBufferVectord3();
    }
    
    /**
     * Create a mesh with the initial capacity (number verts not points)
     * @param dType GL_TRANGLES, GL_TRIANGLE_STRIP, GL_LINES....
     * @param vCapacity
     */
    public JoglMesh(int dType, int vCapacity)
    {
        // The capacity is counted in vertices, not in doubles.
        drawType = dType;
        vertsd = new JoglMeshDataBufferVectord3(vCapacity);
    }
    
    /**
     * Get the number of vertices
     * @return 
     */
    public int getNumVerts()
    {
        return this.vertsd.getNum();
    }
    
    /**
     * Access the vertices
     * @return 
     */
    public double[] getVerts()
    {
        return vertsd.getArray();
    }
    
    /**
     * Access the vertices
     * @return 
     */
    public JoglMeshDataBufferVectord3 getVertsBuffer()
    {
        return vertsd;
    }
    
    /**
     * Access the index buffer
     * @return 
     */
    public JoglMeshIndexBuffer getIndexBuffer()
    {
        return inds;
    }
    
    /**
     * Set the index buffer
     */
    public void setIndexBuffer(JoglMeshIndexBuffer b)
    {
        inds=b;
    }
    
    /**
     * Set the vertices
     * @param vlist 
     */
    public void setVerts(double[] vlist)
    {
        vertsd.set(vlist);
    }
    
    /**
     * Set the vertices
     * @param vlist 
     */
    public void setVerts(Vector<JoglVectord3> vlist)
    {
        vertsd.set(vlist);
    }
    
    /**
     * Set the vertices
     * @param vlist 
     */
    public void setVerts(double[] vlist, JoglVectord3 offset)
    {
        vertsd.set(vlist, offset);
    }
    
    /**
     * Add vertices to the list
     * @param vlist 
     */
    public void addVerts(double[] vlist)
    {
        vertsd.add(vlist);
    }
    
    /**
     * Add vertices to the list
     * @param vlist 
     */
    public void addVerts(Vector<JoglVectord3> vlist)
    {
        vertsd.add(vlist);
    }
    
    /**
     * Add vertices from another mesh. Indices will not be transfered.
     * @param m 
     */
    public void addVerts(JoglMesh m)
    {
        // Only the vertex data of the other mesh is appended. Its index buffer is not merged, so
        // any indices into it must be rebased by the caller.
        vertsd.add(m.getVertsBuffer().getNativeBuffer());
    }
    
    /**
     * Add vertices to the list
     * @param vlist 
     */
    public void addVerts(Vector<JoglVectord3> vlist, JoglVectord3 offset)
    {
        vertsd.add(vlist,offset);
    }
    
    /**
     * Add vertices to the list
     * @param vlist 
     */
    public void addVerts(double[] vlist, JoglVectord3 offset)
    {
        vertsd.add(vlist,offset);
    }
    
    /**
     * Add vertices from another mesh. Indices will not be transfered.
     * @param m 
     */
    public void addVerts(JoglMesh m, JoglVectord3 offset)
    {
        vertsd.add(m.getVertsBuffer().getNativeBuffer(),offset);
    }
    
    /**
     * Add vertices from another mesh. Indices will not be transfered.
     * @param m 
     */
    public void addVerts(JoglMesh m, JoglMatrixd4x4 offset)
    {
        vertsd.add(m.getVertsBuffer().getNativeBuffer(),offset);
    }
    
    /**
     * Add vertices from another mesh. Indices will not be transfered.
     * @param m 
     */
    public void addVerts(JoglMesh m, JoglVectord3 offset, int vstart, int vend)
    {
        // Copies only the range from vstart to vend of the other mesh, shifted by offset.
        vertsd.add(m.getVertsBuffer().getNativeBuffer(),offset,vstart,vend);
    }
    
    //////////////////////////////////
    
    /////////////////
    /// notifications from pipeline
    
    
    /**
     * Get all the vertex buffer objects
     * @param pipe
     * @return 
     */
    public Vector<JoglVertexArrayObjectBuffer> getVAOBuffers(GraphicsPipeline pipe)
    {
        Vector<JoglVertexArrayObjectBuffer> lst = new Vector<JoglVertexArrayObjectBuffer>();
        lst.add(vertsd.getVAOBuffer(pipe));
        return lst;
    }
    
    
    /**
     * Draw the primitive
     * @param pipe
     */
    public void draw(GraphicsPipeline pipe)
    {
        draw(pipe, 0, getNumVerts());
    }
    
    /**
     * Draw the primitive
     * @param pipe
     */
    public void draw(GraphicsPipeline pipe, int start, int end)
    {
        GL2 gl = pipe.gl;
        gl.glBegin(drawType);
        // Sets the read position of the buffer so that drawNextVertex3d starts at vertex start.
        // The end bound is exclusive.
        vertsd.position(start);
        for (int i=start; i<end; i++)
        {
            vertsd.drawNextVertex3d(gl);
        }
        gl.glEnd();
    }
    
    /**
     * Compute an AABB for the verts in the buffer
     * @return 
     */
    public JoglAABB getAABB()
    {
        // With no vertices, the resulting box keeps min at +infinity and max at -infinity, which
        // marks it as inverted.
        double minx = Double.POSITIVE_INFINITY;
        double miny = Double.POSITIVE_INFINITY;
        double minz = Double.POSITIVE_INFINITY;
        double maxx = Double.NEGATIVE_INFINITY;
        double maxy = Double.NEGATIVE_INFINITY;
        double maxz = Double.NEGATIVE_INFINITY;
        
        // The native buffer holds x, y and z as three consecutive doubles per vertex. The loop
        // steps over limit() three doubles at a time, so a limit that is not a multiple of three
        // would read past the data.
        DoubleBuffer dbuffer = vertsd.getNativeBuffer();
        // Rewinds the buffer to the beginning. This moves the buffer's shared position, which draw
        // also relies on.
        dbuffer.position(0);
        for (int i=0; i<dbuffer.limit(); i+=3)
        {
            double x = dbuffer.get();
            double y = dbuffer.get();
            double z = dbuffer.get();
            
            minx = Math.min(minx, x);
            miny = Math.min(miny, y);
            minz = Math.min(minz, z);
            maxx = Math.max(maxx, x);
            maxy = Math.max(maxy, y);
            maxz = Math.max(maxz, z);
        }
        
        JoglVectord3 vmin = new JoglVectord3(minx,miny,minz);
        JoglVectord3 vmax = new JoglVectord3(maxx,maxy,maxz);
        JoglAABB aabb = new JoglAABB(vmin, vmax);
        return aabb;
    }
    
}
