package com.player.math;

/**
 * A 4x4 transform in the column-major layout of android.opengl.Matrix.
 */
public class Matrix4 {
	/**
	 * Element (row r, column c) is values[c * 4 + r]; 12..14 hold the translation.
	 */
	public final float[] values = new float[16];
}
