/*
 * Queries a GL2 context and stores a snapshot of drawing state: color write mask, blending, face
 * culling, depth test, depth writes, scissor test and the draw buffer. Fields hold queried values
 * only after get has run.
 */
package org.ralvovik.processprofiler3d.compviz.graphicsdatastructures;

import com.jogamp.opengl.GL2;

import java.nio.IntBuffer;

public class JoglDrawState
{
    /**
     * One byte per red, green, blue and alpha channel, filled by glGetBooleanv.
     */
    byte[] colorMask = new byte[4];
    boolean blend, cullFace, depthTest, depthMask, scissorTest;
    /**
     * Stays -1 until get has queried it.
     */
    int drawBuffer = -1;
    
    public void get(GL2 gl)
    {
        gl.glGetBooleanv(GL2.GL_COLOR_WRITEMASK,colorMask,0);
        blend = getBoolean(gl, GL2.GL_BLEND);
        cullFace = getBoolean(gl, GL2.GL_CULL_FACE);
        depthTest = getBoolean(gl, GL2.GL_DEPTH_TEST);
        depthMask = getBoolean(gl, GL2.GL_DEPTH_WRITEMASK);
        drawBuffer = getInteger(gl, GL2.GL_DRAW_BUFFER);
        scissorTest = getBoolean(gl, GL2.GL_SCISSOR_TEST);
    }
    
    private boolean getBoolean(GL2 gl, int val)
    {
        byte[] blend = new byte[1];
        gl.glGetBooleanv(val,blend,0);
        // GL reports true as 1, so any other byte reads as false.
        return blend[0] == 1;
    }
    
    private int getInteger(GL2 gl, int val)
    {
        IntBuffer ibuf = IntBuffer.allocate(1);
        gl.glGetIntegerv(val,ibuf);
        // Reading from index 0 returns the queried value whatever position the call left.
        ibuf.position(0);
        return ibuf.get();
    }

    public void print()
    {
        System.out.println("Draw State: ");
    }
}
