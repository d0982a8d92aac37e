// Stand-in for the 3D engine's GL data structures: a GLSL program linked from a vertex and a fragment
// shader read from the class path (dir/name.glsl). Generic attributes get fixed locations, as meshes
// feed them: 0 inPosition, 1 inColor or inTexCoord, 2 inPosition2 or inNormal. Uniforms are set by
// name on the bound program. A shader that fails to build reports why and binds program 0.
package org.ralvovik.visualisation3d.gldatastructures;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GL2ES2;

import org.ralvovik.visualisation3d.GraphicsPipeline;
import org.ralvovik.visualisation3d.maths.JoglVectord3;

public class JoglShader {
	private static final String[][] ATTRIBS = { { "inPosition" }, { "inColor", "inTexCoord" }, { "inPosition2", "inNormal" } };
	private final String dir, vsName, fsName;
	private int program;

	public JoglShader(String dir, String vsName, String fsName) {
		this.dir = dir;
		this.vsName = vsName;
		this.fsName = fsName;
	}

	public void Create(GraphicsPipeline pipe) {
		GL2 gl = pipe.gl;
		int p = gl.glCreateProgram();
		boolean vs = Attach(gl, p, GL2ES2.GL_VERTEX_SHADER, vsName);
		if (!(Attach(gl, p, GL2ES2.GL_FRAGMENT_SHADER, fsName) && vs))
			return;
		for (int i = 0; i < ATTRIBS.length; i++)
			for (String a : ATTRIBS[i])
				gl.glBindAttribLocation(p, i, a);
		gl.glLinkProgram(p);
		if (Check(gl, p, true, vsName + "/" + fsName))
			program = p;
	}

	private boolean Attach(GL2 gl, int p, int type, String name) {
		String src;
		try {
			InputStream in = JoglShader.class.getResourceAsStream(dir + "/" + name + ".glsl");
			src = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			in.close();
		} catch (Exception e) {
			System.err.println("Shader source " + dir + "/" + name + ".glsl not readable: " + e);
			return false;
		}
		int s = gl.glCreateShader(type);
		gl.glShaderSource(s, 1, new String[] { src }, null);
		gl.glCompileShader(s);
		gl.glAttachShader(p, s);
		return Check(gl, s, false, name);
	}

	private static boolean Check(GL2 gl, int id, boolean program, String name) {
		int[] ok = new int[1];
		if (program)
			gl.glGetProgramiv(id, GL2ES2.GL_LINK_STATUS, ok, 0);
		else
			gl.glGetShaderiv(id, GL2ES2.GL_COMPILE_STATUS, ok, 0);
		if (ok[0] != 0)
			return true;
		byte[] log = new byte[4096];
		int[] len = new int[1];
		if (program)
			gl.glGetProgramInfoLog(id, log.length, len, 0, log, 0);
		else
			gl.glGetShaderInfoLog(id, log.length, len, 0, log, 0);
		System.err.println("Shader " + name + " failed: " + new String(log, 0, len[0], StandardCharsets.UTF_8));
		return false;
	}

	public void Bind(GraphicsPipeline pipe) { pipe.gl.glUseProgram(program); }
	public void Unbind(GraphicsPipeline pipe) { pipe.gl.glUseProgram(0); }

	private int Location(GraphicsPipeline pipe, String name) { return pipe.gl.glGetUniformLocation(program, name); }

	public void SetUniform(GraphicsPipeline pipe, String name, JoglVectord3 v) {
		pipe.gl.glUniform3f(Location(pipe, name), (float) v.getX(), (float) v.getY(), (float) v.getZ());
	}
	public void SetUniform(GraphicsPipeline pipe, String name, float v) { pipe.gl.glUniform1f(Location(pipe, name), v); }
	public void SetUniform(GraphicsPipeline pipe, String name, int v) { pipe.gl.glUniform1i(Location(pipe, name), v); }
}
