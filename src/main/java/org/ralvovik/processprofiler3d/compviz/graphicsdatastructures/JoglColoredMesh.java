package org.ralvovik.processprofiler3d.compviz.graphicsdatastructures;

import com.jogamp.opengl.GL2;

import java.util.Vector;

import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.gldatastructures.JoglVertexArrayObjectBuffer;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglMeshDataBufferVectord4;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.maths.JoglVectord4;

/**
 * This class implements a mesh with coloring
 */
public class JoglColoredMesh extends JoglMesh
{
    
    //////////////////////////////
    /// vertices
    
    /**
     * Vertex colors
     */
    protected JoglMeshDataBufferVectord4 colorsd;
    
    /**
     * Create an empty mesh
     * @param dType GL_TRANGLES, GL_TRIANGLE_STRIP, GL_LINES....
     */
    public JoglColoredMesh(int dType)
    {
        super(dType);
        colorsd = new JoglMeshDataBufferVectord4();
    }
    
    /**
     * Create a mesh with the initial capacity (number verts not points)
     * @param dType GL_TRANGLES, GL_TRIANGLE_STRIP, GL_LINES....
     * @param vCapacity
     */
    public JoglColoredMesh(int dType, int vCapacity)
    {
        super(dType, vCapacity);
        colorsd = new JoglMeshDataBufferVectord4(vCapacity);
    }
    
    /**
     * Access the vertex colors
     * @return 
     */
    public double[] getColors()
    {
        return colorsd.getArray();
    }
    
    /**
     * Access the vertex colors
     * @return 
     */
    public JoglMeshDataBufferVectord4 getColorsBuffer()
    {
        return colorsd;
    }
    
    /**
     * Set the vertex colors
     * @param tclist 
     */
    public void setColors3(Vector<JoglVectord3> tclist)
    {
        colorsd.set3(tclist);
    }
    
    /**
     * Set the vertex colors
     * @param tclist 
     */
    public void setColors(Vector<JoglVectord4> tclist)
    {
        colorsd.set(tclist);
    }
    
    /**
     * Add vertex colors
     * @param tclist 
     */
    public void addColors3(Vector<JoglVectord3> tclist)
    {
        colorsd.add3(tclist);
    }
    
    /**
     * Add vertex colors
     * @param tclist 
     */
    public void addColors(Vector<JoglVectord4> tclist)
    {
        colorsd.add(tclist);
    }
    
    /**
     * Add colors from another mesh. Indices will not be transfered.
     * @param m 
     */
    public void addColors(JoglColoredMesh m)
    {
        // Appends the other mesh's raw color buffer. The other mesh's indices are not copied, so
        // callers must keep the vertex and color counts matched themselves.
        colorsd.add(m.getColorsBuffer().getNativeBuffer());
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
        Vector<JoglVertexArrayObjectBuffer> lst = new Vector<JoglVertexArrayObjectBuffer>();
        lst.add(vertsd.getVAOBuffer(pipe));
        lst.add(colorsd.getVAOBuffer(pipe));
        // Order matters: index 0 is positions and index 1 is colors, so the attribute slots follow
        // this list order.
        return lst;
    }
    
    
    /**
     * Draw the primitive
     * @param pipe
     */
    @Override
    public void draw(GraphicsPipeline pipe)
    {
        // Draws every vertex, from 0 up to but not including getNumVerts().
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
        
        // Both buffers must be positioned at the same start so each color pairs with the vertex of
        // the same index.
        colorsd.position(start);
        vertsd.position(start);
        for (int i=start; i<end; i++)
        {
            // The color is sent before the vertex because the immediate-mode glVertex call takes
            // the current color at the moment it is issued.
            colorsd.drawNextColor3d(gl);
            vertsd.drawNextVertex3d(gl);
        }
        gl.glEnd();
    }
}
