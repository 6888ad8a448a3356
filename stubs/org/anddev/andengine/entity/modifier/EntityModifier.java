/*
 * Stand-in for AndEngine GLES1, written from this project's callers (no engine source).
 */
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.ease.EaseLinear;
import org.anddev.andengine.util.modifier.ease.IEaseFunction;

/**
 * A modifier that runs over a fixed duration: the listener hears its start on the first update and
 * its end once the duration has passed; reset() starts it over.
 */
public abstract class EntityModifier implements IEntityModifier {

	protected final float mDuration;
	protected final IEaseFunction mEaseFunction;
	private final IEntityModifierListener mListener;
	private float mSecondsElapsed;
	private boolean mStarted;
	private boolean mFinished;

	protected EntityModifier(final float pDuration, final IEntityModifierListener pListener, final IEaseFunction pEaseFunction) {
		this.mDuration = pDuration;
		this.mListener = pListener;
		this.mEaseFunction = (pEaseFunction == null) ? EaseLinear.getInstance() : pEaseFunction;
	}

	@Override
	public float getDuration() {
		return this.mDuration;
	}

	@Override
	public boolean isFinished() {
		return this.mFinished;
	}

	@Override
	public void reset() {
		this.mSecondsElapsed = 0;
		this.mStarted = false;
		this.mFinished = false;
	}

	@Override
	public float onUpdate(final float pSecondsElapsed, final IEntity pItem) {
		if(this.mFinished) {
			return 0;
		}
		if(!this.mStarted) {
			this.mStarted = true;
			this.onStarted(pItem);
			if(this.mListener != null) {
				this.mListener.onModifierStarted(this, pItem);
			}
		}
		final float used = this.onAdvance(pSecondsElapsed, pItem);
		this.mSecondsElapsed += used;
		if(this.isDone(this.mSecondsElapsed)) {
			this.mFinished = true;
			if(this.mListener != null) {
				this.mListener.onModifierFinished(this, pItem);
			}
		}
		return used;
	}

	protected void onStarted(final IEntity pItem) {
	}

	protected boolean isDone(final float pSecondsElapsed) {
		return pSecondsElapsed >= this.mDuration;
	}

	/**
	 * Moves the item on by up to pSecondsElapsed and returns the seconds used; by default applies
	 * the eased share of the way covered.
	 */
	protected float onAdvance(final float pSecondsElapsed, final IEntity pItem) {
		final float used = Math.min(pSecondsElapsed, this.mDuration - this.mSecondsElapsed);
		final float elapsed = this.mSecondsElapsed + used;
		this.onApply(pItem, this.mDuration <= 0 ? 1 : this.mEaseFunction.getPercentage(elapsed, this.mDuration));
		return used;
	}

	protected void onApply(final IEntity pItem, final float pPercentage) {
	}

	protected static float between(final float pFrom, final float pTo, final float pPercentage) {
		return pFrom + (pTo - pFrom) * pPercentage;
	}
}
