precision mediump float;
uniform sampler2D Sampler;
varying vec2 vTexCoord;

void main() {
    vec4 c = texture2D(Sampler, vTexCoord);
    gl_FragColor = vec4(c.r, c.g * 0.3, c.b * 0.3, c.a);
}
