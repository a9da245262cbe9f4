precision mediump float;
uniform sampler2D Sampler;
varying float vLifeTime;
varying vec3 vColor;

void main() {
    vec4 c = texture2D(Sampler, gl_PointCoord);
    gl_FragColor = vec4(c.rgb * vColor, c.a * clamp(vLifeTime, 0.0, 1.0));
}
