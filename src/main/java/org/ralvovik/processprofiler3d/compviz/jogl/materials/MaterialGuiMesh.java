/*
 * Binds a generic shader, shared under "GenericVAOShader" when shader objects are supported, and
 * always switches to alpha blending on Apply. Unapply puts back the blend mode saved at Apply and
 * unbinds whatever shader Apply bound. Without shader support, only the blend mode changes.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.materials;

import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.JoglResourceManager;
import org.ralvovik.visualisation3d.PipelineState;
import org.ralvovik.visualisation3d.gldatastructures.JoglShader;
import org.ralvovik.visualisation3d.materials.JoglMaterial;
import org.ralvovik.visualisation3d.settings.JoglGraphicsSettings;

public class MaterialGuiMesh extends JoglMaterial {

	private JoglShader shad;
	private JoglShader boundShad;
	private PipelineState.BlendMode oldBlendMode = PipelineState.BlendMode.Opaque;
	
	@Override
	public void Apply(GraphicsPipeline pipe) {
		super.Apply(pipe);
	
		// While shad stays null, as it does without shader support, the lookup is retried on every
		// Apply.
		if (shad==null)
			InitShader(pipe);
		
		if (shad!=null)
		{
			shad.Bind(pipe);
			// Unapply unbinds boundShad and clears it, so a shader bound in one Apply is never
			// unbound twice.
			boundShad = shad;
		}
			
		// The mode is saved before it is overwritten; Unapply sets it back unconditionally.
		oldBlendMode = currentBlendMode;
		setDrawMode(PipelineState.BlendMode.AlphaBlended);
	}

	@Override
	public void Unapply(GraphicsPipeline pipe) {
		super.Unapply(pipe);
	
		setDrawMode(oldBlendMode);
		
		if (boundShad!=null)
		{
			boundShad.Unbind(pipe);
			boundShad = null;
		}
	}
	
	private void InitShader(GraphicsPipeline pipe)
	{
		if (JoglGraphicsSettings.SupportsShaderObjects(pipe))
		{
			if (JoglResourceManager.HasResource("GenericVAOShader")) {
				shad = (JoglShader) JoglResourceManager.GetResource("GenericVAOShader");
			} else {
					shad = new JoglShader("/org/ralvovik/processprofiler3d/compviz/jogl/resources", 
							"vaoShaderVS", "vaoShaderFS");
					shad.Create(pipe);
					JoglResourceManager.AddResource("GenericVAOShader", shad);
			}							
		}
	}
}
