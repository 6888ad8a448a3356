/*
 * Serializable record pairing a key number with a long interval, both fixed at construction.
 */
package com.vallano.google.astroBoyPiano;

import java.io.Serializable;

public class MusicNote implements Serializable {
	
		protected long interval;
		protected int key;
		
		MusicNote(long interval, int key) {
			this.interval = interval;
			this.key = key;
		}
}
