/*
 * Stand-in for AndEngine GLES1, written from this project's callers (no engine source).
 */
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;

/**
 * Runs its modifiers together; it ends when the last of them ends.
 */
public class ParallelEntityModifier extends EntityModifier {

	private final IEntityModifier[] mModifiers;

	public ParallelEntityModifier(final IEntityModifierListener pListener, final IEntityModifier... pModifiers) {
		// An empty modifier list is taken here, giving duration 0 and an end on the first update,
		// unlike AndEngine, which throws IllegalArgumentException.
		super(longest(pModifiers), pListener, null);
		this.mModifiers = pModifiers;
	}

	private static float longest(final IEntityModifier[] pModifiers) {
		float duration = 0;
		for(final IEntityModifier modifier : pModifiers) {
			duration = Math.max(duration, modifier.getDuration());
		}
		return duration;
	}

	@Override
	public void reset() {
		super.reset();
		for(final IEntityModifier modifier : this.mModifiers) {
			modifier.reset();
		}
	}

	@Override
	protected boolean isDone(final float pSecondsElapsed) {
		for(final IEntityModifier modifier : this.mModifiers) {
			if(!modifier.isFinished()) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected float onAdvance(final float pSecondsElapsed, final IEntity pItem) {
		float used = 0;
		for(final IEntityModifier modifier : this.mModifiers) {
			used = Math.max(used, modifier.onUpdate(pSecondsElapsed, pItem));
		}
		return used;
	}
}
