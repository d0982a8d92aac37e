// Stand-in for the 3D engine's GL data structures: a texture named before any GL context is at hand;
// it is loaded from the class path (with mipmaps) on its first Bind.
package org.ralvovik.visualisation3d.gldatastructures;

import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;

public class JoglTextureDelayedLoad extends JoglTexture {
	private String resPath;

	public JoglTextureDelayedLoad(JoglScene scene, String resPath) {
		super(null);
		this.resPath = resPath;
	}

	public void Bind(GraphicsPipeline pipe) {
		if (resPath != null) {
			tex = LoadTextureFromFile(pipe, resPath, true).getTex();
			resPath = null;
		}
		super.Bind(pipe);
	}
}
