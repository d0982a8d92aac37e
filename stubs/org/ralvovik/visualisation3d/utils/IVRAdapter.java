// Stand-in for the 3D engine's VR hook: a head-mounted display adapter the application starts and stops;
// while one is set on the interaction manager, the panel hands each frame's drawing to its Render.
package org.ralvovik.visualisation3d.utils;

import org.ralvovik.visualisation3d.GraphicsPipeline;

public interface IVRAdapter {
	boolean Init();
	void Shutdown();
	void Render(GraphicsPipeline pipe);
}
