/*
 * Stand-in for AndEngine GLES1, written from this project's callers (no engine source).
 */
package org.anddev.andengine.audio.sound;

import android.util.Log;

/**
 * A loaded sound effect. Nothing is heard: play() logs the asset it plays.
 */
public class Sound {

	private final String mAssetPath;

	Sound(final String pAssetPath) {
		this.mAssetPath = pAssetPath;
	}

	public void play() {
		Log.i("Sound", "play " + this.mAssetPath);
	}
}
