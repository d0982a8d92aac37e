#version 120
attribute vec3 inPosition;
varying vec4 color;
varying vec4 clip;
void main() {
	color = gl_Color;
	clip = gl_ModelViewProjectionMatrix * vec4(inPosition, 1.0);
	gl_Position = clip;
}
