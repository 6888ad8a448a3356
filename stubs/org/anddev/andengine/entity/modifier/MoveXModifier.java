/*
 * Stand-in for AndEngine GLES1, written from this project's callers (no engine source).
 */
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;

public class MoveXModifier extends EntityModifier {

	private final float mFromX, mToX;

	public MoveXModifier(final float pDuration, final float pFromX, final float pToX) {
		super(pDuration, null, null);
		this.mFromX = pFromX;
		this.mToX = pToX;
	}

	@Override
	protected void onApply(final IEntity pItem, final float pPercentage) {
		pItem.setPosition(between(this.mFromX, this.mToX, pPercentage), pItem.getY());
	}
}
