package com.player.math;

/**
 * Conversions between the scene's look angles (degrees, as in the XML) and the sphere the models
 * draw. Sphere points use the mesh's own convention (VectorMath.sphericalToCartesian).
 */
public class SphereMath {

	/** Pitch of the view: positive vlookat looks down, as positive pitch does. */
	public static float vlookatToRadians(float vlookat) {
		return (float) Math.toRadians(vlookat);
	}

	/**
	 * Yaw of the view: hlookat grows to the right and yaw to the left; -180..180 maps onto
	 * 2pi..0, so the limits of one scene never straddle the wrap at 2pi.
	 */
	public static float hlookatToRadians(float hlookat) {
		// hlookat 0 gives pi, 90 gives pi/2, -180 gives 2pi and 180 gives 0.
		return (float) (Math.PI - Math.toRadians(hlookat));
	}

	/** {longitude, latitude} in radians to a unit vector. */
	public static float[] sphereToCartesian(float[] lonLat) {
		return VectorMath.sphericalToCartesian(lonLat);
	}

	/**
	 * A point (x, y, z, w) to its {longitude, latitude} on the sphere, in radians (longitude
	 * 0..2pi), the unit that gaze targets keep their yaw and pitch in.
	 */
	public static float[] cartesianToDegrees(float[] point) {
		// w is dropped; only x, y and z set the direction.
		return VectorMath.cartesianToSpherical(new float[] { point[0], point[1], point[2] });
	}
}
