#version 120
attribute vec3 inPosition;
attribute vec2 inTexCoord;
attribute vec3 inNormal;
varying vec2 uv;
varying float light;
void main() {
	uv = inTexCoord;
	light = 0.3 + 0.7 * abs(normalize(gl_NormalMatrix * inNormal).z);
	gl_Position = gl_ModelViewProjectionMatrix * vec4(inPosition, 1.0);
}
