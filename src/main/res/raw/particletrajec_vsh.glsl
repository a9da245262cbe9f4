attribute vec3 GeometricCoord;
attribute float LifeTime;
attribute vec3 ParticleColor;
attribute float ParticleSize;
uniform mat4 Modelview;
uniform mat4 Projection;
varying float vLifeTime;
varying vec3 vColor;

void main() {
    vLifeTime = LifeTime;
    vColor = ParticleColor;
    gl_PointSize = ParticleSize;
    gl_Position = Projection * Modelview * vec4(GeometricCoord, 1.0);
}
