// Stand-in for the LightCycle panorama library's Constants (outside code, not served by any
// registry): only the colour that the capture GUI reads.
package com.google.android.apps.lightcycle;

public final class Constants {
    /** Opaque white as red, green, blue, alpha in 0..1. */
    public static final float[] WHITE = {1.0f, 1.0f, 1.0f, 1.0f};

    private Constants() {
    }
}
