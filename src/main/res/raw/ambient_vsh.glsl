attribute vec3 GeometricCoord;
attribute vec2 TextureCoord;
attribute vec3 Ambient;
uniform mat4 Modelview;
uniform mat4 Projection;
uniform vec2 OffsetUV;
varying vec2 vTexCoord;
varying vec3 vAmbient;

void main() {
    vTexCoord = TextureCoord + OffsetUV;
    vAmbient = Ambient;
    gl_Position = Projection * Modelview * vec4(GeometricCoord, 1.0);
}
