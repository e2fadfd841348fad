// Stand-in for the LightCycle panorama library's OpenGLException (outside code, not served by any
// registry): the checked error a sprite's draw reports.
package com.google.android.apps.lightcycle.opengl;

public class OpenGLException extends Exception {
    public OpenGLException(String message) {
        super(message);
    }
}
