precision mediump float;
uniform sampler2D Sampler;
uniform vec3 TextColor;
uniform float Alpha;
varying vec2 vTexCoord;

void main() {
    gl_FragColor = vec4(TextColor, texture2D(Sampler, vTexCoord).a * Alpha);
}
