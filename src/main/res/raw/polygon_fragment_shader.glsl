precision mediump float;
uniform vec4 vColor;
uniform float fOpacity;

void main() {
    gl_FragColor = vec4(vColor.rgb * vColor.a, vColor.a) * fOpacity;
}
