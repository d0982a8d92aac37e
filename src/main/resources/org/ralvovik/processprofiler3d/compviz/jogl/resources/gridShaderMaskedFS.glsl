#version 120
// The net mask (rendered to screen size) covers the grid where its red channel is set.
uniform sampler2D mask;
varying vec4 color;
varying vec4 clip;
void main() {
	float m = texture2D(mask, clip.xy / clip.w * 0.5 + 0.5).r;
	gl_FragColor = vec4(color.rgb, color.a * (1.0 - m));
}
