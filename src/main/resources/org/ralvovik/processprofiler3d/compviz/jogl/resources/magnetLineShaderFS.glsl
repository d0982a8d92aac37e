#version 120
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
	gl_FragColor = vec4(cohortColor() * below, 1.0);
}
