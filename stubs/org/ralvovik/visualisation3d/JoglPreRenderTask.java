// Stand-in for the 3D engine: a task run once on the GL thread before the next frame is drawn.
package org.ralvovik.visualisation3d;

public abstract class JoglPreRenderTask {
	public abstract void Execute(GraphicsPipeline pipe);
}
