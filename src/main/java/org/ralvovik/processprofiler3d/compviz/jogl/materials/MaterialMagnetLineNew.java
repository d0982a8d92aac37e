/*
 * Line material that widens lines to 5 while applied and uses the shader shared under
 * "MagnetLineShader2". Apply loads that shader and the masked variant on the first call only, then
 * saves the GL line width before setting the new one. Unapply restores the colour to white and the
 * saved line width, then unbinds the last bound shader. Both draw calls bind shad and upload the
 * line length, colour count and up to four colours, and set the material colour from the first
 * colour; the masked call passes 0.65 for "below" instead of 1.0.
 */
package org.ralvovik.processprofiler3d.compviz.jogl.materials;

import java.util.Vector;

import com.jogamp.opengl.GL;

import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.JoglResourceManager;
import org.ralvovik.visualisation3d.gldatastructures.JoglShader;
import org.ralvovik.visualisation3d.materials.JoglMaterial;
import org.ralvovik.visualisation3d.maths.JoglVectord3;
import org.ralvovik.visualisation3d.settings.JoglGraphicsSettings;

public class MaterialMagnetLineNew extends JoglMaterial {
	private JoglShader shad = null;
	private JoglShader shadMask = null;
	private JoglShader boundShader = null;
	
	private boolean bInitialized = false;
	/**
	 * One-element buffer for glGetFloatv, reused on each Apply to read the current line width.
	 */
	private float warray[] = new float[1];	
	private float oldLineWidth = 1.0f;
	
	@Override
	public void Apply(GraphicsPipeline pipe) {
		super.Apply(pipe);

		if (!bInitialized) {
			InitShaders(pipe);
		}

		// The width is read before being overwritten so that Unapply can put back whatever width
		// was active, not an assumed 1.0.
		gl.glGetFloatv(GL.GL_LINE_WIDTH, warray, 0);
		oldLineWidth = warray[0];
		
		gl.glLineWidth(5.0f);
	}

	@Override
	public void Unapply(GraphicsPipeline pipe) {
		super.Unapply(pipe);
		
		setColor(1.0f, 1.0f, 1.0f);
		// Restores the width saved by the matching Apply; calling Unapply without Apply restores
		// the field's initial 1.0.
		gl.glLineWidth(oldLineWidth);		
	
		if (boundShader != null)
			boundShader.Unbind(pipe);
	}
	
	public void DrawColor(JoglVectord3 col) {
		setColor(col);	
	}
	
	public void DrawMagnetLine(double totalDist, 
								Vector<JoglVectord3> colors) 
	{
		// line shader bind
		if (shad != null)
		{
			shad.Bind(pipe);
			boundShader = shad;
		}
		
		if (boundShader != null) {
			// Four colours at most: numCohorts is the smaller of 4 and the list size, so two
			// colours upload only "cohorts1" and "cohorts2".
			int colorNum = Math.min(4, colors.size());

			boundShader.Bind(pipe);
			boundShader.SetUniform(pipe, "below", 1.0f);
			// totalDist is narrowed from double to float for the uniform.
			boundShader.SetUniform(pipe, "lineLength", (float)totalDist);
			boundShader.SetUniform(pipe, "numCohorts", colorNum);
			for (int i=0; i<colorNum; i++)
			{
				boundShader.SetUniform(pipe, "cohorts"+(i+1), colors.get(i));
			}
		}

		// colour setting
		setColor(colors.get(0));

	}

	public void DrawMagnetLineMasked(double totalDist, 
										Vector<JoglVectord3> colors) 
	{
		// line shader bind
		if (shad != null)
		{
			shad.Bind(pipe);
			boundShader = shad;
		}
		
		// boundShader may still hold the shader from an earlier call when shad is null. An empty
		// colour list fails on the colour lookup after this block.
		if (boundShader != null) {
			int colorNum = Math.min(4, colors.size());

			boundShader.Bind(pipe);
			// 0.65 against 1.0 in DrawMagnetLine is the only difference between the two draw
			// calls.
			boundShader.SetUniform(pipe, "below", 0.65f);
			boundShader.SetUniform(pipe, "lineLength", (float)totalDist);
			boundShader.SetUniform(pipe, "numCohorts", colorNum);
			for (int i=0; i<colorNum; i++)
			{
				boundShader.SetUniform(pipe, "cohorts"+(i+1), colors.get(i));
			}
		}

		// colour setting
		setColor(colors.get(0));

	}

	private void InitShaders(GraphicsPipeline pipe) {
		if (JoglGraphicsSettings.SupportsShaderObjects(pipe)) {
			if (shad == null) {
				if (JoglResourceManager.HasResource("MagnetLineShader2")) {
					shad = (JoglShader) JoglResourceManager
							.GetResource("MagnetLineShader2");
				} else {
					shad = new JoglShader(
							"/org/ralvovik/processprofiler3d/compviz/jogl/resources",
							"magnetLineShader2VS", "magnetLineShader2FS");
					shad.Create(pipe);

		    		JoglResourceManager.AddResource("MagnetLineShader2", shad);
				}
			}
			if (shadMask == null) {
				// This is the same key and the same shader sources as in MaterialMagnetLine, so
				// both materials share one program object.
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
		// Set even without shader support, so Apply never attempts initialisation again.
		bInitialized = true;
	}

	
}
