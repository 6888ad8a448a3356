/*
 * Stand-in for AndEngine GLES1, written from this project's callers (no engine source).
 */
package org.anddev.andengine.entity.scene.background;

/**
 * A parallax background that scrolls by itself; a layer's factor of 0 keeps it still.
 */
public class AutoParallaxBackground extends ParallaxBackground {

	private final float mParallaxChangePerSecond;

	public AutoParallaxBackground(final float pRed, final float pGreen, final float pBlue, final float pParallaxChangePerSecond) {
		super(pRed, pGreen, pBlue);
		this.mParallaxChangePerSecond = pParallaxChangePerSecond;
	}
}
