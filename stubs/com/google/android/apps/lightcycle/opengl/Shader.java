// Stand-in for the LightCycle panorama library's Shader (outside code, not served by any registry).
// The GL program it wraps is not rebuilt: the capture GUI only hands it on to its sprites.
package com.google.android.apps.lightcycle.opengl;

public class Shader {
}
