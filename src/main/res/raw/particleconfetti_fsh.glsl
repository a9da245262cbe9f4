precision mediump float;
uniform sampler2D Sampler;
varying vec2 vTexCoord;
varying float vLifeTime;

void main() {
    vec4 c = texture2D(Sampler, vTexCoord);
    gl_FragColor = vec4(c.rgb, c.a * clamp(vLifeTime, 0.0, 1.0));
}
