/*
 * Line material that sends per-line uniforms to a shader shared under "MagnetLineShader". Apply
 * loads that shader and a masked variant, shared under "MagnetLineShaderMasked", on the first call
 * only. Both draw calls bind shad, set the uniforms and set the material colour from the first
 * colour. The masked call passes 0.65 instead of 1.0 for "below". Unapply resets the colour to
 * white and unbinds the last shader a draw call bound.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.materials;

import java.util.Vector;

import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.JoglResourceManager;
import org.ralvovik.visualisation3d.gldatastructures.JoglShader;
import org.ralvovik.visualisation3d.materials.JoglMaterial;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.settings.JoglGraphicsSettings;

public class MaterialMagnetLine extends JoglMaterial {
	private JoglShader shad = null;
	private JoglShader shadMask = null;
	private JoglShader boundShader = null;
	
	/**
	 * Set after the first InitShaders even when shader objects are unsupported, so the shader
	 * lookup is never retried.
	 */
	private boolean bInitialized = false;
		
	@Override
	public void Apply(GraphicsPipeline pipe) {
		super.Apply(pipe);

		if (!bInitialized) {
			InitShaders(pipe);
		}
		
	}

	@Override
	public void Unapply(GraphicsPipeline pipe) {
		super.Unapply(pipe);
		
		// Resets the colour left behind by the last draw call.
		setColor(1.0f, 1.0f, 1.0f);
		
		if (boundShader != null)
			boundShader.Unbind(pipe);
	}
	
	public void DrawColor(JoglVectord3 col) {
		setColor(col);	
	}
	
	public void DrawMagnetLine(double length, double height, Vector<JoglVectord3> colors) 
	{
		// line shader bind
		if (shad != null)
		{
			shad.Bind(pipe);
			boundShader = shad;
		}
		
		if (boundShader != null) {
			// At most four colours are uploaded as "cohorts1" to "cohorts4"; with six colours
			// numCohorts is 4 and the last two are ignored.
			int colorNum = Math.min(4, colors.size());

			boundShader.Bind(pipe);
			boundShader.SetUniform(pipe, "below", 1.0f);
			// The magnitude of height is scaled by 1/50, so a height of -25 or 25 gives 0.5.
			boundShader.SetUniform(pipe, "blendFactor", (float)Math.abs(height/50.0));
			boundShader.SetUniform(pipe, "lineLength", (float)length);
			boundShader.SetUniform(pipe, "numCohorts", colorNum);
			// i is shifted by one because the uniform names count from 1: i = 0 sets "cohorts1".
			for (int i=0; i<colorNum; i++)
			{
				boundShader.SetUniform(pipe, "cohorts"+(i+1), colors.get(i));
			}
		}

		// colour setting
		setColor(colors.get(0));

	}

	public void DrawMagnetLineMasked(double length, double height, Vector<JoglVectord3> colors) 
	{
		// line shader bind
		if (shad != null)
		{
			shad.Bind(pipe);
			boundShader = shad;
		}
		
		// boundShader keeps the shader from an earlier draw call, so uniforms are set even when
		// shad is null in this call. An empty colour list fails on the colour lookup after this
		// block.
		if (boundShader != null) {
			int colorNum = Math.min(4, colors.size());

			boundShader.Bind(pipe);
			// 0.65 here against 1.0 in DrawMagnetLine is the only difference between the two draw
			// calls.
			boundShader.SetUniform(pipe, "below", 0.65f);
			boundShader.SetUniform(pipe, "blendFactor", (float)Math.abs(height/50.0));
			boundShader.SetUniform(pipe, "lineLength", (float)length);
			boundShader.SetUniform(pipe, "numCohorts", colorNum);
			for (int i=0; i<colorNum; i++)
			{
				boundShader.SetUniform(pipe, "cohorts"+(i+1), colors.get(i));
			}
		}

		// colour setting
		setColor(colors.get(0));

	}

	/**
	 * Each shader is fetched from the resource manager if another material already registered it;
	 * otherwise it is compiled once and registered.
	 */
	private void InitShaders(GraphicsPipeline pipe) {
		if (JoglGraphicsSettings.SupportsShaderObjects(pipe)) {
			if (shad == null) {
				if (JoglResourceManager.HasResource("MagnetLineShader")) {
					shad = (JoglShader) JoglResourceManager
							.GetResource("MagnetLineShader");
				} else {
					shad = new JoglShader(
							"/org/ralvovik/processprofiler3d/compviz/jogl/resources",
							"magnetLineShaderVS", "magnetLineShaderFS");
					shad.Create(pipe);

		    		JoglResourceManager.AddResource("MagnetLineShader", shad);
				}
			}
			if (shadMask == null) {
				if (JoglResourceManager.HasResource("MagnetLineShaderMasked")) {
					shadMask = (JoglShader) JoglResourceManager
							.GetResource("MagnetLineShaderMasked");
				} else {
					shadMask = new JoglShader(
							"/org/ralvovik/processprofiler3d/compviz/jogl/resources",
							"magnetLineShaderVS", "magnetLineShaderMaskedFS");
					shadMask.Create(pipe);

		    		JoglResourceManager.AddResource("MagnetLineShaderMasked", shadMask);
				}
			}
		}	
		bInitialized = true;
	}
}
