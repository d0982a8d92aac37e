package org.ralvovik.processprofiler3d.compviz.graphicsdatastructures;

import com.jogamp.opengl.GL2;

import java.util.Vector;

import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.gldatastructures.JoglVertexArrayObjectBuffer;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglMeshDataBufferVectord3;
import org.ralvovik.visualisation3d.maths.JoglVectord3;

/**
 * Carries a second set of positions alongside the current ones so that a shader can blend between
 * the two per vertex.
 */
public class JoglTexturedInterpolationMesh extends JoglTexturedMesh
{
    
    /**
     * Vertex positions from the previous set
     */
    protected JoglMeshDataBufferVectord3 vertsd2;
    
    
    /**
     * Create an empty mesh
     * @param dType GL_TRANGLES, GL_TRIANGLE_STRIP, GL_LINES....
     */
    public JoglTexturedInterpolationMesh(int dType)
    {
        super(dType);
        vertsd2 = new JoglMeshDataBufferVectord3();
    }
    
    /**
     * Create a mesh with the initial capacity (number verts not points)
     * @param dType GL_TRANGLES, GL_TRIANGLE_STRIP, GL_LINES....
     * @param vCapacity
     */
    public JoglTexturedInterpolationMesh(int dType, int vCapacity)
    {
        super(dType, vCapacity);
        // The second set uses the same capacity, and it must hold exactly as many vertices as
        // vertsd.
        vertsd2 = new JoglMeshDataBufferVectord3(vCapacity);
    }
    
    /**
     * Access the vertices from the previous set
     * @return 
     */
    public double[] getVerts2()
    {
        return vertsd2.getArray();
    }
    
    /**
     * Access the vertices from the previous set
     * @return 
     */
    public JoglMeshDataBufferVectord3 getVerts2Buffer()
    {
        return vertsd2;
    }
    
    /**
     * Set the vertex positions
     * @param tclist 
     */
    public void setVerts2(double[] tclist)
    {
        vertsd2.set(tclist);
    }
    
    /**
     * Set the vertex positions
     * @param tclist 
     */
    public void setVerts2(Vector<JoglVectord3> tclist)
    {
        vertsd2.set(tclist);
    }
    
    /**
     * Add vertex positions
     * @param tclist 
     */
    public void addVerts2(Vector<JoglVectord3> tclist)
    {
        vertsd2.add(tclist);
    }
    
    /**
     * Add vertex positions
     * @param tclist 
     */
    public void addVerts2(double[] tclist)
    {
        vertsd2.add(tclist);
    }
    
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
        // The order is current positions, texture coordinates, then previous positions. The third
        // slot carries vertsd2.
        Vector<JoglVertexArrayObjectBuffer> lst = new Vector<JoglVertexArrayObjectBuffer>();
        lst.add(vertsd.getVAOBuffer(pipe));
        lst.add(texCoordsd.getVAOBuffer(pipe));
        lst.add(vertsd2.getVAOBuffer(pipe));
        return lst;
    }
    
    /**
     * Draw the primitive
     * @param pipe
     */
    @Override
    public void draw(GraphicsPipeline pipe)
    {
        // The number of vertices drawn comes from vertsd, not vertsd2. If vertsd2 is shorter,
        // reads run past its data.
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
        texCoordsd.position(start);
        vertsd.position(start);
        // All three buffers are positioned at start so that the previous and current positions
        // pair by index.
        vertsd2.position(start);
        for (int i=start; i<end; i++)
        {
            texCoordsd.drawNextTexCoord2d(gl);
            // the second vertex set is passed through the normal attribute
            vertsd2.drawNextNormal3d(gl);
            // The vertex call must come after the normal and texture coordinate calls, since it
            // captures the attributes that are current at that point.
            vertsd.drawNextVertex3d(gl);
        }
        gl.glEnd();
    }
}
