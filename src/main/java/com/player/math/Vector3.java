package com.player.math;

/**
 * A mutable 3D vector; the sphere helpers read and rotate its fields in place.
 */
public class Vector3 {
	public float x;
	public float y;
	public float z;

	/**
	 * All three components start at 0.
	 */
	public Vector3() {
	}

	public Vector3(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
