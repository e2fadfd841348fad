#extension GL_OES_EGL_image_external : require
precision mediump float;
uniform samplerExternalOES u_Texture;
uniform int modetype;
uniform float isright;
uniform float v_masksize;
varying vec2 v_TexCoordinateA;
varying vec2 v_TexCoordinateB;

void main() {
    bool useA = modetype == 3 ? isright < 0.5
        : v_TexCoordinateA.x >= 0.0 && v_TexCoordinateA.x < 0.5 && v_TexCoordinateA.y >= 0.0 && v_TexCoordinateA.y <= 1.0;
    gl_FragColor = texture2D(u_Texture, useA ? v_TexCoordinateA : v_TexCoordinateB);
}
