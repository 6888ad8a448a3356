/*
 * Stand-in for AndEngine GLES1, written from this project's callers (no engine source).
 */
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;

/**
 * Runs its modifier again and again, without end.
 */
public class LoopEntityModifier extends EntityModifier {

	private final IEntityModifier mModifier;

	public LoopEntityModifier(final IEntityModifier pModifier) {
		super(Float.POSITIVE_INFINITY, null, null);
		this.mModifier = pModifier;
	}

	@Override
	public void reset() {
		super.reset();
		this.mModifier.reset();
	}

	@Override
	protected float onAdvance(final float pSecondsElapsed, final IEntity pItem) {
		float left = pSecondsElapsed;
		while(left > 0) {
			final float used = this.mModifier.onUpdate(left, pItem);
			left -= used;
			if(!this.mModifier.isFinished()) {
				break;
			}
			this.mModifier.reset();
			if(used <= 0) {
				break;
			}
		}
		return pSecondsElapsed;
	}
}
