#version 120
varying vec4 color;
void main() {
	// diagonal stripes on screen, 4 pixels wide
	float dark = step(4.0, mod(gl_FragCoord.x + gl_FragCoord.y, 8.0));
	gl_FragColor = vec4(color.rgb * (1.0 - 0.4 * dark), color.a);
}
