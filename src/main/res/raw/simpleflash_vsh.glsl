attribute vec3 GeometricCoord;
attribute vec2 TextureCoord;
uniform vec4 Position;
uniform float Invert;
uniform vec2 OffsetUV;
varying vec2 vTexCoord;

void main() {
    vTexCoord = TextureCoord + OffsetUV;
    gl_Position = vec4((GeometricCoord.x + Position.x) * Invert, GeometricCoord.y + Position.y, 0.0, 1.0);
}
