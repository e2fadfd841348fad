/*
 * Checks the image and render utilities on real pixels, using Robolectric's native graphics mode
 * so Bitmap and Canvas actually draw. Each test paints solid bitmaps and discs, feeds them to
 * lens-circle detection on Image, to fisheye conversion and stitching in GLProjectiveImage and
 * GLStitchImage, or to the tiled and lens renderers, and then samples output pixels, sizes,
 * private buffers or recorded GL calls. Colours are compared per channel with a tolerance. Two
 * shadows apply to single tests: one makes every bitmap decode run out of memory, the other
 * records texture and uniform calls on top of Robolectric's GLES20.
 */
package com.player.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLES20;

import com.player.data.panoramas.Image;
import com.player.render.BasePanoramaRenderer;
import com.player.render.DistortionSphereRenderer;
import com.player.render.MultiTextureSphereRenderer;
import com.player.render.TiledPanoramaMesh;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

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

	/**
	 * Each of red, green and blue must differ by less than 40; alpha is not compared, and the
	 * failure message is the actual colour in hex.
	 */
	private static void assertColor(int expected, int actual) {
		assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 40
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 40
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
	}

	/**
	 * Sets only device, size and degree; other Image fields keep their defaults.
	 */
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
		// A white disc of radius 200 at (330, 245) on black must be found within 3 px for the
		// centre and 5 px for the radius; detection also replaces the degree of 0 with 236 for
		// this device.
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
		// With no edge to find, the 640 x 480 frame keeps the centre (320, 240) and radius 232.
		image.deviveFilterWithBitmap(fill(640, 480, Color.BLACK));
		assertEquals(320, image.centerx);
		assertEquals(240, image.centery);
		assertEquals(232, image.dr);
	}

	@Test
	public void fisheyeBecomesPanoramaWithTheLensAtTheZenith() {
		// Device 0 with degree 180: the 64 x 64 fisheye becomes a 124 x 62 panorama, twice as wide
		// as tall.
		Image image = image(0, 64, 64, 180);
		Bitmap pano = new GLProjectiveImage().convertFisheyeToPanoByRotation(
				disc(fill(64, 64, Color.BLUE), 32, 32, 8, Color.RED), image);
		assertEquals(124, pano.getWidth());
		assertEquals(62, pano.getHeight());
		// The lens centre maps to the top, so the red disc of radius 8 shows in row 1, row 24
		// above the middle row 31 shows the blue rest of the lens, and row 50 lies past the 180
		// degree lens and stays black.
		assertColor(Color.RED, pano.getPixel(40, 1));
		assertColor(Color.BLUE, pano.getPixel(40, 24));
		assertColor(Color.BLACK, pano.getPixel(40, 50));
	}

	@Test
	public void yawIsInDegreesAndSizeIsCapped() {
		Image image = image(0, 64, 64, 180);
		// A yaw of 180 turns the lens to the bottom, so red now shows at row 60 and black at row
		// 10.
		image.yaw = 180;
		Bitmap pano = new GLProjectiveImage().convertFisheyeToPanoByRotation(
				disc(fill(64, 64, Color.BLUE), 32, 32, 8, Color.RED), image);
		assertColor(Color.RED, pano.getPixel(40, 60));
		assertColor(Color.BLACK, pano.getPixel(40, 10));
		// 2 * r / theta * pi is 600 rows for r = 50 and 30 degrees: capped at 1024 x 512
		pano = new GLProjectiveImage().convertFisheyeToPanoByRotation(fill(100, 100, Color.BLUE),
				image(0, 100, 100, 30));
		assertEquals(1024, pano.getWidth());
		assertEquals(512, pano.getHeight());
	}

	@Test
	public void twoFisheyePhotosStitch() {
		// The first photo lands on the middle column 62 and the second on the edge column 2, on
		// rows near the top, the middle and the bottom.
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
		Bitmap pano = new GLProjectiveImage().convertFisheyeToPanoByRotation(
				fill(40, 60, Color.RED), fill(40, 60, Color.GREEN));
		// Two 40 x 60 photos give a 112 px wide panorama; red at (56, 47) checks that a low row of
		// the first lens survives.
		assertEquals(112, pano.getWidth());
		assertColor(Color.RED, pano.getPixel(56, 47));
		assertColor(Color.GREEN, pano.getPixel(1, 28));
	}

	@Test
	public void dualLensPhotoStitchesWithEachLensRadius() {
		// photo at half its original 128 x 64 size; lens 1 faces the edges, lens 2 the middle
		Bitmap photo = fill(64, 32, Color.GREEN);
		// Left half red for lens 1, right half green for lens 2.
		new Canvas(photo).drawRect(0, 0, 32, 32, paint(Color.RED));
		Image image = new Image();
		image.device = Image.DEVICE_SPHEREDETUTWINS;
		// Parser fills the Image fields from the underscore-separated list.
		image.Parser("3_24_32_32_0_90_0_30_96_32_0_-90_0_128_64_1024_512_170_150");
		Bitmap pano = new GLProjectiveImage().stitchImage(photo, "detutwins", image);
		assertEquals(1024, pano.getWidth());
		assertColor(Color.RED, pano.getPixel(0, 256));
		assertColor(Color.GREEN, pano.getPixel(512, 256));
		// seam column where only lens 2 (radius 30, lens 1 has 24) reaches
		assertColor(Color.GREEN, pano.getPixel(280, 256));
		// a pole lies outside both 170 degree lenses
		assertColor(Color.BLACK, pano.getPixel(100, 0));
	}

	@Test
	public void wideAngleFrameIsUndistortedWithinTheImage() {
		// rows 0 to 100 green, the rest red; 280 x 524 is a plain frame size
		Bitmap photo = fill(280, 524, Color.RED);
		new Canvas(photo).drawRect(0, 0, 280, 101, paint(Color.GREEN));
		// All four trailing arguments are 0; a sample that falls outside the frame reads black, as
		// the second check shows.
		Bitmap flat = new GLProjectiveImage().convertDistortBitmap(photo, "wangle", 0, 0, 0, 0);
		// (0, 0) comes from (177.61, 100.07) with both tangential terms
		assertColor(Color.GREEN, flat.getPixel(0, 0));
		// (150, 521) comes from exactly row 524, one past the last
		assertColor(Color.BLACK, flat.getPixel(150, 521));
	}

	@Test
	public void androidReleaseWithoutDotIsReadWhole() {
		// the SDK 35 release is "15"
		assertEquals(15f, PLUtil.getAndroidVersion(), 0);
	}

	/** Decoding runs out of memory, as a large photo can. */
	@Implements(BitmapFactory.class)
	public static class ShadowDecodeOutOfMemory {
		/**
		 * Every decode throws, so getBitmap takes its failure path on each call.
		 */
		@Implementation
		protected static Bitmap decodeStream(InputStream is, Rect outPadding, BitmapFactory.Options opts) {
			throw new OutOfMemoryError();
		}
	}

	@Test
	@Config(shadows = ShadowDecodeOutOfMemory.class)
	public void failedDecodeClosesItsStream() {
		// One flag per resource id the stubbed Resources hands out.
		boolean[] closed = new boolean[2];
		ContextWrapper context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public Resources getResources() {
				Resources app = getBaseContext().getResources();
				// A Resources over the application's assets whose raw streams record their own
				// close.
				return new Resources(app.getAssets(), app.getDisplayMetrics(), app.getConfiguration()) {
					@Override
					public InputStream openRawResource(int id) {
						return new ByteArrayInputStream(new byte[16]) {
							@Override
							public void close() {
								// closed is indexed by id, so only ids 0 and 1 fit here.
								closed[id] = true;
							}
						};
					}

					@Override
					public int getIdentifier(String name, String type, String pkg) {
						return 1;
					}
				};
			}
		};
		// Both overloads return null after the OutOfMemoryError and must still have closed their
		// streams.
		assertEquals(null, PLUtil.getBitmap(context, 0));
		assertEquals(null, PLUtil.getBitmap(context, "res://raw/pano"));
		assertTrue(closed[0]);
		assertTrue(closed[1]);
	}

	private static Object field(Object owner, Class<?> type, String name) throws Exception {
		// getDeclaredField looks only at the given class, so callers pass the declaring class
		// rather than the runtime class.
		java.lang.reflect.Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@Test
	public void reloadedTilesAreFreedAndKeepTheirGeometry() throws Exception {
		TiledPanoramaMesh mesh = new TiledPanoramaMesh();
		mesh.loadTexture(fill(32, 16, Color.RED));
		Image image = image(0, 32, 16, 0);
		image.rectdata = "0,0,64,32";
		mesh.setImage(image);
		// Keeps the first tile array so its textures can be checked after the reload.
		TextureES[] first = mesh.tiles;
		mesh.loadTexture(fill(32, 16, Color.GREEN));
		// After the second load the old tile texture no longer binds while the new one does, and
		// the tile vertex buffers from setImage are still present.
		assertFalse(first[0].bind());
		assertTrue(mesh.tiles[0].bind());
		assertTrue(((FloatBuffer[]) field(mesh, TiledPanoramaMesh.class, "tileBuffers"))[1] != null);
	}

	private static Image twoLenses(float yaw) {
		// Two 180 degree lenses of radius 25 side by side in a 100 x 50 frame, centred at (25, 25)
		// and (75, 25).
		Image image = image(Image.DEVICE_SPHERETHETAS, 100, 50, 180);
		image.originwidth = 100;
		image.originheight = 50;
		image.url = "file:///pano.jpg";
		image.dr = image.dr2 = 25;
		image.centerx = image.centery = image.centery2 = 25;
		image.centerx2 = 75;
		image.yaw = yaw;
		return image;
	}

	private static float[] coords(BasePanoramaRenderer renderer) throws Exception {
		FloatBuffer buffer = (FloatBuffer) field(renderer, BasePanoramaRenderer.class, "texCoordsMain");
		float[] values = new float[buffer.capacity()];
		// get advances the buffer's position, so it is reset to 0 for the renderer's next read.
		buffer.get(values).position(0);
		return values;
	}

	@Test
	public void frontBackTurnsTheFirstLensAndIsRebuiltOnSwitch() throws Exception {
		DistortionSphereRenderer[] renderers = new DistortionSphereRenderer[3];
		for (int i = 0; i < 3; i++) {
			renderers[i] = new DistortionSphereRenderer();
			// Renderers 0 and 1 use front-back mode with yaw 0 and 360; renderer 2 is a line-flat
			// reference with yaw 0.
			renderers[i].viewMode = i < 2 ? ViewMode.VIEWMODE_FRONTBACK : ViewMode.VIEWMODEL_LINEFLAT;
			renderers[i].setImage(twoLenses(i == 1 ? 360 : 0));
		}
		// yaw 0 and yaw 360 are one pose, both turned by 180 degrees (rows off the poles, where
		// the direction around the lens is not defined)
		float[] zero = coords(renderers[0]), full = coords(renderers[1]);
		// Samples every 97th float, skipping 161 * 4 floats at each end.
		for (int i = 161 * 4; i < zero.length - 161 * 4; i += 97) {
			assertEquals(full[i], zero[i], 1e-3);
		}
		// Switching mode and drawing once must rebuild renderer 0's texture coordinates to match,
		// float for float, a renderer set up in line-flat mode from the start.
		renderers[0].viewMode = ViewMode.VIEWMODEL_LINEFLAT;
		renderers[0].width = 800;
		renderers[0].height = 400;
		renderers[0].draw();
		float[] flat = coords(renderers[2]), switched = coords(renderers[0]);
		assertEquals(flat.length, switched.length);
		for (int i = 0; i < flat.length; i += 97) {
			assertEquals(flat[i], switched[i], 1e-6);
		}
	}

	/** Records texture units, bindings and int uniforms; uniform locations tell their program. */
	@Implements(GLES20.class)
	public static class ShadowGLCalls extends ShadowGLES20 {
		/**
		 * Static, so the test clears it before the frame it inspects.
		 */
		static final List<String> calls = new ArrayList<>();

		@Implementation
		protected static void glActiveTexture(int unit) { calls.add("unit " + (unit - GLES20.GL_TEXTURE0)); }

		@Implementation
		protected static void glBindTexture(int target, int texture) { calls.add("bind " + texture); }

		/**
		 * A location is program * 100 + name length, so a recorded location shows which program
		 * and uniform it belongs to; modetype gives program * 100 + 8.
		 */
		@Implementation
		protected static int glGetUniformLocation(int program, String name) { return program * 100 + name.length(); }

		@Implementation
		protected static void glUniform1i(int location, int value) { calls.add(location + " = " + value); }
	}

	@Test
	@Config(shadows = ShadowGLCalls.class)
	public void fourLensVideoFramesBindLensZeroOnUnitZeroAndSetTheMode() {
		MultiTextureSphereRenderer renderer = new MultiTextureSphereRenderer();
		// Four bitmaps fill texture slots 0 to 3 before the image and context are set.
		for (int i = 0; i < 4; i++) {
			renderer.onBitmapLoaded(fill(8, 8, Color.RED), i);
		}
		renderer.setImage(twoLenses(0));
		renderer.attachContext(RuntimeEnvironment.getApplication());
		renderer.initContext(RuntimeEnvironment.getApplication());
		renderer.width = 800;
		renderer.height = 400;
		renderer.draw();
		// The first draw's calls are discarded so the checks see only the second frame's.
		ShadowGLCalls.calls.clear();
		renderer.draw();
		List<String> calls = ShadowGLCalls.calls;
		int unit0 = calls.indexOf("unit 0");
		// Unit 0 must be selected before lens 0's texture is bound, and modetype must be set to 1
		// on the renderer's own program.
		assertTrue(calls.toString(), unit0 != -1 && unit0 < calls.indexOf("bind " + renderer.textures[0].textureId));
		assertTrue(calls.toString(), calls.contains((renderer.getProgram() * 100 + "modetype".length()) + " = 1"));
	}
}
