#version 120
attribute vec3 inPosition;
varying vec2 ndc;
void main() {
	ndc = inPosition.xy;
	gl_Position = vec4(inPosition.xy, 0.0, 1.0);
}
