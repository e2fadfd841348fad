package com.player.util;

import com.player.math.Vector3;
import com.player.math.VectorMath;

/**
 * Directions of a width x height longitude/latitude grid (column x: lon 2pi*x/width, row y:
 * lat pi/2 - pi*y/height, the same layout as VectorMath.sphericalToCartesian), and rotation of a
 * vector about an axis.
 */
public class SphereUtil {
	/**
	 * Written by calcSphereXyz and overwritten by each call.
	 */
	public float dx;
	public float dy;
	public float dz;
	int width;
	int height;

	public SphereUtil(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Affects only later calls of calcSphereXyz.
	 */
	public void setHeight(int height) {
		this.height = height;
	}

	/** Puts the unit direction of grid point (x, y) into dx, dy, dz. */
	public void calcSphereXyz(int x, int y) {
		// With width 8 and height 4, point (2, 2) gives lon pi/2, lat 0, direction (1, 0, 0). Row
		// 0 is the pole at y = 1.
		float[] v = VectorMath.sphericalToCartesian(new float[] {
				(float) (Math.PI * 2 * x / width), (float) (Math.PI / 2 - Math.PI * y / height) });
		dx = v[0];
		dy = v[1];
		dz = v[2];
	}

	/** Rotates point in place by angle radians about axis (right-handed, Rodrigues' formula). */
	public void rotate(Vector3 axis, float angle, Vector3 point) {
		// A zero-length axis divides by zero and fills point with NaN.
		double len = Math.sqrt(axis.x * axis.x + axis.y * axis.y + axis.z * axis.z);
		double kx = axis.x / len, ky = axis.y / len, kz = axis.z / len;
		double c = Math.cos(angle), s = Math.sin(angle);
		// The axis component of point, scaled by (1 - cos).
		double dot = (kx * point.x + ky * point.y + kz * point.z) * (1 - c);
		double x = point.x * c + (ky * point.z - kz * point.y) * s + kx * dot;
		double y = point.y * c + (kz * point.x - kx * point.z) * s + ky * dot;
		double z = point.z * c + (kx * point.y - ky * point.x) * s + kz * dot;
		// Computed into locals first, because each new component reads all three old ones.
		point.x = (float) x;
		point.y = (float) y;
		point.z = (float) z;
	}
}
