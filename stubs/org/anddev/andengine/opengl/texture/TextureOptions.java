/*
 * Stand-in for AndEngine GLES1, written from this project's callers (no engine source).
 */
package org.anddev.andengine.opengl.texture;

/**
 * Filtering options; nothing is drawn here, so they are only carried along.
 */
public class TextureOptions {

	public static final TextureOptions BILINEAR_PREMULTIPLYALPHA = new TextureOptions();
}
