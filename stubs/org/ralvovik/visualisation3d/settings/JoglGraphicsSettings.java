// Stand-in for the 3D engine's settings: per-user rendering preferences kept with java.util.prefs.
package org.ralvovik.visualisation3d.settings;

import java.util.prefs.Preferences;

import org.ralvovik.visualisation3d.GraphicsPipeline;

public class JoglGraphicsSettings {
	private static final Preferences prefs = Preferences.userNodeForPackage(JoglGraphicsSettings.class);
	public boolean bHQGeometry = prefs.getBoolean("hqGeometry", true);
	public boolean bHQShaders = prefs.getBoolean("hqShaders", true);
	private int multiSamples = prefs.getInt("multiSamples", 4);
	private int anisoSamples = prefs.getInt("anisoSamples", 4);

	public int GetAntiAliasingSamples() { return multiSamples; }
	public int GetAnisotropicSamples() { return anisoSamples; }
	public void setMultiSamples(int n) { multiSamples = n; }
	public void setAnisoSamples(int n) { anisoSamples = n; }

	public void SavePreferences() {
		prefs.putBoolean("hqGeometry", bHQGeometry);
		prefs.putBoolean("hqShaders", bHQShaders);
		prefs.putInt("multiSamples", multiSamples);
		prefs.putInt("anisoSamples", anisoSamples);
	}

	/** Whether GLSL programs can be used on the pipeline's context. */
	public static boolean SupportsShaderObjects(GraphicsPipeline pipe) { return pipe.gl.hasGLSL(); }
}
