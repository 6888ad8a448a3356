/*
 * Stand-in for AndEngine GLES1, written from this project's callers (no engine source).
 */
package org.anddev.andengine.audio.sound;

import android.content.Context;

import java.io.IOException;

import org.anddev.andengine.util.StreamUtils;

public class SoundFactory {

	/**
	 * Opens the asset to check that it is there; a missing one throws IOException.
	 */
	public static Sound createSoundFromAsset(final SoundManager pSoundManager, final Context pContext, final String pAssetPath) throws IOException {
		StreamUtils.close(pContext.getAssets().open(pAssetPath));
		final Sound sound = new Sound(pAssetPath);
		pSoundManager.add(sound);
		return sound;
	}
}
