// Stand-in for the 3D engine's render pipeline: the per-frame drawing context (GL, camera, scene,
// render target, transform stack) with a stack of material pipeline states.
package org.ralvovik.visualisation3d;

import java.util.ArrayDeque;

import com.jogamp.opengl.GL2;

import org.ralvovik.visualisation3d.graphicsdatastructures.JoglCamera;
import org.ralvovik.visualisation3d.graphicsdatastructures.JoglRenderTarget;
import org.ralvovik.visualisation3d.materials.JoglMaterial;
import org.ralvovik.visualisation3d.scenemanagement.JoglScene;
import org.ralvovik.visualisation3d.settings.JoglGraphicsSettings;

public class GraphicsPipeline {
	public GL2 gl;
	public JoglCamera cam;
	public JoglScene scene;
	public JoglRenderTarget target;
	public JoglMatrixStack transform;
	/** Current state; materials change it through their setters, Pop restores it. */
	public final PipelineState state;
	private final ArrayDeque<PipelineState> saved;
	private final JoglGraphicsSettings settings;

	public GraphicsPipeline(GL2 gl, JoglCamera cam, JoglScene scene, JoglRenderTarget target, JoglGraphicsSettings settings) {
		this.gl = gl;
		this.cam = cam;
		this.scene = scene;
		this.target = target;
		this.settings = settings;
		transform = new JoglMatrixStack(gl);
		state = new PipelineState();
		saved = new ArrayDeque<PipelineState>();
		state.Apply(gl);
	}

	/** Shallow copy: shares GL, state, state stack and transform; cam and target may be swapped. */
	public GraphicsPipeline(GraphicsPipeline o) {
		gl = o.gl;
		cam = o.cam;
		scene = o.scene;
		target = o.target;
		transform = o.transform;
		state = o.state;
		saved = o.saved;
		settings = o.settings;
	}

	public void PushPipelineState(JoglMaterial m) {
		saved.push(new PipelineState(state));
		m.Apply(this);
	}

	public void PopPipelineState(JoglMaterial m) {
		m.Unapply(this);
		state.Set(saved.pop());
		state.Apply(gl);
	}

	public JoglGraphicsSettings getGraphicsSettings() { return settings; }
}
