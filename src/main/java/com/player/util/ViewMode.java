package com.player.util;

/**
 * How the model is shown. PanoRenderer.setImageViewData maps the scene's viewmode text onto these;
 * FRONTBACK has no text and is set from code only.
 */
public enum ViewMode {
	VIEWMODE_DEF,
	VIEWMODE_FISHEYE,
	VIEWMODE_VR,
	/**
	 * PLANE, FRONTBACK, LINEFLAT and WIDE_ANGLE are the flat modes in GlRenderer. The others draw
	 * in perspective.
	 */
	VIEWMODE_PLANE,
	VIEWMODE_LITTLEPLANET,
	VIEWMODE_FRONTBACK,
	VIEWMODEL_SPHERE,
	VIEWMODEL_LINEFLAT,
	VIEWMODEL_WIDE_ANGLE
}
