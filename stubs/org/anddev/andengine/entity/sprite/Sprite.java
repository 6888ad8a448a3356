/*
 * Stand-in for AndEngine GLES1, written from this project's callers (no engine source).
 */
package org.anddev.andengine.entity.sprite;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * A rectangle showing a texture region, sized by its region unless told otherwise. It scales
 * about its centre.
 */
public class Sprite extends Entity implements Scene.ITouchArea {

	private TextureRegion mTextureRegion;
	private float mWidth;
	private float mHeight;

	public Sprite(final float pX, final float pY, final TextureRegion pTextureRegion) {
		super(pX, pY);
		this.mTextureRegion = pTextureRegion;
		// A null region gives a 0 by 0 sprite in this stub, whereas the engine's Sprite reads its
		// size from the region and fails on null.
		this.mWidth = pTextureRegion == null ? 0 : pTextureRegion.getWidth();
		this.mHeight = pTextureRegion == null ? 0 : pTextureRegion.getHeight();
		this.mScaleCenterX = this.mWidth / 2;
		this.mScaleCenterY = this.mHeight / 2;
	}

	public TextureRegion getTextureRegion() {
		return this.mTextureRegion;
	}

	public void setTextureRegion(final TextureRegion pTextureRegion) {
		this.mTextureRegion = pTextureRegion;
	}

	public void setWidth(final float pWidth) {
		this.mWidth = pWidth;
		this.mScaleCenterX = pWidth / 2;
	}

	public void setHeight(final float pHeight) {
		this.mHeight = pHeight;
		this.mScaleCenterY = pHeight / 2;
	}

	@Override
	public boolean contains(final float pX, final float pY) {
		final float[] local = this.convertSceneToLocalCoordinates(pX, pY);
		return local[0] >= 0 && local[0] < this.mWidth && local[1] >= 0 && local[1] < this.mHeight;
	}

	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		return false;
	}
}
