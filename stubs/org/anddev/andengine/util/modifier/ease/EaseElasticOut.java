/*
 * Stand-in for AndEngine GLES1, written from this project's callers (no engine source).
 */
package org.anddev.andengine.util.modifier.ease;

/**
 * Overshoots the target and settles on it, as a spring does.
 */
public class EaseElasticOut implements IEaseFunction {

	private static final EaseElasticOut INSTANCE = new EaseElasticOut();

	public static EaseElasticOut getInstance() {
		return INSTANCE;
	}

	@Override
	public float getPercentage(final float pSecondsElapsed, final float pDuration) {
		final float t = pSecondsElapsed / pDuration;
		if(t <= 0 || t >= 1) {
			return t <= 0 ? 0 : 1;
		}
		return (float) (Math.pow(2, -10 * t) * Math.sin((t - 0.075) * (2 * Math.PI) / 0.3) + 1);
	}
}
