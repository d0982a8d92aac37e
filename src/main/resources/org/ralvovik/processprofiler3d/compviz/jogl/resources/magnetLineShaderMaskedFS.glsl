#version 120
// Where the net mask (red channel) covers the line, it is darkened by the factor below.
uniform sampler2D mask;
varying vec4 clip;
uniform float below;
uniform float lineLength;
uniform int numCohorts;
uniform vec3 cohorts1;
uniform vec3 cohorts2;
uniform vec3 cohorts3;
uniform vec3 cohorts4;
varying vec2 uv;
// Dashes 10 units long along the line (u runs 0..1 over its length), one colour per cohort in turn.
vec3 cohortColor() {
	int i = int(mod(floor(uv.x * lineLength / 10.0), max(float(numCohorts), 1.0)));
	return i == 0 ? cohorts1 : i == 1 ? cohorts2 : i == 2 ? cohorts3 : cohorts4;
}
void main() {
	float m = texture2D(mask, clip.xy / clip.w * 0.5 + 0.5).r;
	gl_FragColor = vec4(cohortColor() * mix(1.0, below, m), 1.0);
}
