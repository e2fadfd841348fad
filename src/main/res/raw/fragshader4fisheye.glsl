precision mediump float;
uniform sampler2D u_Texture0;
uniform sampler2D u_Texture1;
uniform sampler2D u_Texture2;
uniform sampler2D u_Texture3;
uniform int modetype;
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
    if (d == d0) {
        gl_FragColor = texture2D(u_Texture0, v_TexCoordinate0);
    } else if (d == d1) {
        gl_FragColor = texture2D(u_Texture1, v_TexCoordinate1);
    } else if (d == d2) {
        gl_FragColor = texture2D(u_Texture2, v_TexCoordinate2);
    } else {
        gl_FragColor = texture2D(u_Texture3, v_TexCoordinate3);
    }
}
