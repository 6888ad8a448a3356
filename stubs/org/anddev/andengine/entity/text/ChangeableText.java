/*
 * Stand-in for AndEngine GLES1, written from this project's callers (no engine source).
 */
package org.anddev.andengine.entity.text;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.opengl.font.Font;

/**
 * A line of text that can be changed later, up to the capacity given.
 */
public class ChangeableText extends Entity {

	private final Font mFont;
	private final int mCharactersMaximum;
	private String mText;

	public ChangeableText(final float pX, final float pY, final Font pFont, final String pText, final int pCharactersMaximum) {
		super(pX, pY);
		this.mFont = pFont;
		this.mCharactersMaximum = pCharactersMaximum;
		this.mText = pText;
	}

	public String getText() {
		return this.mText;
	}

	public void setText(final String pText) {
		this.mText = pText;
	}

	public void setVertexBufferManaged(final boolean pVertexBufferManaged) {
	}
}
