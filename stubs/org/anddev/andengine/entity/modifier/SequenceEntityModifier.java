/*
 * Stand-in for AndEngine GLES1, written from this project's callers (no engine source).
 */
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;

/**
 * Runs its modifiers one after the other; time one leaves over goes to the next.
 */
public class SequenceEntityModifier extends EntityModifier {

	private final IEntityModifier[] mModifiers;
	private int mCurrent;

	public SequenceEntityModifier(final IEntityModifier... pModifiers) {
		this(null, pModifiers);
	}

	public SequenceEntityModifier(final IEntityModifierListener pListener, final IEntityModifier... pModifiers) {
		// An empty modifier list is taken here and the sequence ends on its first update, unlike
		// AndEngine, which throws IllegalArgumentException for it.
		super(sum(pModifiers), pListener, null);
		this.mModifiers = pModifiers;
	}

	private static float sum(final IEntityModifier[] pModifiers) {
		float duration = 0;
		for(final IEntityModifier modifier : pModifiers) {
			duration += modifier.getDuration();
		}
		return duration;
	}

	@Override
	public void reset() {
		super.reset();
		this.mCurrent = 0;
		for(final IEntityModifier modifier : this.mModifiers) {
			modifier.reset();
		}
	}

	@Override
	protected boolean isDone(final float pSecondsElapsed) {
		return this.mCurrent >= this.mModifiers.length;
	}

	@Override
	protected float onAdvance(final float pSecondsElapsed, final IEntity pItem) {
		float left = pSecondsElapsed;
		while(this.mCurrent < this.mModifiers.length) {
			final IEntityModifier modifier = this.mModifiers[this.mCurrent];
			left -= modifier.onUpdate(left, pItem);
			if(!modifier.isFinished()) {
				break;
			}
			this.mCurrent++;
		}
		return pSecondsElapsed - left;
	}
}
