/*
 * Stand-in for AndEngine GLES1, written from this project's callers (no engine source).
 */
package org.anddev.andengine.opengl.font;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps every font handed to the engine.
 */
public class FontManager {

	private final CopyOnWriteArrayList<Font> mFontsLoaded = new CopyOnWriteArrayList<Font>();

	public void loadFont(final Font pFont) {
		this.mFontsLoaded.addIfAbsent(pFont);
	}
}
