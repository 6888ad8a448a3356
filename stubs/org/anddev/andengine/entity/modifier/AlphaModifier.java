/*
 * Stand-in for AndEngine GLES1, written from this project's callers (no engine source).
 */
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;

public class AlphaModifier extends EntityModifier {

	private final float mFrom, mTo;

	public AlphaModifier(final float pDuration, final float pFromAlpha, final float pToAlpha) {
		super(pDuration, null, null);
		this.mFrom = pFromAlpha;
		this.mTo = pToAlpha;
	}

	@Override
	protected void onApply(final IEntity pItem, final float pPercentage) {
		pItem.setAlpha(between(this.mFrom, this.mTo, pPercentage));
	}
}
