// Stand-in for the 3D engine's VR hook: a head-mounted display adapter the application starts and stops.
package org.ralvovik.visualisation3d.utils;

public interface IVRAdapter {
	boolean Init();
	void Shutdown();
}
