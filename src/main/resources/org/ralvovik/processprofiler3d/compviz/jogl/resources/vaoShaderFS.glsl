#version 120
uniform sampler2D tex;
varying vec2 uv;
varying vec4 color;
void main() {
	gl_FragColor = vec4(color.rgb, color.a * texture2D(tex, uv).a);
}
