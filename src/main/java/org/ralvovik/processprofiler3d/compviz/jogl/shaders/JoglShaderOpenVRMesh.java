package org.ralvovik.processprofiler3d.compviz.jogl.shaders;

import org.ralvovik.visualisation3d.gldatastructures.JoglShader;

/**
 * Textured mesh (inPosition, inTexCoord, inNormal) lit from the viewer.
 */
public class JoglShaderOpenVRMesh extends JoglShader {
	public JoglShaderOpenVRMesh() {
		// This reads inNormal as well, unlike JoglShaderPipelineDefaultTextured, which has
		// position and texture coordinates only.
		super("/org/ralvovik/processprofiler3d/compviz/jogl/resources", "openVRMeshVS", "openVRMeshFS");
	}
}
