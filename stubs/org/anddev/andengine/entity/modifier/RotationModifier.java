/*
 * Stand-in for AndEngine GLES1, written from this project's callers (no engine source).
 */
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;

public class RotationModifier extends EntityModifier {

	private final float mFrom, mTo;

	public RotationModifier(final float pDuration, final float pFromRotation, final float pToRotation) {
		super(pDuration, null, null);
		this.mFrom = pFromRotation;
		this.mTo = pToRotation;
	}

	@Override
	protected void onApply(final IEntity pItem, final float pPercentage) {
		pItem.setRotation(between(this.mFrom, this.mTo, pPercentage));
	}
}
