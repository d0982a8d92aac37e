package org.ralvovik.processprofiler3d.compviz.graphicsdatastructures;

import com.jogamp.opengl.GL2;

import java.util.Vector;

import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.gldatastructures.JoglVertexArrayObjectBuffer;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglMeshDataBufferVectord3;
import org.ralvovik.visualisation3d.maths.JoglVectord3;

/**
 * Extends the textured mesh with per-vertex normals, stored in a third buffer parallel to the
 * vertices.
 */
public class JoglOpenVRMesh extends JoglTexturedMesh
{
    //////////////////////////////
    /// Normals
    
    /**
     * Vertex normals
     */
    protected JoglMeshDataBufferVectord3 normsd;
    
    /**
     * Create an empty mesh
     * @param dType GL_TRANGLES, GL_TRIANGLE_STRIP, GL_LINES....
     */
    public JoglOpenVRMesh(int dType)
    {
        super(dType);
        normsd = new JoglMeshDataBufferVectord3();
    }
    
    /**
     * Create a mesh with the initial capacity (number verts not points)
     * @param dType GL_TRANGLES, GL_TRIANGLE_STRIP, GL_LINES....
     * @param vCapacity
     */
    public JoglOpenVRMesh(int dType, int vCapacity)
    {
        super(dType, vCapacity);
        // The normal buffer is sized to the same vertex capacity so that it stays parallel to
        // vertsd.
        normsd = new JoglMeshDataBufferVectord3(vCapacity);
    }
    
    /**
     * Access the vertex normals
     * @return 
     */
    public double[] getNormals()
    {
        return normsd.getArray();
    }
    
    /**
     * Access the normals
     * @return 
     */
    public JoglMeshDataBufferVectord3 getNormalsBuffer()
    {
        return normsd;
    }
    
    /**
     * Set the normal
     * @param tclist 
     */
    public void setNormals(Vector<JoglVectord3> tclist)
    {
        normsd.set(tclist);
    }
    
    /**
     * Add normals
     * @param tclist 
     */
    public void addNormals(Vector<JoglVectord3> tclist)
    {
        normsd.add(tclist);
    }
    
    /**
     * Add normals from another mesh. Indices will not be transfered.
     * @param m 
     */
    public void addNormals(JoglOpenVRMesh m)
    {
        // Appends the other mesh's raw normals. Indices are not transferred, and the counts must
        // stay aligned with vertices and texture coordinates.
        normsd.add(m.getNormalsBuffer().getNativeBuffer());
    }
    
    //////////////////////////////////
    
    /////////////////
    /// notifications from pipeline
    
    
    /**
     * Get all the vertex buffer objects
     * @param pipe
     * @return 
     */
    @Override
    public Vector<JoglVertexArrayObjectBuffer> getVAOBuffers(GraphicsPipeline pipe)
    {
        // The order is positions, then texture coordinates, then normals. Attribute slots and
        // shaders depend on this order.
        Vector<JoglVertexArrayObjectBuffer> lst = new Vector<JoglVertexArrayObjectBuffer>();
        lst.add(vertsd.getVAOBuffer(pipe));
        lst.add(texCoordsd.getVAOBuffer(pipe));
        lst.add(normsd.getVAOBuffer(pipe));
        return lst;
    }
    
    
    /**
     * Draw the primitive
     * @param pipe
     */
    @Override
    public void draw(GraphicsPipeline pipe)
    {
        draw(pipe, 0, getNumVerts());
    }
    
    /**
     * Draw the primitive
     * @param pipe
     */
    @Override
    public void draw(GraphicsPipeline pipe, int start, int end)
    {
        GL2 gl = pipe.gl;
        gl.glBegin(drawType);
        // All three buffers start at the same vertex so that the attributes for each index line
        // up.
        normsd.position(start);
        texCoordsd.position(start);
        vertsd.position(start);
        for (int i=start; i<end; i++)
        {
            // normals are passed through the color attribute
            normsd.drawNextColor3d(gl);
            texCoordsd.drawNextTexCoord2d(gl);
            // The vertex call comes last because it emits the vertex with the color and texture
            // coordinate set just before it.
            vertsd.drawNextVertex3d(gl);
        }
        gl.glEnd();
    }
}
