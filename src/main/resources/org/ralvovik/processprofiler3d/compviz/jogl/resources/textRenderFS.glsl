#version 120
uniform sampler2D tex;
uniform vec3 textColor;
varying vec2 uv;
varying vec4 color;
void main() {
	gl_FragColor = vec4(textColor, color.a * texture2D(tex, uv).a);
}
