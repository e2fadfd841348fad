/*
 * Captures the current framebuffer into a Bitmap when run from PanoRenderer's event queue on the
 * GL thread, flipping rows top to bottom, then passes the bitmap to the callback on that same
 * thread.
 */
package com.player.math;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import com.player.util.IScreenShot;

import java.nio.ByteBuffer;

class ScreenShotJob implements EventTask {
    final PanoRenderer renderer;
    private final IScreenShot shot;

    ScreenShotJob(PanoRenderer renderer, IScreenShot shot) {
        this.renderer = renderer;
        this.shot = shot;
    }

    @Override
    public void run() {
        long start =System.currentTimeMillis();

        // Four bytes per RGBA pixel, sized from the renderer's width and height as last set.
        ByteBuffer pixels = ByteBuffer.allocate(renderer.width*renderer.height*4);
        GLES20.glReadPixels(0, 0, renderer.width, renderer.height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        long end = System.currentTimeMillis();
        Log.e("shot","end-start= "+(end-start)+" ms");
        Bitmap bitmap = Bitmap.createBitmap(renderer.width, renderer.height, Bitmap.Config.ARGB_8888); 
        byte data[] = pixels.array();
        int w = renderer.width*4;
        byte[] tmp = new byte[w];
        // OpenGL rows start at the bottom; flip them for the bitmap
        for(int i =0 ;i<=(renderer.height-1)/2;i++){
        	  // Swaps row i with its mirror, using tmp as scratch: height 4 swaps rows 0 and 3,
        	  // then 1 and 2; height 5 stops at i 2, the middle row, which swaps with itself.
        	  int pos1 = i*w;
        	  int pos2 = (renderer.height-1-i)*w;
        	  System.arraycopy(data, pos1, tmp, 0, w);
        	  System.arraycopy(data, pos2, data, pos1, w);
        	  System.arraycopy(tmp, 0, data, pos2, w);
        }
        bitmap.copyPixelsFromBuffer(pixels); 
        Log.e("shot","switch pixels");
        shot.onGetScreenShot(bitmap);
    }
}
