precision mediump float;
uniform sampler2D sTexture;
uniform float fOpacity;
varying vec2 vTexCoord;

void main() {
    gl_FragColor = texture2D(sTexture, vTexCoord) * fOpacity;
}
