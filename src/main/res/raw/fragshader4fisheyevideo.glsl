#extension GL_OES_EGL_image_external : require
precision mediump float;
uniform samplerExternalOES u_Texture0;
varying vec2 v_TexCoordinate0;
varying vec2 v_TexCoordinate1;
varying vec2 v_TexCoordinate2;
varying vec2 v_TexCoordinate3;

void main() {
    float d0 = distance(v_TexCoordinate0, vec2(0.5));
    float d1 = distance(v_TexCoordinate1, vec2(0.5));
    float d2 = distance(v_TexCoordinate2, vec2(0.5));
    float d3 = distance(v_TexCoordinate3, vec2(0.5));
    float d = min(min(d0, d1), min(d2, d3));
    vec2 uv = d == d0 ? v_TexCoordinate0 : d == d1 ? v_TexCoordinate1 : d == d2 ? v_TexCoordinate2 : v_TexCoordinate3;
    gl_FragColor = texture2D(u_Texture0, uv);
}
