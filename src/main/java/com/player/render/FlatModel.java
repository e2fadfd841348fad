package com.player.render;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.player.util.PLImage;
import com.player.util.TextureES;

import java.nio.FloatBuffer;

/**
 * The cube model: six textured faces around the viewer. loadTexture takes a strip of the six faces
 * side by side (front, back, left, right, up, down), as the preview comes; the face loaders then
 * replace single faces with the full images.
 */
public class FlatModel extends GlRenderer {
	static final int FRONT = 0, BACK = 1, LEFT = 2, RIGHT = 3, UP = 4, DOWN = 5;
	/**
	 * Corners of each face in strip order (top left, top right, bottom left, bottom right as seen
	 * from inside), placed where the player's view and hotspots expect them: with the half turn
	 * of applyTransform, hlookat 0 faces the front.
	 */
	private static final float[][] FACES = {
			{ 1, 1, 1, 1, 1, -1, 1, -1, 1, 1, -1, -1 },
			{ -1, 1, -1, -1, 1, 1, -1, -1, -1, -1, -1, 1 },
			{ -1, 1, 1, 1, 1, 1, -1, -1, 1, 1, -1, 1 },
			{ 1, 1, -1, -1, 1, -1, 1, -1, -1, -1, -1, -1 },
			{ -1, 1, 1, -1, 1, -1, 1, 1, 1, 1, 1, -1 },
			{ 1, -1, 1, 1, -1, -1, -1, -1, 1, -1, -1, -1 } };

	final TextureES[] faces = new TextureES[6];
	private final FloatBuffer[] corners = new FloatBuffer[6];
	/**
	 * All faces share these texture corners. Their order matches the corner order of FACES, and
	 * (0, 0) is the bitmap's top left.
	 */
	private final FloatBuffer texCoords = createBuffer(new float[] { 0, 0, 1, 0, 0, 1, 1, 1 });

	public FlatModel() {
		for (int i = 0; i < 6; i++) {
			faces[i] = new TextureES();
			corners[i] = createBuffer(FACES[i]);
		}
	}

	public void loadTexture(Bitmap strip) {
		// Each face is one sixth of the strip's width; a 3072-wide strip gives 512-pixel faces.
		// Integer division leaves any remainder columns at the right unused.
		int w = strip.getWidth() / 6;
		PLImage image = new PLImage(strip);
		for (int i = 0; i < 6; i++) {
			faces[i].setPhoto(image.crop(i * w, 0, w, strip.getHeight()).getBitmap());
		}
	}

	public void loadFrontFace(Bitmap bitmap) {
		faces[FRONT].setPhoto(bitmap);
	}

	public void loadBackFace(Bitmap bitmap) {
		faces[BACK].setPhoto(bitmap);
	}

	public void loadLeftFace(Bitmap bitmap) {
		faces[LEFT].setPhoto(bitmap);
	}

	public void loadRightFace(Bitmap bitmap) {
		faces[RIGHT].setPhoto(bitmap);
	}

	public void loadUpFace(Bitmap bitmap) {
		faces[UP].setPhoto(bitmap);
	}

	public void loadDownFace(Bitmap bitmap) {
		faces[DOWN].setPhoto(bitmap);
	}

	@Override
	protected void applyTransform(float[] matrix) {
		// This is the half turn about y that the FACES layout relies on to put the front face at
		// hlookat 0.
		android.opengl.Matrix.rotateM(matrix, 0, 180, 0, 1, 0);
	}

	@Override
	protected void draw(float[] matrix) {
		android.opengl.Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, matrix, 0);
		GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix, 0);
		// Texture unit 0 is the unit that bind() uses when it binds each face.
		GLES20.glUniform1i(textureLocation, 0);
		GLES20.glUniform1f(uniformScaleLocation, uniformScale);
		GLES20.glUniform1f(uniformOffsetLocation, uniformOffset);
		GLES20.glEnableVertexAttribArray(positionLocation);
		GLES20.glEnableVertexAttribArray(texCoordLocation);
		// Texture coordinates are the same for every face, so they are set once. Only the
		// positions change inside the loop.
		GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoords);
		for (int i = 0; i < 6; i++) {
			// A face with nothing uploaded yet is skipped instead of being drawn with whatever
			// texture is still bound.
			if (faces[i].bind()) {
				GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 0, corners[i]);
				// The four corners, drawn as a triangle strip, form the two triangles of the face.
				GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
			}
		}
	}

	@Override
	public synchronized void release() {
		for (TextureES face : faces) {
			face.free();
		}
	}
}
