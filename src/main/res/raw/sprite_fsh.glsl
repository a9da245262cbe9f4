precision mediump float;
uniform sampler2D Sampler;
uniform float Alpha;
varying vec2 vTexCoord;

void main() {
    vec4 c = texture2D(Sampler, vTexCoord);
    gl_FragColor = vec4(c.rgb, c.a * Alpha);
}
