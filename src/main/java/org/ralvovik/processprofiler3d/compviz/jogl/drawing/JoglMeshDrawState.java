/*
 * Primitive type and start/end range used by JoglMeshDrawer; the defaults are triangles and 0 to
 * 0.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.drawing;

import com.jogamp.opengl.GL2;

public class JoglMeshDrawState {

	public int drawType = GL2.GL_TRIANGLES;
	public int drawStart = 0;
	public int drawEnd = 0;
	
}
