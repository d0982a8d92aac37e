package org.ralvovik.processprofiler3d.compviz.jogl.scene;

import java.util.Vector;

import com.jogamp.opengl.GL2;

import org.ralvovik.processprofiler3d.compviz.jogl.interactions.replay.TokenParticle;
import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.maths.JoglVectord3;

/**
 * Draws a subnet's token particles (in the subnet's frame) as small cubes at startPos + dir *
 * factor, in the colour of their cohort; particles whose factor is outside 0..1 are not under way.
 */
public class TokenDrawer {
	private static final double HALF = 2.5;
	private final JSOCohortColorManager cman;

	public TokenDrawer(JSOCohortColorManager cman) {
		this.cman = cman;
	}

	public void DrawParticles2(GraphicsPipeline pipe, JSOSubNet snet, Vector<TokenParticle> parts) {
		GL2 gl = pipe.gl;
		// All particles go in one glBegin/glEnd block, so no state change may come between them.
		gl.glBegin(GL2.GL_QUADS);
		for (TokenParticle tp : parts) {
			if (tp.factor < 0 || tp.factor > 1)
				continue;
			// With no manager, or a cohort index out of range, the particle is drawn white.
			JoglVectord3 c = cman != null && tp.cohort >= 0 && tp.cohort < JSOCohortColorManager.cohorts.size()
					? cman.getColorForCohort(JSOCohortColorManager.cohorts.get(tp.cohort).cohortName) : new JoglVectord3(1, 1, 1);
			gl.glColor3d(c.getX(), c.getY(), c.getZ());
			JSOPnEdgeVertex.AddBox(gl, JoglVectord3.Add(tp.startPos, JoglVectord3.Multiply(tp.dir, tp.factor)), HALF);
		}
		gl.glEnd();
		// Resets to white so later drawing is not tinted by the last cohort.
		gl.glColor4d(1, 1, 1, 1);
	}

	public void Dispose() {
	}
}
