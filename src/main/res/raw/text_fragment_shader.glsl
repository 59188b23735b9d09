precision mediump float;
uniform sampler2D sTexture;
uniform vec4 vColor;
uniform float fOpacity;
varying vec2 vTexCoord;

void main() {
    float coverage = texture2D(sTexture, vTexCoord).a;
    gl_FragColor = vec4(vColor.rgb * vColor.a, vColor.a) * coverage * fOpacity;
}
