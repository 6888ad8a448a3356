/*
 * Stand-in for AndEngine GLES1, written from this project's callers (no engine source).
 */
package org.anddev.andengine.opengl.texture.region;

import org.anddev.andengine.opengl.texture.Texture;

/**
 * A rectangle of a texture, with the asset it was read from so a screen can be told.
 */
public class TextureRegion implements Cloneable {

	protected final Texture mTexture;
	/**
	 * The engine's TextureRegion has no asset path, neither as a field nor as a constructor
	 * argument.
	 */
	protected final String mAssetPath;
	protected final int mTexturePositionX;
	protected final int mTexturePositionY;
	protected final int mWidth;
	protected final int mHeight;
	private boolean mFlippedVertical;

	public TextureRegion(final Texture pTexture, final String pAssetPath, final int pTexturePositionX, final int pTexturePositionY, final int pWidth, final int pHeight) {
		this.mTexture = pTexture;
		this.mAssetPath = pAssetPath;
		this.mTexturePositionX = pTexturePositionX;
		this.mTexturePositionY = pTexturePositionY;
		this.mWidth = pWidth;
		this.mHeight = pHeight;
	}

	public Texture getTexture() { return this.mTexture; }

	public String getAssetPath() { return this.mAssetPath; }

	public int getTexturePositionX() { return this.mTexturePositionX; }

	public int getTexturePositionY() { return this.mTexturePositionY; }

	public int getWidth() { return this.mWidth; }

	public int getHeight() { return this.mHeight; }

	public boolean isFlippedVertical() { return this.mFlippedVertical; }

	public void setFlippedVertical(final boolean pFlippedVertical) {
		this.mFlippedVertical = pFlippedVertical;
	}

	@Override
	public TextureRegion clone() {
		try {
			return (TextureRegion) super.clone();
		} catch (final CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
