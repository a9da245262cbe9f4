attribute vec3 GeometricCoord;
attribute float LifeTime;
attribute vec3 ParticleColor;
attribute float ParticleSize;
varying float vLifeTime;
varying vec3 vColor;

void main() {
    vLifeTime = LifeTime;
    vColor = ParticleColor;
    gl_PointSize = ParticleSize;
    gl_Position = vec4(GeometricCoord.xy, 0.0, 1.0);
}
