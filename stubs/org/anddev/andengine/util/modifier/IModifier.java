/*
 * Stand-in for AndEngine GLES1, written from this project's callers (no engine source).
 */
package org.anddev.andengine.util.modifier;

public interface IModifier<T> {

	public void reset();

	public boolean isFinished();

	public float getDuration();

	/**
	 * Advances the modifier on its item and returns the seconds it used of pSecondsElapsed.
	 */
	public float onUpdate(float pSecondsElapsed, T pItem);

	public static interface IModifierListener<T> {

		public void onModifierStarted(IModifier<T> pModifier, T pItem);

		public void onModifierFinished(IModifier<T> pModifier, T pItem);
	}
}
