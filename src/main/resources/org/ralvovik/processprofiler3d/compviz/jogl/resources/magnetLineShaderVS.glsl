#version 120
// Each vertex lies between its flat (inPosition) and raised (inPosition2) place by blendFactor.
attribute vec3 inPosition;
attribute vec2 inTexCoord;
attribute vec3 inPosition2;
uniform float blendFactor;
varying vec2 uv;
varying vec4 clip;
void main() {
	uv = inTexCoord;
	clip = gl_ModelViewProjectionMatrix * vec4(mix(inPosition, inPosition2, blendFactor), 1.0);
	gl_Position = clip;
}
