/*
 * Stand-in for AndEngine GLES1, written from this project's callers (no engine source).
 */
package org.anddev.andengine.audio.sound;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps every sound made for the engine; no audio device is opened.
 */
public class SoundManager {

	private final CopyOnWriteArrayList<Sound> mSounds = new CopyOnWriteArrayList<Sound>();

	void add(final Sound pSound) {
		this.mSounds.add(pSound);
	}
}
