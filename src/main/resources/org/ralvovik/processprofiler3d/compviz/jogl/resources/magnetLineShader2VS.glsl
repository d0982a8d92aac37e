#version 120
attribute vec3 inPosition;
attribute vec2 inTexCoord;
varying vec2 uv;
void main() {
	uv = inTexCoord;
	gl_Position = gl_ModelViewProjectionMatrix * vec4(inPosition, 1.0);
}
