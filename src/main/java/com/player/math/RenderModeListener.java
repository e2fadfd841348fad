package com.player.math;

/**
 * Told by the model, once per eye and frame, which eye has just been drawn.
 */
public interface RenderModeListener {
	void renderModeType(PanoRenderer.RenderModeType type);
}
