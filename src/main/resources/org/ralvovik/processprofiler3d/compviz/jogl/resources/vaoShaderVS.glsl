#version 120
attribute vec3 inPosition;
attribute vec2 inTexCoord;
varying vec2 uv;
varying vec4 color;
void main() {
	uv = inTexCoord;
	color = gl_Color;
	gl_Position = gl_ModelViewProjectionMatrix * vec4(inPosition, 1.0);
}
