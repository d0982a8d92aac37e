#version 120
uniform sampler2D tex;
varying vec2 uv;
varying float light;
void main() {
	vec4 c = texture2D(tex, uv);
	gl_FragColor = vec4(c.rgb * light, c.a);
}
