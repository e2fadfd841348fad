/*
 * Resamples fisheye and panorama bitmaps by inverse mapping: for each output pixel it works out a
 * source coordinate, then reads a bilinearly interpolated colour from an int array copied out of
 * the source bitmap. The conversions cover lens-distortion correction, unrolling a fisheye circle
 * into a polar strip, cropping and masking the circle, rotating an equirectangular panorama, and
 * building 2:1 equirectangular panoramas from one or two fisheye images, with yaw/pitch/roll
 * correction and linear blending across the seams. Most conversions first store the image
 * description in imagedata and its pixels in fisheyePixels, and the sampleBilinear overloads then
 * read those fields, so they must be set before sampling starts. Several methods recycle their
 * input bitmap, and every result is created as RGB_565, so any alpha is dropped.
 */
package com.player.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;

import com.player.data.panoramas.Image;
import com.player.math.Matrix4;
import com.player.math.Vector3;
import com.player.math.VectorMath;

/**
 * Instances keep state between calls: a conversion leaves imagedata and disStruct assigned, and
 * some also leave fisheyePixels assigned, after they return.
 */
public class GLProjectiveImage {
	/**
	 * Rebuilt from the current Image by convertDistortBitmap, convertPanoFromFisheyeImage and
	 * stitchImage; stitchImage hands it to projectToFisheye for the lens-curve lookups.
	 */
	DistortiondataStruct disStruct;

	Context mContext;
	/**
	 * Source pixels as packed ARGB ints, row-major, one int per pixel, with the row stride taken
	 * from whichever Image the sampler is given. Several conversions set it back to null when they
	 * finish so the copy can be collected.
	 */
	int[] fisheyePixels;

	public GLProjectiveImage(Context context) {

		mContext = context;
	}

	public GLProjectiveImage() {

	}

	/**
	 * Image currently being sampled: its width and height give the row stride and the edge limits
	 * for the two-argument sampleBilinear, and the conversions read the centre, radius and field
	 * of view from it.
	 */
	Image imagedata;

	/*
	 * 在fisherPixel中按imagedata的尺寸做双线性插值取色
	 */
	private int sampleBilinear(float x, float y) {
		int x0, y0, x1, y1;
		float deltax, deltay;
		int p0, p1, p2, p3;
		int red, green, blue, alpha;
		int interR, interG, interB, interAlpha;
		int c0, c1, c2, c3, c;
		// The cast truncates, which equals the floor only for non-negative values, so callers keep
		// x in [0, width) and y in [0, height); the right and bottom neighbours fall back to the
		// same column or row at the edge.
		x0 = (int) x;
		y0 = (int) y;
		p0 = fisheyePixels[y0 * imagedata.width + x0];
		// At the right edge the neighbour column falls back to x0, so p1 repeats p0 there instead
		// of reading into the next row.
		x1 = x0 + 1 < imagedata.width ? x0 + 1 : x0;
		p1 = fisheyePixels[y0 * imagedata.width + x1];
		// At the bottom edge the neighbour row falls back to y0, so the read never passes the end
		// of fisheyePixels.
		y1 = y0 + 1 < imagedata.height ? y0 + 1 : y0;
		p2 = fisheyePixels[y1 * imagedata.width + x0];
		// 右下角的点只有在两个方向都不越界时才取，否则用左上角的点
		p3 = x0 + 1 < imagedata.width && y0 + 1 < imagedata.height
				? fisheyePixels[(y0 + 1) * imagedata.width + x0 + 1] : p0;
		deltax = x - x0;
		deltay = y - y0;
		// Weights are in units of 1/256, and the later >> 8 divides by 256. For x = 10.25 and y =
		// 20.5, deltax is 0.25 and deltay 0.5, giving c0 96, c1 32, c2 96 and c3 32, which sum to
		// 256. With other fractions the truncation can leave the sum a few units below 256, so a
		// channel can come out a few levels low.
		c0 = (int) ((1 - deltax) * (1 - deltay) * 256); // p0
		c1 = (int) (deltax * (1 - deltay) * 256); // p1
		c2 = (int) (deltay * (1 - deltax) * 256); // p2
		c3 = (int) (deltax * deltay * 256); // p3
		// Each channel is taken out with a shift and an 0xff mask, weighted, and shifted back
		// down; with the weights above, red 200 at p0 and 100 at the other three gives (200*96 +
		// 100*160) >> 8 = 137.
		red = (((0xff & (p0 >> 16)) * c0 + (0xff & (p1 >> 16)) * c1
				+ (0xff & (p2 >> 16)) * c2 + (0xff & (p3 >> 16)) * c3) >> 8);
		interR = red << 16;
		green = (((0xff & (p0 >> 8)) * c0 + (0xff & (p1 >> 8)) * c1
				+ (0xff & (p2 >> 8)) * c2 + (0xff & (p3 >> 8)) * c3) >> 8);
		interG = green << 8;
		blue = (((0xff & (p0)) * c0 + (0xff & (p1)) * c1 + (0xff & (p2)) * c2 + (0xff & (p3)) * c3) >> 8);
		interB = blue;
		// Alpha is blended the same way; the 0xff mask after >> 24 removes the sign extension that
		// the arithmetic shift brings in from the top bit.
		alpha = (((0xff & (p0 >> 24)) * c0 + (0xff & (p1 >> 24)) * c1
				+ (0xff & (p2 >> 24)) * c2 + (0xff & (p3 >> 24)) * c3) >> 8);
		interAlpha = alpha << 24;
		c = interAlpha | interR | interG | interB;
		return c;
	}

	/**
	 * Same interpolation as above, but it reads from the caller's pixel array and size, so one
	 * call can sample a second fisheye image without touching fisheyePixels.
	 */
	private int sampleBilinear(float x, float y, int[] fpixel, Image fImage) {
		int x0, y0, x1, y1;
		float deltax, deltay;
		int p0, p1, p2, p3;
		int red, green, blue, alpha;
		int interR, interG, interB, interAlpha;
		int c0, c1, c2, c3, c;
		// Same edge rules and weights as the first overload, but with fImage.width as the stride;
		// fpixel must hold at least fImage.width * fImage.height entries.
		x0 = (int) x;
		y0 = (int) y;
		p0 = fpixel[y0 * fImage.width + x0];
		x1 = x0 + 1 < fImage.width ? x0 + 1 : x0;
		p1 = fpixel[y0 * fImage.width + x1];
		y1 = y0 + 1 < fImage.height ? y0 + 1 : y0;
		p2 = fpixel[y1 * fImage.width + x0];
		// 右下角的点只有在两个方向都不越界时才取，否则用左上角的点
		p3 = x0 + 1 < fImage.width && y0 + 1 < fImage.height
				? fpixel[(y0 + 1) * fImage.width + x0 + 1] : p0;
		deltax = x - x0;
		deltay = y - y0;
		c0 = (int) ((1 - deltax) * (1 - deltay) * 256); // p0
		c1 = (int) (deltax * (1 - deltay) * 256); // p1
		c2 = (int) (deltay * (1 - deltax) * 256); // p2
		c3 = (int) (deltax * deltay * 256); // p3
		red = (((0xff & (p0 >> 16)) * c0 + (0xff & (p1 >> 16)) * c1
				+ (0xff & (p2 >> 16)) * c2 + (0xff & (p3 >> 16)) * c3) >> 8);
		interR = red << 16;
		green = (((0xff & (p0 >> 8)) * c0 + (0xff & (p1 >> 8)) * c1
				+ (0xff & (p2 >> 8)) * c2 + (0xff & (p3 >> 8)) * c3) >> 8);
		interG = green << 8;
		blue = (((0xff & (p0)) * c0 + (0xff & (p1)) * c1 + (0xff & (p2)) * c2 + (0xff & (p3)) * c3) >> 8);
		interB = blue;
		alpha = (((0xff & (p0 >> 24)) * c0 + (0xff & (p1 >> 24)) * c1
				+ (0xff & (p2 >> 24)) * c2 + (0xff & (p3 >> 24)) * c3) >> 8);
		interAlpha = alpha << 24;
		c = interAlpha | interR | interG | interB;
		return c;
	}

	/**
	 * Reads fisheyePixels but takes its row stride from fImage, so fImage.width must match the width
	 * fisheyePixels was filled with.
	 */
	private int sampleBilinear(float x, float y, Image fImage) {
		int x0, y0, x1, y1;
		float deltax, deltay;
		int p0, p1, p2, p3;
		int red, green, blue, alpha;
		int interR, interG, interB, interAlpha;
		int c0, c1, c2, c3, c;
		// Because the bounds come from fImage, convertFisheyeToPanoByRotation(Bitmap, String) and
		// stitchImage can sample fisheyePixels without assigning imagedata.
		x0 = (int) x;
		y0 = (int) y;
		p0 = fisheyePixels[y0 * fImage.width + x0];
		x1 = x0 + 1 < fImage.width ? x0 + 1 : x0;
		p1 = fisheyePixels[y0 * fImage.width + x1];
		y1 = y0 + 1 < fImage.height ? y0 + 1 : y0;
		p2 = fisheyePixels[y1 * fImage.width + x0];
		// 右下角的点只有在两个方向都不越界时才取，否则用左上角的点
		p3 = x0 + 1 < fImage.width && y0 + 1 < fImage.height
				? fisheyePixels[(y0 + 1) * fImage.width + x0 + 1] : p0;
		deltax = x - x0;
		deltay = y - y0;
		c0 = (int) ((1 - deltax) * (1 - deltay) * 256); // p0
		c1 = (int) (deltax * (1 - deltay) * 256); // p1
		c2 = (int) (deltay * (1 - deltax) * 256); // p2
		c3 = (int) (deltax * deltay * 256); // p3
		red = (((0xff & (p0 >> 16)) * c0 + (0xff & (p1 >> 16)) * c1
				+ (0xff & (p2 >> 16)) * c2 + (0xff & (p3 >> 16)) * c3) >> 8);
		interR = red << 16;
		green = (((0xff & (p0 >> 8)) * c0 + (0xff & (p1 >> 8)) * c1
				+ (0xff & (p2 >> 8)) * c2 + (0xff & (p3 >> 8)) * c3) >> 8);
		interG = green << 8;
		blue = (((0xff & (p0)) * c0 + (0xff & (p1)) * c1 + (0xff & (p2)) * c2 + (0xff & (p3)) * c3) >> 8);
		interB = blue;
		alpha = (((0xff & (p0 >> 24)) * c0 + (0xff & (p1 >> 24)) * c1
				+ (0xff & (p2 >> 24)) * c2 + (0xff & (p3 >> 24)) * c3) >> 8);
		interAlpha = alpha << 24;
		c = interAlpha | interR | interG | interB;

		return c;
	}

	/**
	 * 将鱼眼的图片转换成失真度为正交的图片
	 * 
	 * @param bitmap需要转换的图片
	 * @param typename转换的类型
	 * @param a畸变的校正系数
	 * @param b
	 * @param c
	 * @param d
	 * @return转换之后的bitmap
	 */
	public Bitmap convertDistortBitmap(Bitmap bitmap, String typename,
			float a, float b, float c, float d) {
		// The distortion centre is fixed at the middle by integer division (a bitmap 1001 wide
		// gives centerx 500), and a, b, c, d are stored on the description that the other overload
		// turns into a DistortiondataStruct.
		Image imageInfo = new Image();
		imageInfo.width = bitmap.getWidth();
		imageInfo.height = bitmap.getHeight();
		imageInfo.centerx = imageInfo.width / 2;
		imageInfo.centery = imageInfo.height / 2;
		// The other overload chooses getWideXY when the type equals "wangle" and getRealXY for any
		// other value.
		imageInfo.type = typename;
		imageInfo.a = a;
		imageInfo.b = b;
		imageInfo.c = c;
		imageInfo.d = d;
		return convertDistortBitmap(bitmap, imageInfo);

	}

	/**
	 * 将鱼眼的图片转换成失真度为正交的图片
	 * 
	 * @param bitmap需要转换的图片
	 * @param imageInfo图片的基本信息
	 * @return转换之后的bitmap
	 */
	public Bitmap convertDistortBitmap(Bitmap bitmap, Image imageInfo) {

		// Every sampling step below reads imagedata and fisheyePixels as instance state, so this
		// method must not run on the same instance from more than one thread at a time.
		imagedata = imageInfo;
		// Output is the same size as the input; the size comes from imageInfo, so if the bitmap is
		// smaller than imageInfo.width by imageInfo.height, getPixels throws.
		int w2 = imagedata.width;
		int h2 = imagedata.height;
		fisheyePixels = new int[imagedata.width * imagedata.height];
		bitmap.getPixels(fisheyePixels, 0, imagedata.width, 0, 0,
				imagedata.width, imagedata.height);
		// The source bitmap is recycled here, so the caller must not use bitmap after this call.
		bitmap.recycle();
		// Built after imagedata is assigned and rebuilt on every call, so a change to imageInfo
		// between calls takes effect.
		disStruct = new DistortiondataStruct(imagedata);
		int[] uiPixels = new int[w2 * h2];
		long start = System.currentTimeMillis();
		PointF realXY;
		// Each output pixel (j, i) asks the distortion model where its colour comes from in the
		// source. This leaves no gaps between forward-mapped points, and pixels whose source falls
		// outside the image stay 0, which becomes black in the RGB_565 result.
		for (int i = 0; i < h2; i++) {// y
			for (int j = 0; j < w2; j++) {// x
				// The type string is compared for every pixel; a null type throws
				// NullPointerException at this call.
				if (imagedata.type
						.equals("wangle")) {
					realXY = disStruct.getWideXY(j, i);
				} else {
					realXY = disStruct.getRealXY(j, i);
				}
				if (realXY.x < 0 || realXY.x >= imagedata.width
						|| realXY.y < 0 || realXY.y >= imagedata.height) {
					continue;
				}
				// Two shortcuts copy a pixel that was already written instead of sampling: the one
				// to the left when realXY.x equals the row index, and the one above when realXY.y
				// equals the column index. The copied pixel may itself be 0 if its own source fell
				// outside.
				if (i == realXY.x && j > 0) {
					uiPixels[i * w2 + j] = uiPixels[i * imagedata.width + j - 1];
				} else if (j == realXY.y && i > 0) {
					uiPixels[i * w2 + j] = uiPixels[(i - 1) * imagedata.width
							+ j];
				} else {
					uiPixels[i * w2 + j] = sampleBilinear(realXY.x, realXY.y);
				}

			}
		}
		// Dropping the reference lets the source copy be collected before the output bitmap is
		// allocated.
		fisheyePixels = null;
		long end = System.currentTimeMillis();
		Log.e("convertDistortBitmap", "end-start=" + (end - start));
		// RGB_565 keeps 5-6-5 colour bits and discards the alpha byte the sampler produced.
		Bitmap bBitmap = Bitmap.createBitmap(w2, h2, Bitmap.Config.RGB_565);
		bBitmap.setPixels(uiPixels, 0, w2, 0, 0, w2, h2);
		return bBitmap;
	}

	/*
	 * 
	 * 将其他各种类型的鱼眼图片转换成柱形全景图片
	 * 
	 * @param bitmap需要转换的图片
	 * 
	 * @param deviceid图片的类型
	 * 
	 * @return
	 */
	public Bitmap convertPanoFromFisheyeImage(Bitmap bitmap, int deviceid) {
		// isRange false keeps the full output height computed from the radius and field of view.
		return convertPanoFromFisheyeImage(bitmap, deviceid, false);
	}

	/*
	 * 
	 * 将其他各种类型的鱼眼图片转换成柱形全景图片
	 * 
	 * @param bitmap需要转换的图片
	 * 
	 * @param deviceid图片的类型
	 * 
	 * @param isRange为true时输出图片的高度取有效半径
	 * 
	 * @return
	 */
	public Bitmap convertPanoFromFisheyeImage(Bitmap bitmap, int deviceid,
			boolean isRange) {
		// Only size and device are set here; the overload below reads the centre, radius and field
		// of view after it calls deviveFilterWithBitmap on this description.
		Image imageInfo = new Image();
		imageInfo.width = bitmap.getWidth();
		imageInfo.height = bitmap.getHeight();
		imageInfo.device = deviceid;
		return convertPanoFromFisheyeImage(bitmap, imageInfo, isRange);
	}

	/*
	 * 
	 * 将其他各种类型的鱼眼图片转换成柱形全景图片
	 * 
	 * @param bitmap需要转换的图片
	 * 
	 * @param imageInfo图片的基本信息
	 * 
	 * @param isRange为true时输出图片的高度取有效半径
	 * 
	 * @return
	 */

	public Bitmap convertPanoFromFisheyeImage(Bitmap bitmap, Image imageInfo,
			boolean isRange) {
		// Unlike convertDistortBitmap, this method does not recycle the input bitmap, so the
		// caller still owns it.
		imagedata = imageInfo;
		int x0, y0;
		long start = System.currentTimeMillis();
		disStruct = new DistortiondataStruct(imagedata);
		// isfixed is cleared before deviveFilterWithBitmap; the dr, degree, centerx and centery
		// read below are not assigned anywhere else in this method.
		imagedata.isfixed = false;
		imagedata.deviveFilterWithBitmap(bitmap);
		fisheyePixels = new int[imagedata.width * imagedata.height];
		bitmap.getPixels(fisheyePixels, 0, imagedata.width, 0, 0,
				imagedata.width, imagedata.height);
		int w1, h1, w2, h2;
		// The field of view is stored in degrees and converted to radians here.
		float newtheta = (float) (imagedata.degree * Math.PI / 180);
		w1 = imagedata.width;
		h1 = imagedata.height;
		int r = imagedata.dr;
		// The expression reduces to 2 * int(r * 180 / degree); for example r = 500 and degree =
		// 190 give int(473.7) = 473, so h2 = 946 and w2 = 1892.
		h2 = 2
				* (int) ((2 * r / newtheta) * Math.PI / 2);
		w2 = h2 * 2;

		x0 = imagedata.centerx;
		y0 = imagedata.centery;

		// The angle step per column is π / h2, taken before isRange can shrink h2, so the w2 = 2 *
		// h2 columns always sweep one full 2π turn around the centre.
		float detax = (float) (Math.PI / h2);
		// With isRange the strip is only r rows tall, one row per pixel of radius, so no rows past
		// the rim are allocated.
		if (isRange)
			h2 = r;
		int uiPixels[] = new int[w2 * h2];
		// Polar unwrap: column i is an angle around the fisheye centre and row j is a distance of
		// j pixels from it, so the top row samples the centre and row r samples the rim.
		for (int i = 0; i < w2; i++) {
			float fi = detax * i;
			float cosi = (float) Math.cos(fi);
			float sini = (float) Math.sin(fi);

			for (int j = 0; j < h2; j++) {
				// Rows past the radius stay 0 (black); with h2 = 946 and r = 500, rows 501 to 945
				// of the full-height strip are left black.
				if (j > r) {
					continue;
				}
				float fx = j * cosi + x0;
				float fy = j * sini + y0;
				if (fx < 0 || fy < 0 || fx >= w1 || fy >= h1) {
					continue;
				}
				// Writing to column w2 - 1 - i reverses the column order, so angle 0 lands in the
				// rightmost column.
				uiPixels[j * w2 + (w2 - 1 - i)] = sampleBilinear(fx, fy);
			}
		}
		fisheyePixels = null;
		long end = System.currentTimeMillis();
		Bitmap bBitmap = Bitmap.createBitmap(w2, h2, Bitmap.Config.RGB_565);
		bBitmap.setPixels(uiPixels, 0, w2, 0, 0, w2, h2);
		Log.e("convertPanoFromFisherimage", "end-start=" + (end - start));
		return bBitmap;
	}

	/*
	 * 将鱼眼图中有效圆所在的矩形取出来，圆外的部分涂黑
	 * 
	 * @param bitmap需要转换的图片
	 * 
	 * @param deviceid图片的类型
	 * 
	 * @return
	 */

	public Bitmap convertFisheyeToRect(Bitmap bitmap, int deviceid) {

		long start = System.currentTimeMillis();
		// Replaces imagedata with a fresh sphere description; this method does not use
		// fisheyePixels.
		imagedata = new Image();
		imagedata.width = bitmap.getWidth();
		imagedata.height = bitmap.getHeight();
		imagedata.device = deviceid;
		imagedata.type = "sphere";

		imagedata.isfixed = false;
		imagedata.deviveFilterWithBitmap(bitmap);
		// The crop is the square around the lens circle, capped at the bitmap size; for example dr
		// = 300 in an 800 by 500 bitmap gives width 600 and height 500.
		int height = imagedata.dr * 2;
		int width = imagedata.dr * 2;
		if (height > imagedata.height) {
			height = imagedata.height;
		}
		if (width > imagedata.width) {
			width = imagedata.width;
		}
		Bitmap rectBitmap = Bitmap
				.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(rectBitmap);
		// Negative corners are clamped to 0 so the source rectangle starts inside the bitmap; the
		// crop keeps its full size and moves right or down instead.
		int srcRectTop = imagedata.centery - imagedata.dr;
		int srcRectLeft = imagedata.centerx - imagedata.dr;
		if (srcRectLeft < 0)
			srcRectLeft = 0;
		if (srcRectTop < 0)
			srcRectTop = 0;
		// Source and destination rectangles are the same size, so the draw copies pixels without
		// scaling. The input bitmap is not recycled here.
		canvas.drawBitmap(bitmap, new Rect(srcRectLeft, srcRectTop, srcRectLeft
				+ width, srcRectTop + height), new Rect(0, 0, width,
				height), null);

		for (int i = 0; i < rectBitmap.getHeight(); i++) {
			for (int j = 0; j < rectBitmap.getWidth(); j++) {
				// The mask circle is centred on the crop, using integer halves of its size, not on
				// imagedata.centerx and centery; each pixel farther than dr from that centre is
				// painted opaque black.
				float d = (float) Math.abs(Math.sqrt(((i - rectBitmap
						.getHeight() / 2) * (i - rectBitmap.getHeight() / 2))
						+ ((j - rectBitmap.getWidth() / 2) * (j - rectBitmap
								.getWidth() / 2))));
				if (d > imagedata.dr)
				{
					rectBitmap.setPixel(j, i, 0xff000000);
				}
			}
		}

		long end = System.currentTimeMillis();
		Log.e("convertFisheyeToRect", "end-start=" + (end - start));
		return rectBitmap;

	}

	/*
	 * 将全景图片绕(1,1,1)轴旋转固定角度
	 * 
	 * @param bitmap需要转换的图片
	 * 
	 * @return
	 */

	public Bitmap convertImageToRotate(Bitmap bitmap) {
		long start = System.currentTimeMillis();
		// A fresh Image with only width and height is enough, because the two-argument
		// sampleBilinear reads only those fields.
		imagedata = new Image();
		int w;
		int h;
		w = bitmap.getWidth();
		h = bitmap.getHeight();
		imagedata.width = w;
		imagedata.height = h;
		fisheyePixels = new int[w * h];
		bitmap.getPixels(fisheyePixels, 0, w, 0, 0, w, h);
		bitmap.recycle();
		// The rotation matrix is built once and reused for every pixel.
		Matrix4 matrix = VectorMath.rotationMatrix(new Vector3(1f, 1f, 1f),
				239.5f);
		int uiPixels[] = new int[w * h];
		// Each output pixel becomes a longitude in [0, 2π) and a latitude in [-π/2, π/2), which is
		// turned into a 3D direction, rotated, and converted back into a source pixel position.
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				float ax = (float) ((1f * x / w) * Math.PI * 2);
				float ay = (float) (((2f * y / h) - 1) * Math.PI / 2);
				float[] t = VectorMath.sphericalToCartesian(new float[] { ax,
						ay });
				Vector3 r = VectorMath.multiply(matrix, new Vector3(t[0], t[1],
						t[2]));
				float[] t2 = VectorMath.cartesianToSpherical(new float[] {
						r.x, r.y, r.z });
				// Longitude divided by 2π scales across the width, and 1 - 2 * latitude / π runs
				// from 2 at -π/2 down to 0 at π/2 and is multiplied by h/2, so latitude 0 gives
				// row h/2.
				float rx = (float) (t2[0] / (Math.PI * 2)) * w;
				float ry = (float) (1 - ((t2[1] * 2) / Math.PI)) * h / 2;
				// Clamping pins any position outside the image to the nearest edge pixel, for
				// example rx = w from a longitude of exactly 2π, so the sample stays inside
				// fisheyePixels.
				if (rx < 0) {
					rx = 0;
				}
				if (ry < 0) {
					ry = 0;
				}
				if (rx >= w) {
					rx = w - 1;
				}
				if (ry >= h) {
					ry = h - 1;
				}
				int c = sampleBilinear(rx, ry);
				uiPixels[y * w + x] = c;
			}
		}
		fisheyePixels = null;
		Bitmap bBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		bBitmap.setPixels(uiPixels, 0, w, 0, 0, w, h);
		long end = System.currentTimeMillis();
		Log.e("convertImgeToRolate", "end-start=" + (end - start));
		return bBitmap;
	}

	/*
	 * 将各种鱼眼的图片转换为360全景图片并且进行姿态矫正
	 * 
	 * @param bitmap需要转换的图片
	 * 
	 * @param imgdata图片的相关配置信息
	 * 
	 * @return
	 */

	public Bitmap convertFisheyeToPanoByRotation(Bitmap bitmap, Image imgdata) {

		long start = System.currentTimeMillis();
		// The caller's Image is changed (isfixed and whatever deviveFilterWithBitmap sets) and
		// then kept as imagedata.
		imgdata.isfixed = false;
		imgdata.deviveFilterWithBitmap(bitmap);
		imagedata = imgdata;
		int x0, y0;
		float x, y;
		float theta;
		int w1, h1, w2, h2;
		w1 = imagedata.width;
		h1 = imagedata.height;
		theta = (float) (imagedata.degree * Math.PI / 180);
		float r = imagedata.dr;
		// This uses the same half-circle sizing as convertPanoFromFisheyeImage.
		h2 = 2 * (int) ((2 * r / theta) * Math.PI / 2);

		w2 = h2 * 2;
		// Large results are capped at 1024 by 512, which keeps the 2:1 shape; r = 500 at 190
		// degrees would otherwise give 1892 by 946.
		if (w2 > 1024) {
			w2 = 1024;
			h2 = 512;
		}
		x0 = imagedata.centerx;
		y0 = imagedata.centery;
		fisheyePixels = new int[w1 * h1];
		bitmap.getPixels(fisheyePixels, 0, w1, 0, 0, w1, h1);
		bitmap.recycle();

		// Yaw turns about -z, pitch about -x and roll about -y, and rotateDirection applies them
		// in that order.
		Vector3 yawVector = new Vector3(0, 0, -1);
		Vector3 pitchVector = new Vector3(-1, 0, 0);
		Vector3 rollVector = new Vector3(0, -1, 0);
		// One scratch vector is refilled in place by rotateDirection for every pixel, so no vector
		// is allocated per pixel.
		Vector3 vector = new Vector3();
		SphereUtil xSphereUtil = new SphereUtil(w2, h2);
		int uiPixels[] = new int[w2 * h2];

		for (int i = 0; i < w2; i++) {
			for (int j = 0; j < h2; j++) {

				Vector3 dir = rotateDirection(vector, xSphereUtil, imgdata, i,
						j, yawVector, pitchVector, rollVector);
				// Equidistant lens model: ax is the angle from +y scaled so that half the field of
				// view gives 1, and ay is the azimuth around +y. At 190 degrees, a direction 95
				// degrees from +y gives ax = 1 and lands on the rim, and one at 47.5 degrees lands
				// halfway out.
				float ax = (float) (Math.atan2(
						Math.sqrt((dir.x * dir.x)
								+ (dir.z * dir.z)), dir.y) * 2 / theta);
				float ay = (float) Math.atan2(dir.z, dir.x);
				// 0.5 * (1 + ax * cos ay) * 2r + (x0 - r) reduces to x0 + ax * r * cos ay, a point
				// at distance ax * r from the centre.
				x = (float) (0.5 * (1 + ax * Math.cos(ay)) * r * 2 + (x0 - r));
				y = (float) (0.5 * (1 + ax * Math.sin(ay)) * r * 2 + (y0 - r));

				float dl = (float) Math.sqrt(((x - x0) * (x - x0))
						+ (y - y0) * (y - y0));
				// Points outside the circle, or within one pixel of any border, become opaque
				// black; the margin keeps x0 + 1 and y0 + 1 inside the bitmap when the point is
				// sampled.
				if (dl > r) {
					uiPixels[j * w2 + i] = 0xff000000;
				} else if (x > w1 - 2 || y > h1 - 2) {
					uiPixels[j * w2 + i] = 0xff000000;
				} else if (x < 1 || y < 1) {
					uiPixels[j * w2 + i] = 0xff000000;
				} else {
					uiPixels[j * w2 + i] = sampleBilinear(x, y);
				}

			}
		}
		fisheyePixels = null;
		Bitmap bBitmap = Bitmap.createBitmap(w2, h2, Bitmap.Config.RGB_565);
		bBitmap.setPixels(uiPixels, 0, w2, 0, 0, w2, h2);
		long end = System.currentTimeMillis();
		Log.e("convertPanoUIImageByRotaion", "end-start=" + (end - start));
		return bBitmap;
	}

	/*
	 * 将两个鱼眼的图片合成为360全景图片并且进行姿态矫正
	 * 
	 * @param bitmap第一个鱼眼图片
	 * 
	 * @param bitmap2第二个鱼眼图片
	 * 
	 * @return
	 */

	public Bitmap convertFisheyeToPanoByRotation(Bitmap bitmap, Bitmap bitmap2) {
		int w1, h1, w2, h2;
		long start = System.currentTimeMillis();
		// The two lenses are taken to be 190 degrees each, pitched from the zenith (+y) to the
		// horizon: the first faces the middle of the panorama, the second the opposite way.
		Image imgdata1 = createImageInfo(bitmap, 190, 180, -90, 0);
		Image imgdata2 = createImageInfo(bitmap2, 190, 0, 90, 0);
		// deviveFilterWithBitmap runs after createImageInfo, so anything it sets replaces those
		// defaults.
		imgdata1.deviveFilterWithBitmap(bitmap);
		imgdata2.deviveFilterWithBitmap(bitmap2);
		// The image with the larger lens radius is shrunk so both radii match and one r serves
		// both. For example dr 800 and 600 give rate 0.75, so a 2000 by 1600 first image becomes
		// 1500 by 1200 with dr 600; size and centre are each truncated, so they can be a pixel
		// off.
		if (imgdata1.dr > imgdata2.dr) {
			float rate = imgdata2.dr * 1f / imgdata1.dr;
			imgdata1.width = (int) (imgdata1.width * rate);
			imgdata1.height = (int) (imgdata1.height * rate);
			imgdata1.centerx = (int) (imgdata1.centerx * rate);
			imgdata1.centery = (int) (imgdata1.centery * rate);
			imgdata1.dr = (int) (imgdata1.dr * rate);
			// resizeBitmap recycles the original, so bitmap now refers to the resized copy.
			bitmap = resizeBitmap(bitmap, imgdata1.width, imgdata1.height);
		} else if (imgdata1.dr < imgdata2.dr) {
			float rate = imgdata1.dr * 1f / imgdata2.dr;
			imgdata2.width = (int) (imgdata2.width * rate);
			imgdata2.height = (int) (imgdata2.height * rate);
			imgdata2.centerx = (int) (imgdata2.centerx * rate);
			imgdata2.centery = (int) (imgdata2.centery * rate);
			imgdata2.dr = (int) (imgdata2.dr * rate);
			bitmap2 =  resizeBitmap(bitmap2, imgdata2.width, imgdata2.height);
		}

		w1 = imgdata1.width;
		h1 = imgdata1.height;
		// Both lenses are sampled with the first image's field of view and radius, which match the
		// second one's radius after the resize above.
		float newtheta = (float) (imgdata1.degree * Math.PI / 180);
		float r = imgdata1.dr;

		h2 = 2
				* (int) ((2 * r / newtheta) * Math.PI / 2);
		w2 = h2 * 2;
		if (w2 > 1024) {
			w2 = 1024;
			h2 = 512;
		}
		int x0, y0, x01, y01;
		float x, y;

		x0 = imgdata1.centerx;
		y0 = imgdata1.centery;

		x01 = imgdata2.centerx;
		y01 = imgdata2.centery;

		// This overload keeps its pixels in local arrays and uses the four-argument sampler, so it
		// leaves imagedata and fisheyePixels untouched.
		int[] firstPixels = new int[w1 * h1];
		bitmap.getPixels(firstPixels, 0, w1, 0, 0, w1, h1);
		bitmap.recycle();
		int[] secondPixels = new int[imgdata2.width * imgdata2.height];
		bitmap2.getPixels(secondPixels, 0, imgdata2.width, 0, 0,
				imgdata2.width, imgdata2.height);
		bitmap2.recycle();

		Vector3 yawVector = new Vector3(0, 0, -1);
		Vector3 pitchVector = new Vector3(-1, 0, 0);
		Vector3 rollVector = new Vector3(0, -1, 0);
		Vector3 vector = new Vector3();
		SphereUtil xSphereUtil = new SphereUtil(w2, h2);
		int uiPixels[] = new int[w2 * h2];
		// 接缝两侧做颜色融合的宽度
		int mrange = (int) (10 / 2f * h2 / 180f);
		// With h2 = 512, mrange = int(14.2) = 14: columns 271 to 753 use only the first image, 242
		// to 270 and 754 to 782 are blended, and the rest use only the second image.
		for (int i = 0; i < w2; i++) {
			for (int j = 0; j < h2; j++) {

				if (i > w2 * 1 / 4 + mrange && i < w2 * 3 / 4 - mrange) {

					Vector3 dir = rotateDirection(vector, xSphereUtil,
							imgdata1, i, j, yawVector, pitchVector, rollVector);
					float ax = (float) (Math.atan2(
							Math.sqrt((dir.x * dir.x)
									+ (dir.z * dir.z)), dir.y) * 2 / newtheta);
					float ay = (float) Math.atan2(dir.z, dir.x);
					x = (float) (0.5 * (1 + ax * Math.cos(ay)) * r * 2 + (x0 - r));
					y = (float) (0.5 * (1 + ax * Math.sin(ay)) * r * 2 + (y0 - r));

					float dl = (float) Math.sqrt(((x - x0) * (x - x0))
							+ (y - y0) * (y - y0));
					if (dl > r) {
						uiPixels[j * w2 + i] = 0xff000000;
					} else if (x > imgdata1.width - 2 || y > imgdata1.height - 2) {
						uiPixels[j * w2 + i] = 0xff000000;
					} else if (x < 1 || y < 1) {
						uiPixels[j * w2 + i] = 0xff000000;
					} else {

						uiPixels[j * w2 + i] = sampleBilinear(x, y,
								firstPixels, imgdata1);
					}

				}

				else if (i >= w2 * 1 / 4 - mrange && i <= w2 * 3 / 4 + mrange) {
					Vector3 dir = rotateDirection(vector, xSphereUtil,
							imgdata1, i, j, yawVector, pitchVector, rollVector);
					float ax = (float) (Math.atan2(
							Math.sqrt((dir.x * dir.x)
									+ (dir.z * dir.z)), dir.y) * 2 / newtheta);
					float ay = (float) Math.atan2(dir.z, dir.x);
					x = (float) (0.5 * (1 + ax * Math.cos(ay)) * r * 2 + (x0 - r));
					y = (float) (0.5 * (1 + ax * Math.sin(ay)) * r * 2 + (y0 - r));
					float dl = (float) Math.sqrt(((x - x0) * (x - x0))
							+ (y - y0) * (y - y0));

					Vector3 dir2 = rotateDirection(vector, xSphereUtil,
							imgdata2, i, j, yawVector, pitchVector, rollVector);
					float bx = (float) (Math.atan2(
							Math.sqrt((dir2.x * dir2.x)
									+ (dir2.z * dir2.z)), dir2.y) * 2 / newtheta);
					float by = (float) Math.atan2(dir2.z, dir2.x);
					float x2 = (float) (0.5 * (1 + bx * Math.cos(by)) * r * 2 + (x01 - r));
					float y2 = (float) (0.5 * (1 + bx * Math.sin(by)) * r * 2 + (y01 - r));
					float dl2 = (float) Math.sqrt(((x2 - x01) * (x2 - x01))
							+ (y2 - y01) * (y2 - y01));

					// In a seam, a direction inside only one circle takes that image's colour; if
					// it is inside neither, or a distance equals r exactly, the pixel keeps its
					// initial 0.
					if (dl > r && dl2 < r) {
						uiPixels[j * w2 + i] = sampleBilinear(x2, y2,
								secondPixels, imgdata2);
					} else if (dl < r && dl2 > r) {
						uiPixels[j * w2 + i] = sampleBilinear(x, y,
								firstPixels, imgdata1);
					}

					else if (dl < r && dl2 < r) {
						int color1 = sampleBilinear(x, y, firstPixels,
								imgdata1);
						int color2 = sampleBilinear(x2, y2, secondPixels,
								imgdata2);
						// blendRate goes from 0 to 1 across the left seam and from 1 back to 0
						// across the right seam, so the weight on the first image grows toward the
						// middle of the panorama.
						int offset = i - (w2 * 1 / 4 - mrange);
						if (i > w2 / 2)
							offset = i - (w2 * 3 / 4 - mrange);
						float blendRate = offset * 1f / (mrange * 2);
						if (i > w2 / 2) {
							blendRate = 1 - blendRate;
						}
						// interpolate(color2, color1, rate) gives color2 at rate 0 and color1 at
						// rate 1; at column 249 on the left seam, offset 7 gives rate 0.25, so red
						// = 0.75 * red2 + 0.25 * red1.
						int red = (int) interpolate(Color.red(color2),
								Color.red(color1), blendRate);
						int green = (int) interpolate(Color.green(color2),
								Color.green(color1), blendRate);
						int blue = (int) interpolate(Color.blue(color2),
								Color.blue(color1), blendRate);
						// Color.rgb produces an opaque colour, so blended pixels carry alpha 255.
						uiPixels[j * w2 + i] = Color.rgb(red, green, blue);
					}
				}

				else {
					Vector3 dir = rotateDirection(vector, xSphereUtil,
							imgdata2, i, j, yawVector, pitchVector, rollVector);
					float ax = (float) (Math.atan2(
							Math.sqrt((dir.x * dir.x)
									+ (dir.z * dir.z)), dir.y) * 2 / newtheta);
					float ay = (float) Math.atan2(dir.z, dir.x);
					x = (float) (0.5 * (1 + ax * Math.cos(ay)) * r * 2 + (x01 - r));
					y = (float) (0.5 * (1 + ax * Math.sin(ay)) * r * 2 + (y01 - r));
					float dl = (float) Math.sqrt(((x - x01) * (x - x01))
							+ (y - y01) * (y - y01));

					if (dl > r) {
						uiPixels[j * w2 + i] = 0xff000000;
					} else if (x > imgdata2.width - 2
							|| y > imgdata2.height - 2) {
						uiPixels[j * w2 + i] = 0xff000000;
					} else if (x < 1 || y < 1) {
						uiPixels[j * w2 + i] = 0xff000000;
					} else {
						uiPixels[j * w2 + i] = sampleBilinear(x, y,
								secondPixels, imgdata2);
					}
				}

			}
		}

		Bitmap bBitmap = Bitmap.createBitmap(w2, h2, Bitmap.Config.RGB_565);
		bBitmap.setPixels(uiPixels, 0, w2, 0, 0, w2, h2);

		long end = System.currentTimeMillis();
		Log.e("convertFisheyeToPanoByRotaion", "end-start=" + (end - start));
		return bBitmap;
	}

	/*
	 * 将同一幅图中的两个鱼眼画面转换为360全景图片并且进行姿态矫正
	 * 
	 * @param bitmap需要转换的图片
	 * 
	 * @param devicename图片所属的设备标识
	 * 
	 * @return
	 */

	public Bitmap convertFisheyeToPanoByRotation(Bitmap bitmap, String devicename) {
		int w2, h2;
		long start = System.currentTimeMillis();
		// One bitmap holds both lenses: centerx, centery, yaw, pitch and roll describe the first
		// lens and the fields ending in 2 describe the second, all read from imgdata1 after
		// deviveFilterWithBitmap.
		Image imgdata1 = new Image();
		imgdata1.devicename = devicename;
		imgdata1.width = bitmap.getWidth();
		imgdata1.height = bitmap.getHeight();
		imgdata1.deviveFilterWithBitmap(bitmap);
		float r = imgdata1.dr;

		float newtheta = (float) (imgdata1.degree * Math.PI / 180);
		// The sizing is the same as elsewhere but with an extra truncation of 2r/θ and no 1024
		// cap; r = 500 at 190 degrees gives int(301.6) = 301, then int(472.8) = 472, so h2 = 944
		// and w2 = 1888.
		h2 = 2 * (int) ((int) (2 * r / newtheta) * Math.PI / 2);

		w2 = h2 * 2;

		// Pixels go into fisheyePixels and are read with the three-argument sampler, which takes
		// its stride from imgdata1 rather than from imagedata.
		fisheyePixels = new int[imgdata1.width * imgdata1.height];
		bitmap.getPixels(fisheyePixels, 0, imgdata1.width, 0, 0,
				imgdata1.width, imgdata1.height);
		bitmap.recycle();

		Vector3 yawVector = new Vector3(0, 0, -1);
		Vector3 pitchVector = new Vector3(-1, 0, 0);
		Vector3 rollVector = new Vector3(0, -1, 0);
		Vector3 vector = new Vector3();
		Vector3 dirA = new Vector3();
		Vector3 dirB = new Vector3();
		SphereUtil xSphereUtil = new SphereUtil(w2, h2);
		int uiPixels[] = new int[w2 * h2];
		// 两个鱼眼画面重叠区域的一半宽度
		int mrange = (int) ((imgdata1.degree - 180) / 2f * h2 / 180f);

		for (int i = 0; i < w2; i++) {
			for (int j = 0; j < h2; j++) {
				// The base direction is recomputed for every pixel and copied into vector, because
				// the rotations below change the vector in place.
				xSphereUtil.calcSphereXyz(i, j);
				vector.x = xSphereUtil.dx;
				vector.y = xSphereUtil.dy;
				vector.z = xSphereUtil.dz;
				int color;

				if (i >= w2 * 1 / 4 - mrange && i <= w2 * 3 / 4 + mrange) {
					// The middle of the panorama, between the two seams, uses only the second
					// lens.
					if (i > w2 * 1 / 4 + mrange && i < w2 * 3 / 4 - mrange) {
						if (imgdata1.yaw2 != 0) {
							xSphereUtil.rotate(yawVector,
									(float) Math.toRadians(imgdata1.yaw2), vector);
						}
						if (imgdata1.pitch2 != 0) {
							xSphereUtil.rotate(pitchVector,
									(float) Math.toRadians(imgdata1.pitch2), vector);
						}
						if (imgdata1.roll2 != 0) {
							xSphereUtil.rotate(rollVector,
									(float) Math.toRadians(imgdata1.roll2), vector);
						}
						float ax = (float) (Math.atan2(
								Math.sqrt((vector.x * vector.x)
										+ (vector.z * vector.z)), vector.y) * 2 / newtheta);
						float ay = (float) Math.atan2(vector.z, vector.x);
						float x = (float) (0.5 * (1 + ax * Math.cos(ay)) * r * 2 + (imgdata1.centerx2 - r));
						float y = (float) (0.5 * (1 + ax * Math.sin(ay)) * r * 2 + (imgdata1.centery2 - r));
						float dl = (float) Math.sqrt((x - imgdata1.centerx2) * (x - imgdata1.centerx2)
								+ (y - imgdata1.centery2) * (y - imgdata1.centery2));
						if (dl > r) {
							x = -1;
							y = -1;
						}
						// A point outside the circle is marked -1, -1 and drawn opaque black.
						if (x == -1 && y == -1) {
							color = 0xff000000;
							dirB = vector;
						} else {
							color = sampleBilinear(x, y, imgdata1);
							dirB = vector;
						}
					} else if ((i >= w2 * 1 / 4 - mrange && i <= w2 * 1 / 4 + mrange)
							|| (i >= w2 * 3 / 4 - mrange && i <= w2 * 3 / 4 + mrange)) {
						// 计算第一个鱼眼画面中的坐标
						dirA.x = xSphereUtil.dx;
						dirA.y = xSphereUtil.dy;
						dirA.z = xSphereUtil.dz;
						// In a seam each lens rotates its own copy of the same base direction,
						// dirA for the first lens and dirB for the second, applying yaw, pitch and
						// roll in that order and skipping any that are zero.
						if (imgdata1.yaw != 0) {
							xSphereUtil.rotate(yawVector,
									(float) Math.toRadians(imgdata1.yaw), dirA);
						}
						if (imgdata1.pitch != 0) {
							xSphereUtil.rotate(pitchVector,
									(float) Math.toRadians(imgdata1.pitch), dirA);
						}
						if (imgdata1.roll != 0) {
							xSphereUtil.rotate(rollVector,
									(float) Math.toRadians(imgdata1.roll), dirA);
						}
						float ax = (float) (Math.atan2(
								Math.sqrt((dirA.x * dirA.x)
										+ (dirA.z * dirA.z)), dirA.y) * 2 / newtheta);
						float ay = (float) Math.atan2(dirA.z, dirA.x);
						float x = (float) (0.5 * (1 + ax * Math.cos(ay)) * r * 2 + (imgdata1.centerx - r));
						float y = (float) (0.5 * (1 + ax * Math.sin(ay)) * r * 2 + (imgdata1.centery - r));

						// 计算第二个鱼眼画面中的坐标
						dirB.x = xSphereUtil.dx;
						dirB.y = xSphereUtil.dy;
						dirB.z = xSphereUtil.dz;
						if (imgdata1.yaw2 != 0) {
							xSphereUtil.rotate(yawVector,
									(float) Math.toRadians(imgdata1.yaw2), dirB);
						}
						if (imgdata1.pitch2 != 0) {
							xSphereUtil.rotate(pitchVector,
									(float) Math.toRadians(imgdata1.pitch2), dirB);
						}
						if (imgdata1.roll2 != 0) {
							xSphereUtil.rotate(rollVector,
									(float) Math.toRadians(imgdata1.roll2), dirB);
						}
						float bx = (float) (Math.atan2(
								Math.sqrt((dirB.x * dirB.x)
										+ (dirB.z * dirB.z)), dirB.y) * 2 / newtheta);
						float by = (float) Math.atan2(dirB.z, dirB.x);
						float x0 = (float) (0.5 * (1 + bx * Math.cos(by)) * r * 2 + (imgdata1.centerx2 - r));
						float y0 = (float) (0.5 * (1 + bx * Math.sin(by)) * r * 2 + (imgdata1.centery2 - r));

						float dl = (float) Math.sqrt((x - imgdata1.centerx) * (x - imgdata1.centerx)
								+ (y - imgdata1.centery) * (y - imgdata1.centery));
						if (dl > r) {
							x = -1;
							y = -1;
						}
						float dl2 = (float) Math.sqrt((x0 - imgdata1.centerx2) * (x0 - imgdata1.centerx2)
								+ (y0 - imgdata1.centery2) * (y0 - imgdata1.centery2));
						if (dl2 > r) {
							x0 = -1;
							y0 = -1;
						}

						// A direction seen by only one lens takes that lens's colour. If both
						// lenses see it, the colours are mixed from all first lens at a seam's
						// outer edge to all second lens at its inner edge. Otherwise the pixel is
						// 0.
						if (x == -1 && y == -1 && dl2 <= r) {
							color = sampleBilinear(x0, y0, imgdata1);
						} else if (dl < r && x0 == -1 && y0 == -1) {
							color = sampleBilinear(x, y, imgdata1);
						} else if (dl < r && dl2 < r) {
							// With w2 = 1888 and mrange = 26, column 459 on the left seam gives
							// offset 13 and rate 0.25, so three quarters of the colour comes from
							// the first lens.
							int offset = i - (w2 * 1 / 4 - mrange);
							if (i > w2 / 2)
								offset = i - (w2 * 3 / 4 - mrange);
							float blendRate = offset * 1f / (mrange * 2);
							if (i > w2 / 2) {
								blendRate = 1 - blendRate;
							}
							int xA = sampleBilinear(x, y, imgdata1);
							int xB = sampleBilinear(x0, y0, imgdata1);
							int red = (int) interpolate(Color.red(xA),
									Color.red(xB), blendRate);
							int green = (int) interpolate(Color.green(xA),
									Color.green(xB), blendRate);
							int blue = (int) interpolate(Color.blue(xA),
									Color.blue(xB), blendRate);
							color = Color.rgb(red, green, blue);
						} else {
							color = 0;
						}
					} else {
						color = 0;
					}
				} else {
					// Outside the seams only the first lens is used, rotated by the yaw, pitch and
					// roll fields without the 2 suffix.
					if (imgdata1.yaw != 0) {
						xSphereUtil.rotate(yawVector,
								(float) Math.toRadians(imgdata1.yaw), vector);
					}
					if (imgdata1.pitch != 0) {
						xSphereUtil.rotate(pitchVector,
								(float) Math.toRadians(imgdata1.pitch), vector);
					}
					if (imgdata1.roll != 0) {
						xSphereUtil.rotate(rollVector,
								(float) Math.toRadians(imgdata1.roll), vector);
					}
					float ax = (float) (Math.atan2(
							Math.sqrt((vector.x * vector.x)
									+ (vector.z * vector.z)), vector.y) * 2 / newtheta);
					float ay = (float) Math.atan2(vector.z, vector.x);
					float x = (float) (0.5 * (1 + ax * Math.cos(ay)) * r * 2 + (imgdata1.centerx - r));
					float y = (float) (0.5 * (1 + ax * Math.sin(ay)) * r * 2 + (imgdata1.centery - r));
					float dl = (float) Math.sqrt((x - imgdata1.centerx) * (x - imgdata1.centerx)
							+ (y - imgdata1.centery) * (y - imgdata1.centery));
					if (dl > r) {
						x = -1;
						y = -1;
					}
					if (x == -1 && y == -1) {
						color = 0xff000000;
						dirA = vector;
					} else {
						color = sampleBilinear(x, y, imgdata1);
						dirA = vector;
					}
				}
				uiPixels[j * w2 + i] = color;

			}
		}

		Bitmap bBitmap = Bitmap.createBitmap(w2, h2, Bitmap.Config.RGB_565);
		bBitmap.setPixels(uiPixels, 0, w2, 0, 0, w2, h2);
		long end = System.currentTimeMillis();
		Log.e("convertFisheyeToPanoByRotaion", "end-start=" + (end - start));
		return bBitmap;
	}

	/*
	 * 将同一个设备拍摄出来的两幅图拼合成合乎标准的360全景图
	 * 
	 * @param bitmap需要转换的图片
	 * 
	 * @param devicename图片所有的设备标识
	 * 
	 * @param imgdata拼图的配置信息
	 * 
	 * @return
	 */

	public Bitmap stitchImage(Bitmap bitmap, String devicename, Image imgdata) {
		long start = System.currentTimeMillis();
		// The caller's Image is filled in from the bitmap and devicename, then read for both
		// lenses' centres, radii and rotations and for originwidth and originheight.
		imgdata.devicename = devicename;
		imgdata.width = bitmap.getWidth();
		imgdata.height = bitmap.getHeight();
		imgdata.deviveFilterWithBitmap(bitmap);
		disStruct = new DistortiondataStruct(imgdata);
		float r = imgdata.dr;
		float r2 = imgdata.dr2;

		fisheyePixels = new int[imgdata.width * imgdata.height];
		bitmap.getPixels(fisheyePixels, 0, imgdata.width, 0, 0,
				imgdata.width, imgdata.height);
		bitmap.recycle();
		// The output is always 1024 by 512, whatever the input size.
		int w2 = 1024;
		int h2 = 512;
		SphereUtil sphereUtil = new SphereUtil(w2, h2);
		int[] uiPixels = new int[w2 * h2];
		PointF firstPoint, secondPoint;
		// 两个镜头重叠区域的一半宽度
		int mrangex = (int) ((imgdata.degree - imgdata.maskdegree) / 2f * h2 / 180f);
		// For example degree 200 and maskdegree 180 give mrangex = int(28.4) = 28, so the seams
		// span columns 228 to 284 and 740 to 796, and columns 285 to 739 take only the second
		// lens.
		for (int x2 = 0; x2 < w2; x2++) {// width
			for (int y2 = 0; y2 < h2; y2++) {// hight

				// calcSphereXyz runs once per pixel, and both projectToFisheye calls below start
				// from its dx, dy and dz, so each call copies them into a vector of its own before
				// rotating.
				sphereUtil.calcSphereXyz(x2, y2);

				firstPoint = projectToFisheye(sphereUtil, imgdata, r,
						imgdata.yaw, imgdata.pitch, imgdata.roll,
						imgdata.centerx, imgdata.centery, disStruct);
				secondPoint = projectToFisheye(sphereUtil, imgdata, r2,
						imgdata.yaw2, imgdata.pitch2, imgdata.roll2,
						imgdata.centerx2, imgdata.centery2, disStruct);
				// Distances are measured before the rescale below, against centres in the same
				// unscaled coordinates, and the rim tests compare them with r and r2.
				float firstDist = (float) Math
						.sqrt((firstPoint.x - imgdata.centerx)
								* (firstPoint.x - imgdata.centerx)
								+ (firstPoint.y - imgdata.centery)
								* (firstPoint.y - imgdata.centery));
				float secondDist = (float) Math.sqrt((secondPoint.x - imgdata.centerx2)
						* (secondPoint.x - imgdata.centerx2)
						+ (secondPoint.y - imgdata.centery2)
						* (secondPoint.y - imgdata.centery2));
				// Projected points are in originwidth/originheight coordinates and are rescaled to
				// the bitmap actually loaded; the -1 markers are set after that.
				firstPoint.x = imgdata.width * firstPoint.x / imgdata.originwidth;
				firstPoint.y = imgdata.height * firstPoint.y
						/ imgdata.originheight;
				secondPoint.x = imgdata.width * secondPoint.x / imgdata.originwidth;
				secondPoint.y = imgdata.height * secondPoint.y / imgdata.originheight;
				// 判断距离是否超过有效半径
				if (firstDist > r) {
					firstPoint.x = -1;
					firstPoint.y = -1;

				}
				// 判断距离是否超过有效半径
				if (secondDist > r2) {
					secondPoint.x = -1;
					secondPoint.y = -1;

				}
				int color;
				// Columns between the outer edges of the two seams use the second lens or a blend,
				// and all other columns use only the first lens.
				if (x2 >= ((w2 / 4) - mrangex)
						&& x2 <= ((3 * w2 / 4) + mrangex)) {

					if (x2 > (w2 / 4) + mrangex
							&& x2 < ((3 * w2 / 4) - mrangex)) {
						if ((secondPoint.x == -1 && secondPoint.y == -1)) {
							color = 0xff000000;
						}

						else {
							color = sampleBilinear(secondPoint.x,
									secondPoint.y, imgdata);
						}
					} else if ((x2 >= (w2 / 4 - mrangex) && x2 <= (w2 / 4 + mrangex))
							|| (x2 >= (3 * w2 / 4 - mrangex) && x2 <= (3 * w2 / 4 + mrangex))) {

						// In a seam, a direction inside only one lens's circle takes that lens's
						// colour, one inside both is blended, and any other becomes 0.
						if ((firstPoint.x == -1 && firstPoint.y == -1)
								&& secondDist <= r2) {

							color = sampleBilinear(secondPoint.x,
									secondPoint.y, imgdata);
						} else if (firstDist < r && secondPoint.x == -1
								&& secondPoint.y == -1) {
							color = sampleBilinear(
									firstPoint.x, firstPoint.y, imgdata);
						} else if (firstDist < r && secondDist < r2) {

							int offset = x2
									- ((w2 / 4) - mrangex);
							if (x2 > (w2 >> 1))
								offset = x2
										- ((3 * w2 / 4) - mrangex);
							// blendRate goes 0 to 1 on the left seam and 1 to 0 on the right, so
							// the weight on the second lens grows toward the centre.
							float blendRate = offset * 1f / (mrangex * 2);
							if (x2 > (w2 >> 1)) {
								blendRate = 1 - blendRate;
							}
							int xA = sampleBilinear(firstPoint.x, firstPoint.y,
									imgdata);
							int xB = sampleBilinear(secondPoint.x, secondPoint.y,
									imgdata);
							int red = (int) interpolate(Color.red(xA),
									Color.red(xB), blendRate);
							int green = (int) interpolate(Color.green(xA),
									Color.green(xB), blendRate);
							int blue = (int) interpolate(Color.blue(xA),
									Color.blue(xB), blendRate);
							color = Color.rgb(red, green, blue);
						} else {
							color = 0;
						}

					} else {
						color = 0;
					}

				} else {

					if ((firstPoint.x == -1 && firstPoint.y == -1)) {

						color = 0xff000000;
					}

					else {
						color = sampleBilinear(firstPoint.x,
								firstPoint.y, imgdata);
					}
				}
				uiPixels[y2 * w2 + x2] = color;

			}

		}
		Bitmap bBitmap = Bitmap.createBitmap(w2, h2, Bitmap.Config.RGB_565);
		bBitmap.setPixels(uiPixels, 0, w2, 0, 0, w2, h2);
		long end = System.currentTimeMillis();
		Log.e("stitch", "end-start=" + (end - start));
		return bBitmap;
	}

	/**
	 * 将球面方向按yaw,pitch,roll旋转后，经反畸变投影到鱼眼图中的坐标
	 * 
	 * @param sphereUtil
	 *            已计算好球面方向的工具
	 * @param fImage
	 *            图片的配置信息
	 * @param r
	 *            有效半径
	 * @param cx
	 *            鱼眼中心x
	 * @param cy
	 *            鱼眼中心y
	 * @return 鱼眼图中的坐标
	 */
	private PointF projectToFisheye(SphereUtil sphereUtil, Image fImage,
			float r, float yaw, float pitch, float roll, int cx, int cy,
			DistortiondataStruct dstData) {

		// A new vector is used so the rotations leave sphereUtil's dx, dy and dz unchanged for the
		// second lens's projection.
		Vector3 vector = new Vector3();
		vector.x = sphereUtil.dx;
		vector.y = sphereUtil.dy;
		vector.z = sphereUtil.dz;
		// 经过yaw,pitch,roll做vector的旋转

		if (yaw != 0)
			sphereUtil.rotate(new Vector3(0, 0, -1), (float) Math.toRadians(
					yaw), vector);
		if (pitch != 0)
			sphereUtil.rotate(new Vector3(-1, 0, 0), (float) Math.toRadians(
					pitch), vector);

		if (roll != 0)
			sphereUtil.rotate(new Vector3(0, -1, 0), (float) Math.toRadians(
					roll), vector);

		// 计算向量与Y轴正半轴的夹角
		double theta = (float) Math.atan2(Math.sqrt(vector.x * vector.x + vector.z
				* vector.z), vector.y);
		// The angle is converted to degrees because getDistortValue is called with degrees here.
		theta = theta / Math.PI * 180;
		float halfDegree = fImage.degree / 2;
		// The lens curve is divided by its value at half the field of view, so a direction at that
		// angle gives radiusRatio 1 and lands on the circle of radius r, while smaller angles land
		// inside it according to the curve.
		float radiusRatio = dstData.getDistortValue((float) theta,
				fImage.device) / dstData.getDistortValue(halfDegree,
				fImage.device);
		float phi = (float) Math.atan2(vector.z, vector.x);
		// As in the rotation conversions, this reduces to cx + radiusRatio * r * cos(phi), and yn
		// likewise to cy + radiusRatio * r * sin(phi).
		float xn = (float) (0.5 * (1 + radiusRatio * Math.cos(phi)) * r * 2 + (cx - r));
		float yn = (float) (0.5 * (1 + radiusRatio * Math.sin(phi)) * r * 2 + (cy - r));
		return new PointF(xn, yn);
	}

	/**
	 * Fills dir in place and returns it. The caller's vector is overwritten and reused on every
	 * call, so the result must be read before the next call.
	 */
	private Vector3 rotateDirection(Vector3 dir, SphereUtil sphereUtil,
			Image fImage, int i, int j, Vector3 yawVector, Vector3 pitchVector,
			Vector3 rollVector) {
		sphereUtil.calcSphereXyz(i, j);
		dir.x = sphereUtil.dx;
		dir.y = sphereUtil.dy;
		dir.z = sphereUtil.dz;
		// The order is fixed as yaw, then pitch, then roll, each converted from degrees and
		// skipped when zero; reordering them changes the result, because rotations do not commute.
		if (fImage.yaw != 0) {
			sphereUtil.rotate(yawVector, (float) Math.toRadians(fImage.yaw), dir);
		}
		if (fImage.pitch != 0) {
			sphereUtil.rotate(pitchVector, (float) Math.toRadians(fImage.pitch), dir);
		}
		if (fImage.roll != 0) {
			sphereUtil.rotate(rollVector, (float) Math.toRadians(fImage.roll), dir);
		}
		return dir;
	}

	/**
	 * Puts the centre at the middle of the bitmap and the radius at half its height, which fits a
	 * lens circle touching the top and bottom edges; degree, yaw, pitch and roll are stored as
	 * given.
	 */
	private Image createImageInfo(Bitmap bitmap, int degree, float yaw,
			float pitch, float roll) {
		Image fImage = new Image();
		fImage.width = bitmap.getWidth();
		fImage.height = bitmap.getHeight();
		fImage.degree = degree;
		fImage.centerx = fImage.width / 2;
		fImage.centery = fImage.height / 2;
		fImage.dr = fImage.height / 2;
		fImage.yaw = yaw;
		fImage.pitch = pitch;
		fImage.roll = roll;
		return fImage;
	}

	/**
	 * Linear mix: rate 0 gives P1 and rate 1 gives P2, so P1 100, P2 200 and rate 0.25 give 125;
	 * rates outside 0 to 1 extrapolate.
	 */
	private float interpolate(int P1, int P2, float rate) {
		return (1 - rate) * P1 + P2 * rate;
	}

	/**
	 * The whole bitmap is stretched onto the new size. The source is recycled, as the copy
	 * replaces it.
	 */
	private Bitmap resizeBitmap(Bitmap bitmap, int newWidth, int newHeight) {

		// The copy is RGB_565, so any alpha in the source is lost.
		Bitmap combineBitmap = Bitmap
				.createBitmap(newWidth, newHeight, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(combineBitmap);
		canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap
				.getHeight()), new Rect(0, 0, newWidth, newHeight), null);
		bitmap.recycle();
		return combineBitmap;

	}

}
