attribute vec3 GeometricCoord;
attribute vec2 TextureCoord;
uniform mat4 Modelview;
uniform mat4 Projection;
uniform vec2 OffsetUV;
varying vec2 vTexCoord;

void main() {
    vTexCoord = TextureCoord + OffsetUV;
    gl_Position = Projection * Modelview * vec4(GeometricCoord, 1.0);
}
