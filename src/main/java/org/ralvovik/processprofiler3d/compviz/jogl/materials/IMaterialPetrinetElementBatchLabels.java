/*
 * Lets callers ask whether a material's shader is currently bound.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.materials;

public interface IMaterialPetrinetElementBatchLabels
{
	public boolean IsShaderBound();
}
