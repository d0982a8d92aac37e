// Stand-in for the 3D engine's scene management: base of every object drawn in the scene.
package org.ralvovik.visualisation3d.scenemanagement;

import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.collision.JoglAABB;

public class JoglSceneObject {
	public void DrawObject(GraphicsPipeline pipe) {}
	public JoglAABB getAABB() { return null; }
}
