/*
 * Finds a circle in a bitmap or Mat: the picture is scaled to 640 pixels wide, turned grey,
 * blurred, dilated, eroded, run through Canny edges and blurred again, and all contours are found.
 * Contours whose enclosing-circle centre lies near the centre expected by Image are fitted by
 * least squares. The fit with the radius nearest the expected one is redone through its convex
 * hull, then scaled back and replaced by the expected values where it strays. Each search
 * overwrites the fields contours and height. Static helpers draw on bitmaps, save a JPEG and cut a
 * region out of a Mat.
 */
package com.player.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.util.Log;

import com.player.data.panoramas.Image;
import com.player.util.structs.CircleStruct;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfInt;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class GLUtils {
	/**
	 * Height in pixels of the 640-wide working image of the latest search; fits are compared with
	 * it to bound their size and to decide when a fit is trusted as is.
	 */
	private int height;
	List<Point> points = new ArrayList<Point>();
	/**
	 * Contours of the current search, replaced at the start of every search; they are released and
	 * the list emptied only when at least one contour was found.
	 */
	private List<MatOfPoint> contours;

	/**
	 * Fits a circle to every point of one contour; c is only passed on to fitCircle.
	 */
	private CircleStruct fitCircleFromContour(int c, MatOfPoint contour) {
		Point[] points = contour.toArray();
		return fitCircle(c, points);
	}

	// Least-squares circle fit through the given points.
	private CircleStruct fitCircle(int index, Point[] data) {
		CircleStruct ic = new CircleStruct();
		int i;
		int n;
		ic.cx = ic.cy = ic.dr = 0;
		// The circle was zeroed just above, so fewer than three points return centre (0,0) and
		// radius 0 after a log line.
		if (data.length < 3) {
			Log.d("", "Error: fit data number is less than 3!\n");
			return ic;
		}
		// Running sums of x, y, their squares, cubes and mixed products; one pass over the points
		// gives every term the normal equations need.
		double X1 = 0, Y1 = 0, X2 = 0, Y2 = 0, X3 = 0, Y3 = 0;
		double X1Y1 = 0, X1Y2 = 0, X2Y1 = 0;
		n = data.length;
		for (i = 0; i < n; i++) {
			X1 += data[i].x;
			Y1 += data[i].y;
			X2 += data[i].x * data[i].x;
			Y2 += data[i].y * data[i].y;
			X3 += data[i].x * data[i].x * data[i].x;
			Y3 += data[i].y * data[i].y * data[i].y;
			X1Y1 += data[i].x * data[i].y;
			X1Y2 += data[i].x * data[i].y * data[i].y;
			X2Y1 += data[i].x * data[i].x * data[i].y;
		}
		double C, D, E, G, H, a, b, c;

		// Models the circle as x²+y²+a·x+b·y+c=0: C, D and G are n times the covariances of x and
		// y, and E and H are the right-hand sides, so a and b come from Cramer's rule on a 2×2
		// system and c comes from the mean equation.
		C = n * X2 - X1 * X1;
		D = n * X1Y1 - X1 * Y1;
		E = n * X3 + n * X1Y2 - (X2 + Y2) * X1;
		G = n * Y2 - Y1 * Y1;
		H = n * X2Y1 + n * Y3 - (X2 + Y2) * Y1;
		a = (H * D - E * G) / (C * G - D * D);
		b = (H * C - E * D) / (D * D - G * C);
		c = -(a * X1 + b * Y1 + X2 + Y2) / n;
		// Centre is (-a/2, -b/2) and radius is sqrt(a²+b²-4c)/2; for (1,0), (0,1), (-1,0), (0,-1)
		// the sums give C=G=8 and D=E=H=0, so a=b=0, c=-(2+2)/4=-1, centre (0,0), radius 1.
		ic.cx = (float) (a / -2);
		ic.cy = (float) (b / -2);
		ic.dr = (float) (Math.sqrt(a * a + b * b - 4 * c) / 2);
		return ic;
	}

	/**
	 * Starts OpenCV, copies the bitmap into a Mat and hands that Mat to one of the two searches,
	 * which release it; a device value of 360 selects the search with a looser size test and no
	 * vertical clamp.
	 */
	public CircleStruct findBestCircleFromImage(Bitmap bmp, Image imgdata,
			int threshold, int public_errand) {
		OpenCVLoader.initDebug();
		Mat src = new Mat();
		Utils.bitmapToMat(bmp, src);
		if (imgdata.device == 360)
			return findBestCircleFrom360Image(src, imgdata, threshold,
					public_errand);
		else
			return findBestCircleFromImage(src, imgdata, threshold,
					public_errand);
	}

	public CircleStruct findBestCircleFromImage(Mat src, Image imgdata,
			int threshold, int public_errand) {
		long startTime = System.currentTimeMillis();
		contours = new ArrayList<MatOfPoint>();
		CircleStruct best_cs = new CircleStruct();
		int c = 0;
		// Scales to a 640-pixel-wide working copy: a 1920×1080 source gives reScale 1/3, so a
		// 360-pixel-high image, and an expected radius of 900 becomes 300.
		final float reScale = 640f / src.width();
		best_cs.cx = imgdata.centerx;
		best_cs.cy = imgdata.centery;
		best_cs.dr = imgdata.dr;
		Size ns = new Size(src.width() * reScale, src.height() * reScale);
		Mat dst = new Mat(ns, src.type());
		Imgproc.resize(src, dst, ns);
		// src is released here, so the caller's Mat is no longer usable after this call.
		src.release();
		float expectedDr = best_cs.dr * reScale;
		// The tolerance is scaled as well, because the distance test below is done in working
		// pixels.
		float errand = public_errand * reScale;
		CircleStruct scaledExpected = new CircleStruct();
		scaledExpected.cx = best_cs.cx * reScale;
		scaledExpected.cy = best_cs.cy * reScale;
		scaledExpected.dr = best_cs.dr * reScale;
		height = dst.height();
		Mat grayMat = new Mat();
		Mat hierarchy = new Mat();
		Imgproc.cvtColor(dst, grayMat, Imgproc.COLOR_RGB2GRAY);
		dst.release();
		Imgproc.GaussianBlur(grayMat, grayMat, new Size(5, 5), 5);
		Imgproc.dilate(grayMat, grayMat, new Mat());
		Imgproc.erode(grayMat, grayMat, new Mat());
		Imgproc.Canny(grayMat, grayMat, 5, 50);
		Imgproc.GaussianBlur(grayMat, grayMat, new Size(5, 5), 5);
		// RETR_LIST returns every contour with no nesting, and CHAIN_APPROX_NONE keeps every
		// boundary pixel, so each fit uses all edge points.
		Imgproc.findContours(grayMat, contours, hierarchy, Imgproc.RETR_LIST,
				Imgproc.CHAIN_APPROX_NONE);
		grayMat.release();
		hierarchy.release();
		CircleStruct tmp_min_cs = new CircleStruct();
		CircleStruct min_cs = new CircleStruct();
		CircleStruct best_fit_cs = new CircleStruct();
		// sqrt(2)·errand is the diagonal of a square of side errand, so a centre that is off by up
		// to errand on both axes still passes; errand 30 gives about 42.4.
		float adjust_circle_errand = (float) Math.sqrt(2) * errand;
		// Large start values, so the first candidate is always taken.
		float minDrError = 100000000;
		float minBoundedDrError = 100000000;
		int bestContour = -1;
		int boundedBestContour = -1;
		for (c = 0; c < contours.size(); c++) {
			Point pt = new Point();
			float[] radius = { 0 };
			MatOfPoint2f mp2f = new MatOfPoint2f();
			contours.get(c).convertTo(mp2f, CvType.CV_32FC2);
			// Only the enclosing circle's centre is used, as a cheap position filter before the
			// costlier least-squares fit; its radius is ignored.
			Imgproc.minEnclosingCircle(mp2f, pt, radius);
			mp2f.release();
			float tmpdistance = (float) Math.sqrt((pt.x - scaledExpected.cx)
					* (pt.x - scaledExpected.cx) + (pt.y - scaledExpected.cy)
					* (pt.y - scaledExpected.cy));
			if (tmpdistance < adjust_circle_errand) {
				tmp_min_cs = fitCircleFromContour(c, contours.get(c));
				// Unbounded best: the fit whose radius is nearest the expected one, whatever its
				// size.
				if (Math.abs(tmp_min_cs.dr - expectedDr) < minDrError) {
					minDrError = Math.abs(tmp_min_cs.dr - expectedDr);
					Log.d("tmp_min_cs", "tmp_min_cs.cx =" + tmp_min_cs.cx
							/ reScale + "tmp_min_cs.cy =" + tmp_min_cs.cy
							/ reScale + ",tmp_min_cs.dr=" + tmp_min_cs.dr
							/ reScale);
					best_fit_cs = tmp_min_cs;
					bestContour = c;
				}
				if ((Math.abs(tmp_min_cs.dr - expectedDr) < minBoundedDrError)) {
					// Bounded best: the same rule, but only fits whose diameter is below the
					// working height count.
					if (tmp_min_cs.dr * 2 < height) {
						minBoundedDrError = Math.abs(tmp_min_cs.dr - expectedDr);
						Log.d("min_cs", "min_cs.cx =" + tmp_min_cs.cx
								/ reScale + "min_cs.cy =" + tmp_min_cs.cy
								/ reScale + ",min_cs.dr=" + tmp_min_cs.dr
								/ reScale);
						min_cs = tmp_min_cs;
						boundedBestContour = c;
					}
				}
			}
		}
		// With no contour found, best_cs keeps imgdata's centre and radius.
		if (contours.size() != 0) {
			// A bounded result with a radius under 5 is dropped in favour of the unbounded best
			// contour; otherwise the bounded fit becomes the default answer.
			if (min_cs.dr < 5)
				boundedBestContour = bestContour;
			else
				best_fit_cs = min_cs;
			MatOfInt hull = new MatOfInt();
			if (boundedBestContour != -1) {
				// Refits through the convex hull: convexHull gives indices into the contour's
				// points, and fitting only hull points leaves out inward dents in the edge that
				// would shrink the circle. With no candidate contour, best_fit_cs stays as
				// constructed.
				Imgproc.convexHull(contours.get(boundedBestContour), hull);
				int hullIndices[] = hull.toArray();
				Point[] contourPoints = contourToPoints(contours
						.get(boundedBestContour));
				Point[] hullPoints = new Point[hullIndices.length];
				for (int i = 0; i < hullIndices.length; i++) {
					hullPoints[i] = contourPoints[hullIndices[i]];
				}
				best_fit_cs = fitCircle(0, hullPoints);
			}
			hull.release();
			// A fit with a radius over a third of the working height is trusted and only scaled
			// back; with height 360 the limit is 120, by integer division.
			if (best_fit_cs.dr > (height / 3)) {
				best_cs.cx = best_fit_cs.cx / reScale;
				best_cs.cy = best_fit_cs.cy / reScale;
				best_cs.dr = best_fit_cs.dr / reScale;
			} else {
				Log.d("best_cs init", "best_cs.cx =" + best_cs.cx
						+ "best_cs.cy =" + best_cs.cy + ",best_cs.dr="
						+ best_cs.dr + ",width=" + imgdata.width + ",height="
						+ imgdata.height);
				// A smaller fit is kept only if its centre lies within public_errand of the
				// expected centre on both axes and its radius within public_errand of the expected
				// radius. Expected (960,540) r 500, errand 50, fit (980,530) r 420: the centre
				// passes, but |500-420|=80 > 50, so r reverts to 500 while the centre stays
				// (980,530).
				float init_dr = best_cs.dr;
				best_cs.dr = best_fit_cs.dr / reScale;
				best_cs.cx = best_fit_cs.cx / reScale;
				best_cs.cy = best_fit_cs.cy / reScale;
				float cx_value = Math.abs(best_cs.cx - imgdata.centerx);
				float cy_value = Math.abs(best_cs.cy - imgdata.centery);
				// A centre out of range resets centre and radius together; the radius test below
				// can reset only the radius.
				if (!(cx_value < public_errand && cy_value < public_errand)) {
					best_cs.cx = imgdata.centerx;
					best_cs.cy = imgdata.centery;
					best_cs.dr = init_dr;
				}
				float dr_value = Math.abs(init_dr - best_cs.dr);
				if (dr_value > public_errand)
					best_cs.dr = init_dr;
			}
			// Keeps the circle inside the frame vertically: cy 540 with r 600 drops r to 540, and
			// since cy+r then reaches a height of 1080, r is set to 1080-540=540.
			if (best_cs.cy - best_cs.dr <= 0)
				best_cs.dr = best_cs.cy;
			if (best_cs.cy + best_cs.dr >= imgdata.height)
				best_cs.dr = imgdata.height - best_cs.cy;
			// Frees and empties the shared list so that contours do not carry over to the next call.
			for (MatOfPoint contour : contours)
				contour.release();
			contours.removeAll(contours);
			long endTime = System.currentTimeMillis();
			Log.d("best_cs", "best_cs.cx =" + best_cs.cx + "best_cs.cy ="
					+ best_cs.cy + ",best_cs.dr=" + best_cs.dr + ",width="
					+ imgdata.width + ",height=" + imgdata.height
					+ "public_errand" + public_errand);
			Log.d("", "times=" + (endTime - startTime));
		}
		return best_cs;
	}

	/**
	 * Same pipeline as the Mat search above, with three differences: no bounded pass limits the
	 * diameter, a fit is trusted once its radius exceeds half the working height, and the result
	 * is not clamped to the frame height.
	 */
	public CircleStruct findBestCircleFrom360Image(Mat src, Image imgdata,
			int threshold, int public_errand) {
		long startTime = System.currentTimeMillis();
		contours = new ArrayList<MatOfPoint>();
		CircleStruct best_cs = new CircleStruct();
		int c = 0;
		final float reScale = 640f / src.width();
		best_cs.cx = imgdata.centerx;
		best_cs.cy = imgdata.centery;
		best_cs.dr = imgdata.dr;
		Size ns = new Size(src.width() * reScale, src.height() * reScale);
		Mat dst = new Mat(ns, src.type());
		Imgproc.resize(src, dst, ns);
		src.release();
		float expectedDr = best_cs.dr * reScale;

		float errand = public_errand * reScale;
		CircleStruct scaledExpected = new CircleStruct();
		scaledExpected.cx = best_cs.cx * reScale;
		scaledExpected.cy = best_cs.cy * reScale;
		scaledExpected.dr = best_cs.dr * reScale;
		height = dst.height();
		Mat grayMat = new Mat();
		Mat hierarchy = new Mat();
		Imgproc.cvtColor(dst, grayMat, Imgproc.COLOR_RGB2GRAY);
		dst.release();
		Imgproc.GaussianBlur(grayMat, grayMat, new Size(5, 5), 5);
		Imgproc.dilate(grayMat, grayMat, new Mat());
		Imgproc.erode(grayMat, grayMat, new Mat());
		Imgproc.Canny(grayMat, grayMat, 5, 50);
		Imgproc.GaussianBlur(grayMat, grayMat, new Size(5, 5), 5);
		Imgproc.findContours(grayMat, contours, hierarchy, Imgproc.RETR_LIST,
				Imgproc.CHAIN_APPROX_NONE);
		grayMat.release();
		hierarchy.release();

		CircleStruct tmp_min_cs = new CircleStruct();
		CircleStruct best_fit_cs = new CircleStruct();
		float adjust_circle_errand = (float) Math.sqrt(2) * errand;
		float minDrError = 100000000;
		int bestContour = -1;
		for (c = 0; c < contours.size(); c++) {
			Point pt = new Point();
			float[] radius = { 0 };
			MatOfPoint2f mp2f = new MatOfPoint2f();
			contours.get(c).convertTo(mp2f, CvType.CV_32FC2);
			Imgproc.minEnclosingCircle(mp2f, pt, radius);
			mp2f.release();
			float tmpdistance = (float) Math.sqrt((pt.x - scaledExpected.cx)
					* (pt.x - scaledExpected.cx) + (pt.y - scaledExpected.cy)
					* (pt.y - scaledExpected.cy));
			if (tmpdistance < adjust_circle_errand) {
				tmp_min_cs = fitCircleFromContour(c, contours.get(c));

				if (Math.abs(tmp_min_cs.dr - expectedDr) < minDrError) {
					minDrError = Math.abs(tmp_min_cs.dr - expectedDr);
					Log.d("tmp_min_cs", "tmp_min_cs.cx =" + tmp_min_cs.cx
							/ reScale + "tmp_min_cs.cy =" + tmp_min_cs.cy
							/ reScale + ",tmp_min_cs.dr=" + tmp_min_cs.dr
							/ reScale);
					best_fit_cs = tmp_min_cs;
					bestContour = c;
				}
			}
		}

		if (contours.size() != 0) {
			MatOfInt hull = new MatOfInt();
			if (bestContour != -1) {
				// 找到最小的凸边形
				Imgproc.convexHull(contours.get(bestContour), hull);
				int hullIndices[] = hull.toArray();
				Point[] contourPoints = contourToPoints(contours
						.get(bestContour));
				Point[] hullPoints = new Point[hullIndices.length];
				for (int i = 0; i < hullIndices.length; i++) {
					hullPoints[i] = contourPoints[hullIndices[i]];
				}
				best_fit_cs = fitCircle(0, hullPoints);
			}
			hull.release();
			// Half the working height here: with height 360, a fit needs a radius over 180 to be
			// taken without the checks against imgdata.
			if (best_fit_cs.dr > (height / 2)) {
				best_cs.cx = best_fit_cs.cx / reScale;
				best_cs.cy = best_fit_cs.cy / reScale;
				best_cs.dr = best_fit_cs.dr / reScale;
			} else {
				Log.d("best_cs init", "best_cs.cx =" + best_cs.cx
						+ "best_cs.cy =" + best_cs.cy + ",best_cs.dr="
						+ best_cs.dr + ",width=" + imgdata.width + ",height="
						+ imgdata.height);
				float init_dr = best_cs.dr;
				best_cs.dr = best_fit_cs.dr / reScale;
				best_cs.cx = best_fit_cs.cx / reScale;
				best_cs.cy = best_fit_cs.cy / reScale;

				float cx_value = Math.abs(best_cs.cx - imgdata.centerx);
				float cy_value = Math.abs(best_cs.cy - imgdata.centery);
				if (!(cx_value < public_errand && cy_value < public_errand)) {
					best_cs.cx = imgdata.centerx;
					best_cs.cy = imgdata.centery;
					best_cs.dr = init_dr;
				}
				float dr_value = Math.abs(init_dr - best_cs.dr);
				if (dr_value > public_errand)
					best_cs.dr = init_dr;
			}
			for (MatOfPoint contour : contours)
				contour.release();
			contours.removeAll(contours);
			long endTime = System.currentTimeMillis();
			Log.d("best_cs", "best_cs.cx =" + best_cs.cx + "best_cs.cy ="
					+ best_cs.cy + ",best_cs.dr=" + best_cs.dr + ",width="
					+ imgdata.width + ",height=" + imgdata.height
					+ "public_errand" + public_errand);
			Log.d("", "times=" + (endTime - startTime));
		}
		return best_cs;
	}

	private Point[] contourToPoints(MatOfPoint contour) {
		return contour.toArray();
	}

	/**
	 * Appends a timestamp and ".jpg" to name and writes JPEG at quality 90 into "zz" under external
	 * storage. Two saves with one prefix in the same second share a name, and the later one
	 * replaces the earlier. Errors are only printed.
	 */
	public static void saveBitmap(Bitmap bitmap, String name) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd_HH-mm-ss", Locale.US);
		name += simpleDateFormat.format(new Date()) + ".jpg";
		try {
			File dir = new File(Environment.getExternalStorageDirectory(),
					"zz");
			if (!dir.exists())
				dir.mkdirs();
			File file = new File(dir, name);
			file.createNewFile();
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws a stroked circle of width strokeWidth in ARGB colour color. The passed bitmap only
	 * receives it when it is mutable; otherwise the drawing goes to a copy.
	 */
	public static void drawCircle(Bitmap bitmap, float x, float y, float r,
			int strokeWidth, int color) {
		Canvas canvas;

		if (!bitmap.isMutable()) {
			Bitmap mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			canvas = new Canvas(mutableBitmap);
		} else {
			canvas = new Canvas(bitmap);
		}

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setStrokeWidth(strokeWidth);
		canvas.drawCircle(x, y, r, paint);
	}

	/**
	 * Rect takes x, y, width and height; the returned Mat is an OpenCV view that shares m's pixel
	 * data, so writing to it changes m.
	 */
	public static Mat getRoi(Mat m, int roi_x, int roi_y, int roi_width,
			int roi_height) {
		Rect roi = new Rect(roi_x, roi_y, roi_width, roi_height);
		return new Mat(m, roi);
	}

	/**
	 * Draws each point as a red dot with an 8-pixel stroke; as in drawCircle, an immutable bitmap
	 * is copied and the drawing goes to the copy.
	 */
	public void drawPoint(Bitmap bmp, List<Point> points) {
		Canvas canvas;

		if (!bmp.isMutable()) {
			Bitmap mutableBitmap = bmp.copy(Bitmap.Config.ARGB_8888, true);
			canvas = new Canvas(mutableBitmap);
		} else {
			canvas = new Canvas(bmp);
		}

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setColor(0xffff0000);
		paint.setStrokeWidth(8);

		for (int i = 0; i < points.size(); i++)
			canvas.drawPoint((float) points.get(i).x,
					(float) points.get(i).y, paint);
	}

	public void drawPoint(Bitmap bmp, Point[] points) {
		Canvas canvas;

		if (!bmp.isMutable()) {
			Bitmap mutableBitmap = bmp.copy(Bitmap.Config.ARGB_8888, true);
			canvas = new Canvas(mutableBitmap);
		} else {
			canvas = new Canvas(bmp);
		}

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setColor(0xffff0000);
		paint.setStrokeWidth(3);

		// Only every fifth point is drawn, with a 3-pixel stroke: 12 points give indices 0, 5 and
		// 10.
		for (int i = 0; i < points.length; i = i + 5)
			canvas.drawPoint((float) points[i].x, (float) points[i].y, paint);
	}
}
