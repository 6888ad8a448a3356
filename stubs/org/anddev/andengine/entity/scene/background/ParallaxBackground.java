/*
 * Stand-in for AndEngine GLES1, written from this project's callers (no engine source).
 */
package org.anddev.andengine.entity.scene.background;

import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.entity.sprite.Sprite;

/**
 * A clear colour with layers of sprites behind the scene.
 */
public class ParallaxBackground {

	private final ArrayList<ParallaxEntity> mParallaxEntities = new ArrayList<ParallaxEntity>();

	public ParallaxBackground(final float pRed, final float pGreen, final float pBlue) {
	}

	public void attachParallaxEntity(final ParallaxEntity pParallaxEntity) {
		this.mParallaxEntities.add(pParallaxEntity);
	}

	public List<ParallaxEntity> getParallaxEntities() {
		return this.mParallaxEntities;
	}

	public static class ParallaxEntity {

		private final float mParallaxFactor;
		private final Sprite mSprite;

		public ParallaxEntity(final float pParallaxFactor, final Sprite pSprite) {
			this.mParallaxFactor = pParallaxFactor;
			this.mSprite = pSprite;
		}

		public Sprite getSprite() {
			return this.mSprite;
		}
	}
}
