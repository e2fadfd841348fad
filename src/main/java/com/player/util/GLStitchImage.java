/*
 * Builds a 2:1 panorama from two fisheye bitmaps. Each source gets an Image for a 183-degree
 * circle centred in its frame with radius half the height, and is passed to
 * convertFisheyeToPanoByRotation with yaw 180 and pitch -90 or yaw 0 and pitch 90. The two results
 * are matched to the smaller width, read into pixel arrays and recycled, then combined column by
 * column with a linear blend at each seam.
 */
package com.player.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;

import com.player.data.panoramas.Image;

public class GLStitchImage {
	
    /**
     * Two fisheye images are projected to equirectangular form, pitched to face the middle (the
     * first) and the edges (the second), and blended into one 2:1 panorama.
     */
    public Bitmap stitchPanoImage(Bitmap srcBitmap0, Bitmap srcBitmap1){
    	long start = System.currentTimeMillis();
        Image imageA;
    	GLProjectiveImage projective = new GLProjectiveImage();
    	Bitmap bitmap0 = null;
    	Bitmap bitmap1 = null;
		imageA = new Image();
		imageA.width = srcBitmap0.getWidth();
		imageA.height = srcBitmap0.getHeight();
		imageA.degree = 183;
		imageA.centerx = imageA.width/2;
		imageA.centery = imageA.height/2;
		imageA.dr = imageA.height/2;
		
		imageA.yaw = 180;
		imageA.pitch = -90;
		imageA.roll = 0;
		bitmap0 = projective.convertFisheyeToPanoByRotation(srcBitmap0, imageA);
		
		imageA = new Image();
		imageA.width = srcBitmap1.getWidth();
		imageA.height = srcBitmap1.getHeight();
		imageA.degree = 183;
		imageA.centerx = imageA.width/2;
		imageA.centery = imageA.height/2;
		imageA.dr = imageA.height/2;
		
		imageA.yaw = 0;
		imageA.pitch = 90;
		imageA.roll = 0;
		bitmap1 = projective.convertFisheyeToPanoByRotation(srcBitmap1, imageA);
		
		// Scaling the larger result down lets both arrays share the row stride bW used in the
		// indexing below.
		if (bitmap0.getWidth() < bitmap1.getWidth()) {
			bitmap1 = resizeBitmap(bitmap1, bitmap0.getWidth(), bitmap0.getHeight());
		} else if (bitmap0.getWidth() > bitmap1.getWidth()) {
			bitmap0 = resizeBitmap(bitmap0, bitmap1.getWidth(), bitmap1.getHeight());
		}
        
		int bW = bitmap0.getWidth();
		int bH = bW / 2;
		int []pixels1 = new int[bitmap0.getWidth() * bitmap0.getHeight()];
		bitmap0.getPixels(pixels1, 0, bitmap0.getWidth(), 0, 0, bitmap0.getWidth(), bitmap0.getHeight());
		bitmap0.recycle();
		
		int []pixels2 = new int[bitmap1.getWidth() * bitmap1.getHeight()];
		bitmap1.getPixels(pixels2, 0, bitmap1.getWidth(), 0, 0, bitmap1.getWidth(), bitmap1.getHeight());
		bitmap1.recycle();

		int []newPixel = new int[bW * bH];

		// bH spans 180 degrees, so this is 1.5 degrees of columns on each side of a seam. For
		// bW=4000 and bH=2000, overlap is (int)(3000/180)=16.
		int overlap = (int) ((3 / 2.f * bH) / 180.f);
		
		for (int i = 0; i < bW; i++) {
			for (int j = 0; j < bH; j++) {
				// With bW=4000 and overlap 16, columns 1017..2983 copy the first image, 984..1016
				// and 2984..3016 blend, and the rest copy the second.
				if (i > (bW  * 1 / 4 + overlap)&& i < (bW  * 3 / 4 - overlap)) {
					newPixel[j * bW + i] = pixels1[j * bW + i];
				} else if (i >= (bW  * 1 / 4 - overlap) && i <= (bW * 3 / 4 + overlap)) {
					int index = i - (bW  * 1 / 4 - overlap);

					if (i > (bW / 2)) {
						index = i - (bW * 3 / 4 - overlap);
					}

					// The blend spans 2*overlap columns. Right of centre p is flipped so it is 1
					// on the middle side of both seams, e.g. i=1000 gives 16/32=0.5.
					float p = index * 1.f / (overlap * 2);

					if (i > (bW / 2)) {
						p = 1 - p;
					}

					int red = (int) blend(Color.red(pixels2[j * bW + i]),
							Color.red(pixels1[j * bW + i]), p);
					int green = (int) blend(Color.green(pixels2[j * bW + i]),
							Color.green(pixels1[j * bW + i]), p);
					int blue = (int) blend(Color.blue(pixels2[j * bW + i]),
							Color.blue(pixels1[j * bW + i]), p);
					newPixel[j * bW + i] = Color.rgb(red, green, blue);

				} else {
					newPixel[j * bW + i] = pixels2[j * bW + i];
				}
			}
		}
		
        // RGB_565 drops alpha and keeps 5, 6 and 5 bits per channel, so blended colours are
        // quantized.
        Bitmap panobitmap = Bitmap.createBitmap(bW, bH, Bitmap.Config.RGB_565);
        panobitmap.setPixels(newPixel, 0, bW, 0, 0, bW, bH);
        long end =  System.currentTimeMillis();
        Log.e("convertPanoUIImageByRotaion","end-start="+(end-start));
        return panobitmap;
    }
	/**
	 * A plain linear mix, where p=0 returns src (the second image) and p=1 returns dst (the
	 * first).
	 */
	private float blend(int src, int dst, float p) {
		return src * (1 - p) + dst * p;
	}

	private Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
		// resizeBitmap recycles its input, which the resized copy replaces.
		Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(newBitmap);
		canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), 
				new Rect(0, 0, width, height), null);
		bitmap.recycle();
		return newBitmap;
	}
	
}
