/*
 * Clamps values, wraps angles into a half or full turn, and tests for powers of two.
 */
package com.player.util;

public class PLMath
{
	public static float valueInRange(float value, float min, float max)
	{
		return Math.max(min, Math.min(value, max));
	}

	/**
	 * Wraps into (-180, 180] when min is negative, otherwise into [0, 360), then clamps: 370 with
	 * min 0 gives 10, and -190 with min -180 wraps to 170 before clamping.
	 */
	public static float normalizeAngle(float angle, float min, float max)
	{
		if (min < 0.0f)
		{
			while (angle <= -180.0f)
			{
				angle += 360.0f;
			}
			while (angle > 180.0f)
			{
				angle -= 360.0f;
			}
		} else
		{
			while (angle < 0.0f)
			{
				angle += 360.0f;
			}
			while (angle >= 360.0f)
			{
				angle -= 360.0f;
			}
		}
		return valueInRange(angle, min, max);
	}

	public static float normalizeFov(float fov, float min, float max)
	{
		return valueInRange(fov, min, max);
	}

	public static boolean isPowerOfTwo(int value)
	{
		// Strips trailing zero bits; the result is true only if a single 1 remains, so 0 and
		// negative values give false.
		while (value != 0 && (value & 1) == 0)
		{
			value = value >> 1;
		}
		return (value == 1);
	}
}
