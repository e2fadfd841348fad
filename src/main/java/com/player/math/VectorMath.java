package com.player.math;

import android.opengl.Matrix;

/**
 * Sphere and vector helpers. A direction {lon, lat} in radians is the unit vector with +y up
 * (lat = pi/2) and lon turning from +z (lon 0) through +x (lon pi/2).
 */
public final class VectorMath {
	private static final double TWO_PI = Math.PI * 2;

	private VectorMath() {
	}

	/**
	 * Returns a unit vector {x, y, z}; for example {pi/2, 0} gives {1, 0, 0}, and {0, pi/2} gives
	 * {0, 1, 0}.
	 */
	public static float[] sphericalToCartesian(float[] lonLat) {
		double cosLat = Math.cos(lonLat[1]);
		return new float[] { (float) (cosLat * Math.sin(lonLat[0])),
				(float) Math.sin(lonLat[1]), (float) (cosLat * Math.cos(lonLat[0])) };
	}

	/** Inverse of sphericalToCartesian: lon in 0..2pi, lat in -pi/2..pi/2. */
	public static float[] cartesianToSpherical(float[] xyz) {
		double len = Math.sqrt(xyz[0] * xyz[0] + xyz[1] * xyz[1] + xyz[2] * xyz[2]);
		// atan2(x, z) measures from +z towards +x, which matches sphericalToCartesian.
		double lon = Math.atan2(xyz[0], xyz[2]);
		if (lon < 0) {
			lon += TWO_PI;
		}
		// A zero vector gives lat 0. The clamp keeps rounding from pushing y/len past ±1, where
		// asin would return NaN.
		double lat = len == 0 ? 0 : Math.asin(Math.max(-1, Math.min(1, xyz[1] / len)));
		return new float[] { (float) lon, (float) lat };
	}

	/** Rotation by angle degrees about axis (right-handed; the axis need not be unit length). */
	public static Matrix4 rotationMatrix(Vector3 axis, float angle) {
		Matrix4 m = new Matrix4();
		Matrix.setRotateM(m.values, 0, angle, axis.x, axis.y, axis.z);
		return m;
	}

	/**
	 * Treats v as a point (w = 1), so translations in m apply. The w of the result is dropped.
	 */
	public static Vector3 multiply(Matrix4 m, Vector3 v) {
		float[] out = new float[4];
		Matrix.multiplyMV(out, 0, m.values, 0, new float[] { v.x, v.y, v.z, 1 }, 0);
		return new Vector3(out[0], out[1], out[2]);
	}

	/** An hlookat angle in degrees as a yaw in radians within one turn, 0..2pi. */
	public static float wrapAngle(float degrees) {
		// % keeps the sign of its left operand, so a negative remainder is moved up by one turn.
		double a = SphereMath.hlookatToRadians(degrees) % TWO_PI;
		return (float) (a < 0 ? a + TWO_PI : a);
	}
}
