/*
 * Stand-in for AndEngine GLES1, written from this project's callers (no engine source).
 */
package org.anddev.andengine.opengl.texture;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps every texture handed to the engine.
 */
public class TextureManager {

	private final CopyOnWriteArrayList<Texture> mTexturesLoaded = new CopyOnWriteArrayList<Texture>();

	public boolean loadTexture(final Texture pTexture) {
		return this.mTexturesLoaded.addIfAbsent(pTexture);
	}

	public void loadTextures(final Texture... pTextures) {
		for(final Texture texture : pTextures) {
			this.loadTexture(texture);
		}
	}
}
