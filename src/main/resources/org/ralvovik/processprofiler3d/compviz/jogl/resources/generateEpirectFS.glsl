#version 120
// Equirectangular image of a cube map: x is longitude (-pi..pi), y latitude (-pi/2..pi/2).
uniform samplerCube cube;
varying vec2 ndc;
void main() {
	float lon = ndc.x * 3.14159265, lat = ndc.y * 1.57079633;
	gl_FragColor = textureCube(cube, vec3(sin(lon) * cos(lat), sin(lat), -cos(lon) * cos(lat)));
}
