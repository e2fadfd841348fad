#extension GL_OES_EGL_image_external : require
precision mediump float;
uniform samplerExternalOES u_Texture;
uniform int modetype;
uniform int isright;
varying vec2 v_TexCoordinateA;
varying vec2 v_TexCoordinateB;

void main() {
    gl_FragColor = texture2D(u_Texture, isright == 1 ? v_TexCoordinateB : v_TexCoordinateA);
}
