package com.player.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.player.data.panoramas.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FisheyeImageTest {

	private static Bitmap fill(int w, int h, int color) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	private static Paint paint(int color) {
		Paint paint = new Paint();
		paint.setColor(color);
		return paint;
	}

	private static Bitmap disc(Bitmap bitmap, float cx, float cy, float r, int color) {
		new Canvas(bitmap).drawCircle(cx, cy, r, paint(color));
		return bitmap;
	}

	private static void assertColor(int expected, int actual) {
		assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 40
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 40
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
	}

	private static Image image(int device, int w, int h, float degree) {
		Image image = new Image();
		image.device = device;
		image.width = w;
		image.height = h;
		image.degree = degree;
		return image;
	}

	@Test
	public void lensCircleIsFoundWithOpenCv() {
		Image image = image(Image.DEVICE_SPHERE800, 640, 480, 0);
		image.deviveFilterWithBitmap(disc(fill(640, 480, Color.BLACK), 330, 245, 200, Color.WHITE));
		assertEquals(330, image.centerx, 3);
		assertEquals(245, image.centery, 3);
		assertEquals(200, image.dr, 5);
		assertEquals(236f, image.degree, 0);
	}

	@Test
	public void withoutEdgesTheExpectedCircleStays() {
		Image image = image(Image.DEVICE_SPHERE800, 640, 480, 0);
		image.deviveFilterWithBitmap(fill(640, 480, Color.BLACK));
		assertEquals(320, image.centerx);
		assertEquals(240, image.centery);
		assertEquals(232, image.dr);
	}

	@Test
	public void fisheyeBecomesPanoramaWithTheLensAtTheZenith() {
		Image image = image(0, 64, 64, 180);
		Bitmap pano = new GLProjectiveImage().convertFisheyeToPanoByRotaion(
				disc(fill(64, 64, Color.BLUE), 32, 32, 8, Color.RED), image);
		assertEquals(124, pano.getWidth());
		assertEquals(62, pano.getHeight());
		assertColor(Color.RED, pano.getPixel(40, 1));
		assertColor(Color.BLUE, pano.getPixel(40, 24));
		assertColor(Color.BLACK, pano.getPixel(40, 50));
	}

	@Test
	public void yawIsInDegreesAndSizeIsCapped() {
		Image image = image(0, 64, 64, 180);
		image.yaw = 180;
		Bitmap pano = new GLProjectiveImage().convertFisheyeToPanoByRotaion(
				disc(fill(64, 64, Color.BLUE), 32, 32, 8, Color.RED), image);
		assertColor(Color.RED, pano.getPixel(40, 60));
		assertColor(Color.BLACK, pano.getPixel(40, 10));
		// 2 * r / theta * pi is 600 rows for r = 50 and 30 degrees: capped at 1024 x 512
		pano = new GLProjectiveImage().convertFisheyeToPanoByRotaion(fill(100, 100, Color.BLUE),
				image(0, 100, 100, 30));
		assertEquals(1024, pano.getWidth());
		assertEquals(512, pano.getHeight());
	}

	@Test
	public void twoFisheyePhotosStitch() {
		Bitmap pano = new GLStitchImage().stitchPanoImage(fill(64, 64, Color.RED), fill(64, 64, Color.GREEN));
		assertEquals(124, pano.getWidth());
		assertEquals(62, pano.getHeight());
		for (int row : new int[] { 3, 31, 58 }) {
			assertColor(Color.RED, pano.getPixel(62, row));
			assertColor(Color.GREEN, pano.getPixel(2, row));
		}
	}

	@Test
	public void portraitPhotosKeepTheirLowerRows() {
		// 40 x 60 lenses of radius 30: 20 px below the centre lies past row width - 2
		Bitmap pano = new GLProjectiveImage().convertFisheyeToPanoByRotaion(
				fill(40, 60, Color.RED), fill(40, 60, Color.GREEN));
		assertEquals(112, pano.getWidth());
		assertColor(Color.RED, pano.getPixel(56, 47));
		assertColor(Color.GREEN, pano.getPixel(1, 28));
	}

	@Test
	public void dualLensPhotoStitchesWithEachLensRadius() {
		// photo at half its original 128 x 64 size; lens 1 faces the edges, lens 2 the middle
		Bitmap photo = fill(64, 32, Color.GREEN);
		new Canvas(photo).drawRect(0, 0, 32, 32, paint(Color.RED));
		Image image = new Image();
		image.device = Image.DEVICE_SPHEREDETUTWINS;
		image.Parser("3_24_32_32_0_90_0_30_96_32_0_-90_0_128_64_1024_512_170_150");
		Bitmap pano = new GLProjectiveImage().StitchImage(photo, "detutwins", image);
		assertEquals(1024, pano.getWidth());
		assertColor(Color.RED, pano.getPixel(0, 256));
		assertColor(Color.GREEN, pano.getPixel(512, 256));
		// seam column where only lens 2 (radius 30, lens 1 has 24) reaches
		assertColor(Color.GREEN, pano.getPixel(280, 256));
		// a pole lies outside both 170 degree lenses
		assertColor(Color.BLACK, pano.getPixel(100, 0));
	}
}
