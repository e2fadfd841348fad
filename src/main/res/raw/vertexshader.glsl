uniform mat4 u_MVPMatrix;
uniform float u_Scale;
uniform float u_Offset;
attribute vec4 a_Position;
attribute vec2 a_TexCoordinate;
varying vec2 v_TexCoordinate;

void main() {
    v_TexCoordinate = vec2(a_TexCoordinate.x + u_Offset, a_TexCoordinate.y);
    gl_Position = u_MVPMatrix * vec4(a_Position.xyz * u_Scale, 1.0);
}
