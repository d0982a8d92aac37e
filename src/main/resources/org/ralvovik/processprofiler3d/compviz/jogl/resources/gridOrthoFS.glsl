#version 120
// A view-space quad; lines 1 unit wide every 20 units on the world x/z plane seen through it.
uniform vec3 camPos;
uniform vec3 camRight;
uniform vec3 camUp;
varying vec4 color;
varying vec2 viewPos;
void main() {
	vec3 p = camPos + camRight * viewPos.x + camUp * viewPos.y;
	vec2 d = abs(fract(p.xz / 20.0 + 0.5) - 0.5) * 20.0;
	if (min(d.x, d.y) > 0.5)
		discard;
	gl_FragColor = color;
}
