#version 120
attribute vec3 inPosition;
varying vec4 color;
varying vec2 viewPos;
void main() {
	color = gl_Color;
	viewPos = inPosition.xy;
	gl_Position = gl_ModelViewProjectionMatrix * vec4(inPosition, 1.0);
}
