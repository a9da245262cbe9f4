attribute vec3 GeometricCoord;
attribute vec2 TextureCoord;
attribute vec3 Position;
attribute float LifeTime;
uniform mat4 Projection;
varying vec2 vTexCoord;
varying float vLifeTime;

void main() {
    vTexCoord = TextureCoord;
    vLifeTime = LifeTime;
    gl_Position = Projection * vec4(Position + GeometricCoord, 1.0);
}
