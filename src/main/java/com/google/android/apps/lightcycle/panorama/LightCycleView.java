package com.google.android.apps.lightcycle.panorama;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The capture screen's GL view; RenderedGui asks it how many photos the panorama holds so far.
 */
public class LightCycleView extends GLSurfaceView {
    /**
     * Starts at 0; only subclasses or this package change it.
     */
    protected int totalPhotos;

    public LightCycleView(Context context) {
        super(context);
    }

    public int getTotalPhotos() {
        return totalPhotos;
    }
}
