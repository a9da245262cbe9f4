precision mediump float;
uniform sampler2D Sampler;
varying vec2 vTexCoord;

void main() {
    vec4 c = texture2D(Sampler, vTexCoord);
    gl_FragColor = vec4(min(c.rgb * 1.8, 1.0), c.a);
}
