package com.player.util.structs;

/**
 * A circle found in an image: centre (cx, cy) and radius dr, in pixels.
 */
public class CircleStruct {
	public float cx;
	public float cy;
	public float dr;
}
