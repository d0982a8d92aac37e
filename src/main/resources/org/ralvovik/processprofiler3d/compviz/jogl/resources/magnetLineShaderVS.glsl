#version 120
attribute vec3 inPosition;
attribute vec2 inTexCoord;
varying vec2 uv;
varying vec4 clip;
void main() {
	uv = inTexCoord;
	clip = gl_ModelViewProjectionMatrix * vec4(inPosition, 1.0);
	gl_Position = clip;
}
