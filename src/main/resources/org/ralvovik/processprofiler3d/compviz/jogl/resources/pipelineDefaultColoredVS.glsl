#version 120
attribute vec3 inPosition;
attribute vec4 inColor;
varying vec4 color;
void main() {
	color = inColor;
	gl_Position = gl_ModelViewProjectionMatrix * vec4(inPosition, 1.0);
}
