package com.player.util;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * One GL 2D texture. setPhoto uploads at once, so the caller may recycle the bitmap afterwards;
 * all calls belong on the GL thread.
 */
public class TextureES {
	/** Largest width an upload keeps while scale is set (the player's 3K setting). */
	static final int SCALE_WIDTH = 3072;

	public boolean scale = false;
	int textureId = 0;

	public void setPhoto(Bitmap bitmap) {
		if (scale && bitmap.getWidth() > SCALE_WIDTH) {
			// With scale set, 6000x3000 becomes 3072x1536. max keeps a very wide, flat bitmap at
			// least one pixel tall.
			int height = Math.max(1, bitmap.getHeight() * SCALE_WIDTH / bitmap.getWidth());
			upload(Bitmap.createScaledBitmap(bitmap, SCALE_WIDTH, height, true));
		} else {
			upload(bitmap);
		}
	}

	/** Uploads the bitmap stretched to a size x size square (size a power of two). */
	public void setPhoto(Bitmap bitmap, int size) {
		// Stretched to a square; the bitmap's aspect ratio is not kept.
		upload(Bitmap.createScaledBitmap(bitmap, size, size, true));
	}

	private void upload(Bitmap bitmap) {
		// The id is generated once and reused, so a new photo replaces the old image in the same
		// texture.
		if (textureId == 0) {
			int[] ids = new int[1];
			GLES20.glGenTextures(1, ids, 0);
			textureId = ids[0];
		}
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		// Linear filters without mipmaps: the default minifying filter needs mipmaps, and without
		// them the texture would be incomplete. ES 2 also needs clamp-to-edge for sizes that are
		// not powers of two.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
	}

	/** Binds on the active texture unit; false while nothing is uploaded. */
	public boolean bind() {
		if (textureId == 0) {
			return false;
		}
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		return true;
	}

	public void free() {
		if (textureId != 0) {
			GLES20.glDeleteTextures(1, new int[] { textureId }, 0);
			// Reset so that bind returns false and the next upload generates a new texture.
			textureId = 0;
		}
	}
}
