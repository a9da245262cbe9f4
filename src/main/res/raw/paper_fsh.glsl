precision mediump float;
uniform sampler2D Sampler;
varying vec2 vTexCoord;

void main() {
    vec4 c = texture2D(Sampler, vTexCoord);
    gl_FragColor = c;
}
