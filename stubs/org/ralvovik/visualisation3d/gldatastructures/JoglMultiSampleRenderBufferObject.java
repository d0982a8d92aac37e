// Stand-in for the 3D engine's GL data structures: a multisampled renderbuffer attachment.
package org.ralvovik.visualisation3d.gldatastructures;

import org.ralvovik.visualisation3d.GraphicsPipeline;

public class JoglMultiSampleRenderBufferObject extends JoglRenderBufferObject {
	JoglMultiSampleRenderBufferObject(GraphicsPipeline pipe, int w, int h, int internalFormat, int samples) {
		super(pipe, w, h, internalFormat, samples);
	}
}
