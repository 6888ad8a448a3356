/*
 * Stand-in for AndEngine GLES1, written from this project's callers (no engine source).
 */
package org.anddev.andengine.util.modifier.ease;

public interface IEaseFunction {

	/**
	 * Maps the elapsed share of a duration to the share of the way covered.
	 */
	public float getPercentage(float pSecondsElapsed, float pDuration);
}
