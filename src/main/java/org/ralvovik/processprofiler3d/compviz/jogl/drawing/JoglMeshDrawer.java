/*
 * Draws a range of a mesh in OpenGL immediate mode, wrapping mesh.draw in glBegin/glEnd with the
 * draw state's primitive type.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.drawing;

import com.jogamp.opengl.GL2;

import org.ralvovik.processprofiler3d.compviz.graphicsdatastructures.JoglMesh;
import org.ralvovik.visualisation3d.GraphicsPipeline;

public class JoglMeshDrawer {

	public static void draw(GraphicsPipeline pipe, JoglMesh mesh, JoglMeshDrawState dstate) {
		GL2 gl = pipe.gl;
		
		gl.glBegin(dstate.drawType);
		// mesh.draw must only emit vertices here, because OpenGL does not allow a nested glBegin.
		mesh.draw(pipe, dstate.drawStart, dstate.drawEnd);
		gl.glEnd();
	}

}
