package com.vallano.google.astroBoyPiano;

import android.content.Context;

import java.util.ArrayList;

/**
 * One song of the song list: its notes in order and the position of the next note to play.
 * The title is not stored; only its key in the localization files.
 */
public class Song {

	/**
	 * The notes in playing order. Each interval is the note's length in ms.
	 */
	ArrayList<MusicNote> musicnotes;
	/**
	 * Index of the next note to play. Equal to musicnotes.size() once getNote has returned the
	 * last note.
	 */
	int currentnote;
	/**
	 * Key of the title in the localization files, e.g. "song0".
	 */
	private String nameKey;
	
	public Song(String nameKey, MusicNote[] notes) {
		this.nameKey = nameKey;
		this.musicnotes = new ArrayList<MusicNote>(notes.length);
		for (int i = 0; i < notes.length; i++) {
			this.musicnotes.add(notes[i]);
		}
		this.currentnote = 0;
	}
	
	/**
	 * Returns the note at currentnote and steps on to the next one. Past the end it returns null
	 * and leaves currentnote where it is.
	 */
	public MusicNote getNote() {
		MusicNote ret = null;
		if (currentnote >= 0 && currentnote < musicnotes.size()) {
			ret = musicnotes.get(currentnote);
			currentnote++;
		}
		return ret;
	}
	
	/**
	 * Returns the note at currentnote without stepping on; null past the end.
	 */
	public MusicNote getNoteWithoutIncrement() {
		MusicNote ret = null;
		if (currentnote >= 0 && currentnote < musicnotes.size()) {
			ret = musicnotes.get(currentnote);
		}
		return ret;
	}
	
	/**
	 * True while currentnote is on the last note, and also past the end: no note is left to
	 * step on to. Tips mode only steps with getNote while this is false, so it stops on the
	 * last note and never passes the end; only Baby mode walks past it, and every switch into
	 * Tips or Baby mode resets currentnote to 0.
	 */
	public boolean isLastNote() {
		return currentnote >= musicnotes.size() - 1;
	}
	
	/**
	 * The title in the current language, cut to 40 characters, the capacity of the scenes'
	 * songTitle ChangeableText. Never null: a missing file or key gives an empty title.
	 */
	public String getSongname(Context context) {
		String ret = new JSLocalization(AppUtil.getLanguage(context), context).getText(nameKey);
		if (ret == null) {
			ret = "";
		}
		if (ret.length() > 40) {
			ret = ret.substring(0, 40);
		}
		return ret;
	}
}
