package org.ralvovik.processprofiler3d.compviz.graphicsdatastructures;

import com.jogamp.opengl.GL2;

import java.util.Vector;

import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.gldatastructures.JoglVertexArrayObjectBuffer;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglMeshDataBufferVectord2;
import org.ralvovik.visualisation3d.maths.JoglVectord2;

/**
 * This class implements a mesh with texture mapping
 */
public class JoglTexturedMesh extends JoglMesh
{
    //////////////////////////////
    /// vertices
    
    /**
     * Texture coordinates
     */
    protected JoglMeshDataBufferVectord2 texCoordsd;
    
    /**
     * Create an empty mesh
     * @param dType GL_TRANGLES, GL_TRIANGLE_STRIP, GL_LINES....
     */
    public JoglTexturedMesh(int dType)
    {
        super(dType);
        texCoordsd = new JoglMeshDataBufferVectord2();
    }
    
    /**
     * Create a mesh with the initial capacity (number verts not points)
     * @param dType GL_TRANGLES, GL_TRIANGLE_STRIP, GL_LINES....
     * @param vCapacity
     */
    public JoglTexturedMesh(int dType, int vCapacity)
    {
        super(dType, vCapacity);
        // The capacity counts vertices, each with two texture-coordinate doubles.
        texCoordsd = new JoglMeshDataBufferVectord2(vCapacity);
    }
    
    /**
     * Access the texture coordinates
     * @return 
     */
    public double[] getTexCoords()
    {
        return texCoordsd.getArray();
    }
    
    /**
     * Access the texcoords
     * @return 
     */
    public JoglMeshDataBufferVectord2 getTexCoordsBuffer()
    {
        return texCoordsd;
    }
    
    /**
     * Set the texture coordinates
     * @param tclist 
     */
    public void setTexCoords(double[] tclist)
    {
        // The replacement array holds u and v pairs, and it should match the vertex count.
        texCoordsd.set(tclist);
    }
    
    /**
     * Set the texture coordinates
     * @param tclist 
     */
    public void setTexCoords(Vector<JoglVectord2> tclist)
    {
        texCoordsd.set(tclist);
    }
    
    /**
     * Add texture coordinates
     * @param tclist 
     */
    public void addTexCoords(double[] tclist)
    {
        texCoordsd.add(tclist);
    }
    
    /**
     * Add texture coordinates
     * @param tclist 
     */
    public void addTexCoords(Vector<JoglVectord2> tclist)
    {
        texCoordsd.add(tclist);
    }
    
    /**
     * Add tex coords from another mesh. Indices will not be transfered.
     * @param m 
     */
    public void addTexCoords(JoglTexturedMesh m)
    {
        // Appends the raw texture coordinates of the other mesh. Its indices are not merged.
        texCoordsd.add(m.getTexCoordsBuffer().getNativeBuffer());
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
        // Positions come first and texture coordinates second. Subclasses append further buffers
        // after these two.
        Vector<JoglVertexArrayObjectBuffer> lst = new Vector<JoglVertexArrayObjectBuffer>();
        lst.add(vertsd.getVAOBuffer(pipe));
        lst.add(texCoordsd.getVAOBuffer(pipe));
        return lst;
    }
    
    
    /**
     * Draw the primitive
     * @param pipe
     */
    @Override
    public void draw(GraphicsPipeline pipe)
    {
        // Covers all vertices, from 0 up to getNumVerts(), with an exclusive end.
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
        // The texture coordinates and vertices must share the same start position so that each
        // coordinate belongs to the vertex at the same index.
        texCoordsd.position(start);
        vertsd.position(start);
        for (int i=start; i<end; i++)
        {
            // The texture coordinate is set before the vertex call, which takes the current
            // texture coordinate when it emits the vertex.
            texCoordsd.drawNextTexCoord2d(gl);
            vertsd.drawNextVertex3d(gl);
        }
        gl.glEnd();
    }
}
