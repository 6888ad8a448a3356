package com.vallano.google.astroBoyPiano;

import android.content.Context;

import java.io.IOException;
import java.util.Hashtable;

import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.audio.sound.SoundFactory;
import org.anddev.andengine.engine.Engine;

/**
 * Keeps loaded sounds by id; adding an id again replaces the sound stored under it.
 */
public class GameSoundManager  {
	
	private Hashtable<String,Sound> soundsTable = new Hashtable<String,Sound>();
	
	private Engine engine;
	private Context context;
	
	
	public GameSoundManager(Engine engine, Context context) {
		super();
		this.engine = engine;
		this.context = context;
	}

	
	/**
	 * Gets the sound registered under the given id from the soundTable.
	 * 
	 * @param id key the sound was added with
	 * @return the sound, or null if no sound was added under this id
	 */
	public Sound getSound(String id) {

	
		//If the sound is loaded, have it in the table.
		if( soundsTable.containsKey(id))
			return soundsTable.get(id);

		
		//If it is still not in table, it have no chance to get a proper sound.
		return null;
	}
	
	/**
	 * Returns false and leaves the table unchanged if loading fails; a null id throws at put,
	 * since Hashtable rejects null keys.
	 */
	public boolean addSound(String SoundID, String SoundPath){
		Sound sound;
		try {
			sound = SoundFactory.createSoundFromAsset(engine.getSoundManager(),context, SoundPath);
		} catch (final IllegalStateException e) {
			e.printStackTrace();
			return false;
		} catch (final IOException e) {
			e.printStackTrace();
			return false;
        }
		soundsTable.put(SoundID, sound);
		return true;
	}

}
