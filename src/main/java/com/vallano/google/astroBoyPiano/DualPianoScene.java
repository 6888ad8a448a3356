/*
 * Runs a two-player piano scene with fifteen keys along the bottom edge and a vertically flipped,
 * mirrored row of fifteen along the top, each key paired with an animal sprite that hops when the
 * key sounds. Touches on a key reach PressOneKey, which picks the sound from the sound mode, steps
 * through a song in the tips or baby modes, logs a timed note while recording, and animates the
 * key, its animal and a floating dot. The game-mode, record and play buttons go through
 * pressButton, which also saves the selected recorder slot to an app-private file. Playback and
 * the finished-song replay run playMusicNotes on their own threads, posting each press and release
 * to the engine's update thread and watching the shared gameMode field to know when to stop. A
 * repeating half-second timer blinks the next key to play for as long as the tips mode lasts.
 */
package com.vallano.google.astroBoyPiano;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.MotionEvent;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.ListIterator;
import java.util.Random;

import muneris.android.appevent.AppEvents;

import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.entity.modifier.MoveXModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.AutoParallaxBackground;
import org.anddev.andengine.entity.scene.background.ParallaxBackground;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.modifier.IModifier;
import org.anddev.andengine.util.modifier.ease.EaseElasticOut;

public class DualPianoScene extends GameScene
{
	
	/**
	 * Bold, 26-pixel, black font for the song title, built and loaded in onExtensiveInit.
	 */
	Font font;
	/**
	 * Shows the current song's name in the tips and baby modes; choosing free play hides it again.
	 */
	ChangeableText songTitle;
	
	/**
	 * States held in gameMode: Music is free play, Piano lights the song's next key, Baby plays
	 * the song's next note on any key, and Recording, Playing and Playbackstop drive the recorder
	 * and its playback thread.
	 */
	enum GAMEMODE {Music, Piano, Baby, Recording, Playing, Playbackstop, PlayinPianoMode}
	/**
	 * The sound-mode button toggles only between PianoMode and AnimalMode; AnimalMode plays the
	 * animal sound on top of the piano sound.
	 */
	enum MUSICMODE {PianoMode, AnimalMode, KidMode}
	/**
	 * Buttons that pressButton handles, one for each interface sprite that changes the game mode
	 * or the sound mode.
	 */
	enum BUTTON {MusicGameModeButton, PianoGameModeButton, BabyGameModeButton, RecorderButton, PlaybackButton, MusicModeButton}
	
	GameTextureManager petsTextureManager;
	GameTextureManager interfaceTextureManager;
	GameTextureManager keyUpTextureManager;
	GameTextureManager keyDownTextureManager;
	GameTextureManager keyUpLightTextureManager;
	
	GameTextureManager petUpTextureManager;
	GameTextureManager petDownTextureManager;
	GameTextureManager gameModeButtonTextureManager;
	GameTextureManager recordButtonTextureManager;
	
	// keyUpTextures, keyDownTextures, keyLightTextures, petUpTextures, petDownTextures:
	// [0:7] loaded from files (keyLightTextures are the key lights for the tips piano mode)
	// [8:14] = [1:7]
	// [15:29] = vertically flipped clones of [0:14]
	TextureRegion[] keyUpTextures;
	TextureRegion[] keyDownTextures;
	TextureRegion[] keyLightTextures;
	
	TextureRegion[] petUpTextures;
	TextureRegion[] petDownTextures;
	
	/**
	 * Click sounds; every interface button shown here plays index 1, the Switch file.
	 */
	Sound[] buttonSounds;
	Sound finishSound;
	
	/**
	 * Thirty entries, one per key id; entry i + 15 is the same Sound as entry i, so a top key
	 * plays the note of its bottom twin.
	 */
	Sound[] pianoSounds;
	Sound[] petSounds;
	Sound[] kidSounds;
	
	/**
	 * Indexed by key id like keys, so pets[k] hops when key k sounds.
	 */
	Sprite[] pets;
	/**
	 * Ids 0 to 14 are the bottom row and 15 to 29 the top row; onLoadSprites fills this from
	 * spritesTable.
	 */
	Sprite[] keys;
	/**
	 * The three slot buttons in slot order, repainted by chooseRecorder.
	 */
	Sprite[] recordButtons;
	
	Songs songs = new Songs();
	/**
	 * Three recorder slots of MusicNote(interval, key) in the order played; each interval is the
	 * milliseconds since the previous press or since recording began, and saveMusicNote shifts the
	 * intervals before writing.
	 */
	ArrayList<MusicNote> recorder0 = new ArrayList<MusicNote>();
	ArrayList<MusicNote> recorder1 = new ArrayList<MusicNote>();
	ArrayList<MusicNote> recorder2 = new ArrayList<MusicNote>();
	int previousKeys[] = {-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};
	/**
	 * Slot, 0 to 2, that recording, saving and playback all use; only the slot buttons change it.
	 */
	int currentRecorder = 0;
	// Volatile, as the playback threads read it too.
	volatile GAMEMODE gameMode = GAMEMODE.Music;
	MUSICMODE musicMode = MUSICMODE.PianoMode;
	/**
	 * Wall-clock time in milliseconds of the last recorded press, or of the recording start;
	 * PressOneKey measures each interval from it.
	 */
	long recorderTimer;
	/**
	 * Shared source for the random song picks and for which dot image flashes.
	 */
	Random rand =new Random();
	
	public DualPianoScene(Engine engine, Context context, Hashtable<String,GameScene> scenes, Context mainActivityContext){
		super(engine, context, scenes, mainActivityContext);
	}
	
	/**
	 * Creates the texture managers that the load methods fill later, and the title font, whose
	 * 512x512 texture and font object are handed to the engine.
	 */
	@Override
	protected void onExtensiveInit() {
		petsTextureManager = new GameTextureManager(this.context);
		interfaceTextureManager =new GameTextureManager(this.context);
		keyUpTextureManager = new GameTextureManager(this.context);
		keyDownTextureManager = new GameTextureManager(this.context);
		keyUpLightTextureManager = new GameTextureManager(this.context);
		petUpTextureManager = new GameTextureManager(this.context);
		petDownTextureManager = new GameTextureManager(this.context);
		gameModeButtonTextureManager = new GameTextureManager(this.context);
		recordButtonTextureManager = new GameTextureManager(this.context);
		
		// ChangeableText
		Texture textTexture = new Texture(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// Default typeface in bold at size 26, antialiased, in black.
		font = new Font(textTexture, Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 26, true, Color.BLACK);
		engine.getTextureManager().loadTexture(textTexture);
		engine.getFontManager().loadFont(font);
		
	}

	@Override
	protected void onSetupScene() 
	{	
		// ChangeableText
		songTitle = new ChangeableText(10, 296, font, "AstroBoy Piano", 40);
		songTitle.setVertexBufferManaged(false);
		scene.attachChild(songTitle);
				
		// Binding ties a pointer to the area that handled its press; of the two traversal calls
		// that follow, the later one decides, so areas are checked front to back.
		scene.setTouchAreaBindingEnabled(true);
		scene.setOnAreaTouchTraversalBackToFront();
		scene.setOnAreaTouchTraversalFrontToBack();
		// Scene-level listener for touches no area consumed; it tidies key textures for fingers
		// that slide off the keys.
		scene.setOnSceneTouchListener(new Scene.IOnSceneTouchListener(){
			@Override
			public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
				// Release the edge keys when a move leaves the screen
				if(pSceneTouchEvent.isActionMove()){
					Log.v("[toucheventMOVE3]","[move]" + pSceneTouchEvent.getX() + " " + pSceneTouchEvent.getY());
					if(pSceneTouchEvent.getX() > WIDTH){
						keys[14].setTextureRegion(keyUpTextures[14]);
					}
					if(pSceneTouchEvent.getX() < 0)
					{
						keys[0].setTextureRegion(keyUpTextures[0]);
					}
				}
				// A finger lifted away from the keys lifts the key it last pressed.
				if(pSceneTouchEvent.isActionUp() && previousKeys[pSceneTouchEvent.getPointerID()] != -1){
					keys[previousKeys[pSceneTouchEvent.getPointerID()]].setTextureRegion(keyUpTextures[previousKeys[pSceneTouchEvent.getPointerID()]]);
					previousKeys[pSceneTouchEvent.getPointerID()] = -1;
				}
				return true;
			}			
		});
		// Thirty animals first, then thirty keys, with each key also registered as a touch area.
		for(int i = 0; i < 30; i++)
			scene.attachChild(spritesTable.get("Pet" + i));			
		
		for(int i = 0; i < 30; i++){
			scene.attachChild(spritesTable.get("Key" + i));
			scene.registerTouchArea(spritesTable.get("Key" + i));
		}		
		scene.attachChild(spritesTable.get("ButtonBoard"));
		scene.registerTouchArea(spritesTable.get("ButtonBoard"));
		scene.attachChild(spritesTable.get("MusicGameMode"));
		scene.registerTouchArea(spritesTable.get("MusicGameMode"));
		scene.attachChild(spritesTable.get("PianoGameMode"));
		scene.registerTouchArea(spritesTable.get("PianoGameMode"));
		scene.attachChild(spritesTable.get("BabyGameMode"));
		scene.registerTouchArea(spritesTable.get("BabyGameMode"));
		scene.attachChild(spritesTable.get("Recorder"));
		scene.registerTouchArea(spritesTable.get("Recorder"));
		scene.attachChild(spritesTable.get("Playback"));
		scene.registerTouchArea(spritesTable.get("Playback"));
		scene.attachChild(spritesTable.get("MusicMode"));
		scene.registerTouchArea(spritesTable.get("MusicMode"));
		scene.attachChild(spritesTable.get("Quit"));
		scene.registerTouchArea(spritesTable.get("Quit"));
		scene.attachChild(spritesTable.get("Record0"));
		scene.registerTouchArea(spritesTable.get("Record0"));
		scene.attachChild(spritesTable.get("Record1"));
		scene.registerTouchArea(spritesTable.get("Record1"));
		scene.attachChild(spritesTable.get("Record2"));
		scene.registerTouchArea(spritesTable.get("Record2"));
		
		//Interface shield
		scene.attachChild(spritesTable.get("Shield"));
		scene.registerTouchArea(spritesTable.get("Shield"));
		scene.attachChild(spritesTable.get("ShieldLock"));
		scene.registerTouchArea(spritesTable.get("ShieldLock"));
	}

	@Override
	public void onLoadBackground() 
	{
		// One fixed image: the parallax entity has a factor of 0, so the speed of 5 moves nothing.
		this.backgroundTextureManager.loadImagestoTexture("BabyPiano_IMG/WelcomeSceneBackground/", 
				new String[]{"music_theme_bg.png"}, 
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		AutoParallaxBackground autoParallaxBackground = new AutoParallaxBackground(0x00, 0x00, 0x00, 5);
		autoParallaxBackground.attachParallaxEntity(new ParallaxBackground.ParallaxEntity(0, new Sprite(0, 0, this.backgroundTextureManager.getTextureRegionByFilename("BabyPiano_IMG/WelcomeSceneBackground/music_theme_bg.png"))));
		engine.getTextureManager().loadTexture(this.backgroundTextureManager.getTexture());
		scene.setBackground(autoParallaxBackground);
	}

	@Override
	public void onLoadTextureResource() 
	{
		// Key Textures Loading
		keyUpTextureManager.loadImagestoTexturebyWidth("BabyPiano_IMG/PianoScene/", new String[]{
				"Piano_Key01_Up.png",
				"Piano_Key02_Up.png",
				"Piano_Key03_Up.png", 
				"Piano_Key04_Up.png",
				"Piano_Key05_Up.png",
				"Piano_Key06_Up.png",
				"Piano_Key07_Up.png",
				"Piano_Key08_Up.png",
		 },TextureOptions.BILINEAR_PREMULTIPLYALPHA);
	
		//keyDownTextures
		keyDownTextureManager.loadImagestoTexturebyWidth("BabyPiano_IMG/PianoScene/", new String[]{
				"Piano_Key01_Down.png",
				"Piano_Key02_Down.png",
				"Piano_Key03_Down.png",
				"Piano_Key04_Down.png",
				"Piano_Key05_Down.png",
				"Piano_Key06_Down.png",
				"Piano_Key07_Down.png",
				"Piano_Key08_Down.png",
				},TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		
		// keyLightTextures for the tips piano mode
		keyUpLightTextureManager.loadImagestoTexturebyWidth("BabyPiano_IMG/PianoScene/", new String[]{
				"Piano_Key01_UpLight.png",
				"Piano_Key02_UpLight.png",
				"Piano_Key03_UpLight.png",
				"Piano_Key04_UpLight.png",
				"Piano_Key05_UpLight.png",
				"Piano_Key06_UpLight.png",
				"Piano_Key07_UpLight.png",
				"Piano_Key08_UpLight.png",
			},TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		
		// Pet Textures Loading
		petsTextureManager.loadImagestoTexture("BabyPiano_IMG/PianoScene/", new String[]{
				"music_pet001a.png",
				"music_pet002a.png",
				"music_pet003a.png", 
				"music_pet004a.png",
				"music_pet005a.png",
				"music_pet006a.png",
				"music_pet007a.png",
				"music_pet008a.png",
				"music_pet001b.png",
				"music_pet002b.png",
				"music_pet003b.png", 
				"music_pet004b.png",
				"music_pet005b.png",
				"music_pet006b.png",
				"music_pet007b.png",
				"music_pet008b.png",
			},TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		
		//petUpTextures
		petUpTextureManager.loadImagestoTexture("BabyPiano_IMG/PianoScene/",new String[]{
				"music_pet001a.png",
				"music_pet002a.png",
				"music_pet003a.png", 
				"music_pet004a.png",
				"music_pet005a.png",
				"music_pet006a.png",
				"music_pet007a.png",
				"music_pet008a.png",
				}, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			
		//petDownTextures
		petDownTextureManager.loadImagestoTexture("BabyPiano_IMG/PianoScene/", new String[]{
				"music_pet001b.png",
				"music_pet002b.png",
				"music_pet003b.png", 
				"music_pet004b.png",
				"music_pet005b.png",
				"music_pet006b.png",
				"music_pet007b.png",
				"music_pet008b.png",
		}, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		
		//interface
		interfaceTextureManager.loadImagestoTexture("BabyPiano_IMG/PianoScene/", new String[]{
				"bt_soundmode_animal.png",
				"bt_soundmode_piano.png",
				"bt_soundmode_kid.png",
				"bg_features.png",
				"bt_features_close.png",
				"music_dot01.png",
				"music_dot02.png",
				"bg_shield.png",
				"bt_shield_slide.png",
		},TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		
		//game-mode-button
		gameModeButtonTextureManager.loadImagestoTexture("BabyPiano_IMG/PianoScene/", new String[]{
				"bp_btn1a_ipad.png",
				"bp_btn1b_ipad.png",
			 	"bp_btn2a_ipad.png",
				"bp_btn2b_ipad.png",
				"bp_btn3a_ipad.png",
				"bp_btn3b_ipad.png",
				},TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		
		//record-button
		recordButtonTextureManager.loadImagestoTexture("BabyPiano_IMG/PianoScene/", new String[]{
				"bt_play_tostart.png",
				"bt_play_tostop.png",
				"bt_record_tostart.png",
				"bt_record_tostop.png",
				"bt_recorder_record_used.png",
				"bt_recorder_record.png",
				},TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		
		// Hands the filled textures to the engine; onLoadKeys and onLoadInterface take their
		// regions from these textures.
		engine.getTextureManager().loadTextures(interfaceTextureManager.getTexture()
				,gameModeButtonTextureManager.getTexture()
				,recordButtonTextureManager.getTexture());
		engine.getTextureManager().loadTextures(keyUpTextureManager.getTexture()
				,keyDownTextureManager.getTexture()
				,keyUpLightTextureManager.getTexture());
		engine.getTextureManager().loadTextures(petUpTextureManager.getTexture()
				,petDownTextureManager.getTexture());
	}

	@Override
	public void onLoadSoundResource() 
	{	
		// Sound resources
		for(int i = 0; i < 15; i++)
		{
			// File numbers start at 01, so key 0 plays Piano_Sfx01.mp3 and key 14 plays
			// Piano_Sfx15.mp3.
			soundManager.addSound("Key" + i, "BabyPiano_AUDIO/Piano_Sfx" + String.format("%02d",(i + 1)) + ".mp3");
			soundManager.addSound("Pet" + i, "BabyPiano_AUDIO/Animal_Sfx" + String.format("%02d",(i + 1)) + ".mp3");
		}
		for(int i = 0; i < 8; i++)
			soundManager.addSound("Kid" + i, "BabyPiano_AUDIO/Kid_Sfx" + String.format("%02d",(i + 1)) + ".mp3");
		soundManager.addSound("Finish", "BabyPiano_AUDIO/Finish.mp3");
		
		soundManager.addSound("ButtonSound1", "BabyPiano_AUDIO/Scroll.mp3");
		soundManager.addSound("ButtonSound2", "BabyPiano_AUDIO/Switch.mp3");
		finishSound = soundManager.getSound("Finish");
		
		// Thirty slots so that any key id indexes them directly; the top half repeats the bottom
		// half.
		pianoSounds = new Sound[30];
		petSounds = new Sound[30];
		for(int i = 0; i < 15; i++)
		{
			String keyString = String.format("Key%d", i);
			pianoSounds[i] = soundManager.getSound(keyString);
			pianoSounds[i + 15] = pianoSounds[i];
			
			String petString = String.format("Pet%d", i);
			petSounds[i] = soundManager.getSound(petString);
			petSounds[i + 15] = soundManager.getSound(petString);
			
		}
		// Eight kid voice clips, Kid_Sfx01 to Kid_Sfx08.
		kidSounds = new Sound[]{
				soundManager.getSound("Kid0"),
				soundManager.getSound("Kid1"),
				soundManager.getSound("Kid2"),
				soundManager.getSound("Kid3"),
				soundManager.getSound("Kid4"),
				soundManager.getSound("Kid5"),
				soundManager.getSound("Kid6"),
				soundManager.getSound("Kid7")
		};
		buttonSounds = new Sound[]{
				soundManager.getSound("ButtonSound1"),
				soundManager.getSound("ButtonSound2")
		};
	}

	/**
	 * The two helpers run first because the loop below reads their sprites back from spritesTable
	 * under the names they used.
	 */
	@Override
	public void onLoadSprites() 
	{
		onLoadKeys();
		onLoadInterface();
		
		keys = new Sprite[30];
		pets = new Sprite[30];
		for(int i = 0; i < 30; i++)
		{
			String keyString = String.format("Key%d", i);
			keys[i] = spritesTable.get(keyString);
			String petString = String.format("Pet%d", i);
			pets[i] = spritesTable.get(petString);
		}	
	}
	
	/**
	 * Builds the thirty-entry region arrays and the key and animal sprites for both rows. Bottom
	 * keys 0 to 14 sit at y 601, running left to right from x 39. Top keys 15 to 29 sit at y -11,
	 * running leftwards from x 1161, so key 29 ends at x 41 and the top row reads in the same
	 * order as the bottom row from the opposite edge.
	 */
	private void onLoadKeys()
	{
		keyUpTextures = new TextureRegion[30];
		keyDownTextures = new TextureRegion[30];
		keyLightTextures = new TextureRegion[30];
		
		petUpTextures = new TextureRegion[30];
		petDownTextures = new TextureRegion[30];
		
		for(int i = 0; i < 8; i++){
			// Key TextureRegions
			String filenameString = String.format("BabyPiano_IMG/PianoScene/Piano_Key%02d_Up.png", (i + 1));
			keyUpTextures[i] = this.keyUpTextureManager.getTextureRegionByFilename(filenameString);
			// Keys 8 to 14 reuse the images of keys 1 to 7, so eight files cover fifteen keys; key
			// 9, for one, shows Piano_Key03, and image 0 serves key 0 alone.
			if(i != 0)
				keyUpTextures[i + 7] = keyUpTextures[i];			
			filenameString = String.format("BabyPiano_IMG/PianoScene/Piano_Key%02d_Down.png", (i + 1));
			keyDownTextures[i] = this.keyDownTextureManager.getTextureRegionByFilename(filenameString);
			if(i != 0)
				keyDownTextures[i + 7] = keyDownTextures[i];			
			filenameString = String.format("BabyPiano_IMG/PianoScene/Piano_Key%02d_UpLight.png", (i + 1));
			keyLightTextures[i] = this.keyUpLightTextureManager.getTextureRegionByFilename(filenameString);
			if(i != 0)
				keyLightTextures[i + 7] = keyLightTextures[i];			
			
			// Pet TextureRegions
			filenameString = String.format("BabyPiano_IMG/PianoScene/music_pet%03da.png", (i + 1));
			petUpTextures[i] = this.petUpTextureManager.getTextureRegionByFilename(filenameString);
			if(i != 0)
				petUpTextures[i + 7] = petUpTextures[i];			
			filenameString = String.format("BabyPiano_IMG/PianoScene/music_pet%03db.png", (i + 1));
			petDownTextures[i] = this.petDownTextureManager.getTextureRegionByFilename(filenameString);
			if(i != 0)
				petDownTextures[i + 7] = petDownTextures[i];			
		}
		
		for(int i = 0; i < 15; i++)
		{
			// Cloning before flipping keeps the bottom keys' regions upright, while the copies
			// draw the top row upside down.
			keyUpTextures[i + 15] = keyUpTextures[i].clone();
			keyUpTextures[i + 15].setFlippedVertical(true);
			keyDownTextures[i + 15] = keyDownTextures[i].clone();
			keyDownTextures[i + 15].setFlippedVertical(true);
			keyLightTextures[i + 15] = keyLightTextures[i].clone();
			keyLightTextures[i + 15].setFlippedVertical(true);
			
			petUpTextures[i + 15] = petUpTextures[i].clone();
			petUpTextures[i + 15].setFlippedVertical(true);			
			petDownTextures[i + 15] = petDownTextures[i].clone();
			petDownTextures[i + 15].setFlippedVertical(true);
		}
		
		// loopIndex is a field rather than a local because each anonymous key reads it in a field
		// initializer, and a changing loop local can't be captured; the initializer runs at
		// construction, so keyid keeps the value from that pass.
		for(loopIndex = 0; loopIndex < 15; loopIndex++)
		{
			// Pet Sprites
			Sprite petSprite = new Sprite(loopIndex * KEY_WIDTH + PET_X_BASE, 441, petUpTextures[loopIndex]);
			petSprite.setScale(0.5f);
			this.spritesTable.put("Pet" + loopIndex, petSprite);
			// Key Sprites
			Sprite keySprite = new Sprite(loopIndex * KEY_WIDTH + KEY_X_BASE, KEY_DOWN_Y, keyUpTextures[loopIndex]){
				private int keyid = loopIndex;
				@Override 
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) 
				{
					// A press is reported as unhandled and every other action as handled.
					boolean continuedEvent = true;
					// This is the masked action, so the pointer index is taken out of it: a third
					// finger's pointer-down (517 raw) is 5, as the second's (261 raw) is.
					int actionid = pSceneTouchEvent.getMotionEvent().getActionMasked();
					switch(actionid)
					{
						// MotionEvent.ACTION_DOWN 0, MotionEvent.ACTION_POINTER_DOWN 5, second pointer down 261
						case 0:
						case 5:
						case 261:
							PressOneKey(keyid, pSceneTouchEvent);
							// previousKeys has 32 slots, one for each pointer id from 0 to 31. A
							// slot holds -1 while that pointer presses no key.
							previousKeys[pSceneTouchEvent.getPointerID()] = keyid;
							continuedEvent = false;
							break;
						// MotionEvent.ACTION_UP 1, MotionEvent.ACTION_POINTER_UP 6, second pointer up 262
						case 1:
						case 6:
						case 262:
							// Only a pointer recorded as pressing a key lifts one, and it lifts
							// the key it last pressed, which after a slide can differ from this
							// key.
							if(previousKeys[pSceneTouchEvent.getPointerID()] != -1)
							{
								int previousKey = previousKeys[pSceneTouchEvent.getPointerID()];
								keys[previousKey].setTextureRegion(keyUpTextures[previousKey]);
								// In the tips mode the mirrored top key, id + 15, is reset as
								// well, which also clears any tip light the timer left on it.
								if(gameMode == GAMEMODE.Piano)
									keys[previousKey + 15].setTextureRegion(keyUpTextures[previousKey + 15]);
								previousKeys[pSceneTouchEvent.getPointerID()] = -1;
							}							
							break;
						// MotionEvent.ACTION_MOVE
						case 2:
							// A finger sliding onto a new key lifts the old key and sounds the new
							// one; moving within the same key does nothing, so a key sounds once
							// each time a finger enters it.
							if(previousKeys[pSceneTouchEvent.getPointerID()] != keyid)
							{
								if(previousKeys[pSceneTouchEvent.getPointerID()] != -1)
								{
									keys[previousKeys[pSceneTouchEvent.getPointerID()]].setTextureRegion(keyUpTextures[previousKeys[pSceneTouchEvent.getPointerID()]]);
								}
								PressOneKey(keyid, pSceneTouchEvent);
								previousKeys[pSceneTouchEvent.getPointerID()] = keyid;
							}
							break;
						// MotionEvent.ACTION_CANCEL
						case 3:
							Log.v("[action]","[actionCANCEL]" + keyid + " id:" + pSceneTouchEvent.getPointerID());
							break;
						// MotionEvent.ACTION_OUTSIDE
						case 4:
							Log.v("[action]","[actionOUTSIDE]" + keyid + " id:" + pSceneTouchEvent.getPointerID());
							break;
						default:
							Log.v("[action]","[actionDEFALT]" + keyid + " id:" + pSceneTouchEvent.getPointerID() + " action:" + pSceneTouchEvent.getAction());
							break;
					}
					return continuedEvent;
				}
				
			};
			// Stretched to 80 x 211 whatever the image size; since the spacing is also 80,
			// neighbouring keys meet edge to edge.
			keySprite.setWidth(KEY_WIDTH);
			keySprite.setHeight(KEY_HEIGHT);
			// At z 2 the keys stay above the animals (z 0 or 1) whenever characterPopUp sorts the
			// scene.
			keySprite.setZIndex(2);
			this.spritesTable.put("Key" + loopIndex, keySprite);
		}
		for(loopIndex = 15; loopIndex < 30; loopIndex++)
		{
			// Pet Sprites
			Sprite petSprite = new Sprite(WIDTH - (loopIndex - 15 + 1) * KEY_WIDTH - 160, 110, petUpTextures[loopIndex]);
			petSprite.setScale(0.5f);
			this.spritesTable.put("Pet" + loopIndex, petSprite);
			// Key Sprites
			Sprite keySprite = new Sprite(WIDTH - KEY_X_BASE - (loopIndex - 15 + 1) * KEY_WIDTH, KEY_TOP_Y, keyUpTextures[loopIndex]){
				private int keyid = loopIndex;
				@Override 
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) 
				{
					// Handles touches the same way as the bottom keys, except that a release in
					// the tips mode resets the bottom twin, id - 15.
					boolean continuedEvent = true;
					int actionid = pSceneTouchEvent.getMotionEvent().getActionMasked();
					switch(actionid)
					{
						// MotionEvent.ACTION_DOWN 0, MotionEvent.ACTION_POINTER_DOWN 5, second pointer down 261
						case 0:
						case 5:
						case 261:
							PressOneKey(keyid, pSceneTouchEvent);
							previousKeys[pSceneTouchEvent.getPointerID()] = keyid;
							continuedEvent = false;
							break;
						// MotionEvent.ACTION_UP 1, MotionEvent.ACTION_POINTER_UP 6, second pointer up 262
						case 1:
						case 6:
						case 262:
							if(previousKeys[pSceneTouchEvent.getPointerID()] != -1)
							{
								int previousKey = previousKeys[pSceneTouchEvent.getPointerID()];
								keys[previousKey].setTextureRegion(keyUpTextures[previousKey]);
								if(gameMode == GAMEMODE.Piano)
									keys[previousKey - 15].setTextureRegion(keyUpTextures[previousKey - 15]);
								previousKeys[pSceneTouchEvent.getPointerID()] = -1;
							}							
							break;
						// MotionEvent.ACTION_MOVE
						case 2:
							if(previousKeys[pSceneTouchEvent.getPointerID()] != keyid)
							{
								if(previousKeys[pSceneTouchEvent.getPointerID()] != -1)
								{
									keys[previousKeys[pSceneTouchEvent.getPointerID()]].setTextureRegion(keyUpTextures[previousKeys[pSceneTouchEvent.getPointerID()]]);
								}
								PressOneKey(keyid, pSceneTouchEvent);
								previousKeys[pSceneTouchEvent.getPointerID()] = keyid;
							}
							break;
						// MotionEvent.ACTION_CANCEL
						case 3:
							Log.v("[action]","[actionCANCEL]" + keyid + " id:" + pSceneTouchEvent.getPointerID());
							break;
						// MotionEvent.ACTION_OUTSIDE
						case 4:
							Log.v("[action]","[actionOUTSIDE]" + keyid + " id:" + pSceneTouchEvent.getPointerID());
							break;
						default:
							Log.v("[action]","[actionDEFALT]" + keyid + " id:" + pSceneTouchEvent.getPointerID() + " action:" + pSceneTouchEvent.getAction());
							break;
					}
					return continuedEvent;
				}
				
			};
			keySprite.setWidth(KEY_WIDTH);
			keySprite.setHeight(KEY_HEIGHT);
			keySprite.setZIndex(2);
			this.spritesTable.put("Key" + loopIndex, keySprite);
		}
	}
	
	/**
	 * Builds the button board and the game-mode, record, play, sound-mode, quit, shield and slot
	 * sprites; each button plays the click and passes its work to pressButton, chooseRecorder or
	 * the scene switch.
	 */
	private void onLoadInterface()
	{
		this.spritesTable.put("ButtonBoard",
					new Sprite(BUTTON_BOARD_X,BUTTON_BOARD_Y,interfaceTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bg_features.png")));	
		
		// pressButton later shows the b image on the chosen game mode's button and the a image on
		// the other two.
		this.spritesTable.put("MusicGameMode", new Sprite(453, BUTTON_BOARD_Y, 
				gameModeButtonTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bp_btn1b_ipad.png")){			
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) 
			{
				if(pSceneTouchEvent.isActionDown())
				{
					buttonSounds[1].play();				
					pressButton(BUTTON.MusicGameModeButton);
				}
				return true;
			}
		});
		
		this.spritesTable.put("PianoGameMode", new Sprite(600, BUTTON_BOARD_Y, 
				gameModeButtonTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bp_btn2b_ipad.png")){
			
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) 
			{
				if(pSceneTouchEvent.isActionDown())
				{
					buttonSounds[1].play();
					pressButton(BUTTON.PianoGameModeButton);
				}
				return true;
			}		
		});
		
		this.spritesTable.put("BabyGameMode", new Sprite(739,BUTTON_BOARD_Y,
				gameModeButtonTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bp_btn3b_ipad.png")){
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if(pSceneTouchEvent.isActionDown())
				{
					buttonSounds[1].play();
					pressButton(BUTTON.BabyGameModeButton);
				}
				return true;
			}
		});
		
		// Shows the start image while idle and the stop image while recording.
		this.spritesTable.put("Recorder", new Sprite(209,336,
				recordButtonTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bt_record_tostart.png")){			
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if(pSceneTouchEvent.isActionDown())
				{
					buttonSounds[1].play();
					pressButton(BUTTON.RecorderButton);
				}
				return true;
			}	
		});
		
		this.spritesTable.put("Playback", new Sprite(329,336, 
				recordButtonTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bt_play_tostart.png")){			
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) 
			{
				if(pSceneTouchEvent.isActionDown())
				{
					buttonSounds[1].play();
					pressButton(BUTTON.PlaybackButton);
				}
				return true;
			}
		});
		this.spritesTable.put("MusicMode", new Sprite(886, 386, 
				interfaceTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bt_soundmode_piano.png")){
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if(pSceneTouchEvent.isActionDown())
				{
					buttonSounds[1].play();
					pressButton(BUTTON.MusicModeButton);
				}
				return true;
			}
		});
		// Switches to the scene stored as Welcome and records that name in the activity's
		// SCREEN_TAG.
		this.spritesTable.put("Quit", new Sprite(994,346,
				interfaceTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bt_features_close.png")){
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) 
			{
				if(pSceneTouchEvent.isActionDown())
				{
					buttonSounds[1].play();
					engine.setScene(scenes.get("Welcome").getScene());
					BabyPianoFullActivity activity = (BabyPianoFullActivity)mainActivityContext;
					activity.SCREEN_TAG = "Welcome";
				}
					
				return true;
			}
		});
		// Returns true for every touch, and it is registered after the keys and checked front to
		// back, so a touch on the shield goes no further.
		this.spritesTable.put("Shield", new Sprite(SHIELD_X, SHIELD_Y, 
				interfaceTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bg_shield.png")){
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {				
				return true;
			}
		});
		
		// Dragging left moves the shield and its handle together, with the handle kept 15 pixels
		// left of the shield; a touch at or right of x 1125 doesn't move them.
		this.spritesTable.put("ShieldLock", new Sprite(SHIELD_LOCK_X, SHIELD_LOCK_Y,
				interfaceTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bt_shield_slide.png")){
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) 
			{
				// If Touch down on shield then move shield.
				switch(pSceneTouchEvent.getAction())
				{
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					if(pSceneTouchEvent.getX() < SHIELD_LOCK_X){
						Log.v("","[touch]" + pSceneTouchEvent.getX());
						spritesTable.get("Shield").setPosition(pSceneTouchEvent.getX(), SHIELD_Y);
						spritesTable.get("ShieldLock").setPosition(pSceneTouchEvent.getX() + SHIELD_LOCK_X - SHIELD_X, SHIELD_LOCK_Y);
					}				
					break;
				case MotionEvent.ACTION_UP:
					// If the shield is released past the middle of the scene, it slides back to the right side; otherwise to the left side.
					if(pSceneTouchEvent.getX() > 640){
						spritesTable.get("Shield").clearEntityModifiers();
						spritesTable.get("Shield")
							.registerEntityModifier(new MoveXModifier(0.2f, pSceneTouchEvent.getX(), SHIELD_X));
						spritesTable.get("ShieldLock").clearEntityModifiers();
						spritesTable.get("ShieldLock")
							.registerEntityModifier(new MoveXModifier(0.2f, pSceneTouchEvent.getX(), SHIELD_LOCK_X));
					}
					else{
						// Open position: the shield goes to x 130 and the handle to 115, the same
						// 15-pixel gap as when closed.
						spritesTable.get("Shield").clearEntityModifiers();
						spritesTable.get("Shield")
							.registerEntityModifier(new MoveXModifier(0.2f, pSceneTouchEvent.getX(), 130));
						spritesTable.get("ShieldLock").clearEntityModifiers();
						spritesTable.get("ShieldLock")
							.registerEntityModifier(new MoveXModifier(0.2f, pSceneTouchEvent.getX(), 115));
					}					
					break;
				}				
				return true;
			}
		});
		
		this.spritesTable.put("Record0", new Sprite(195,421,
				recordButtonTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bt_recorder_record_used.png")){
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
					// Compares the raw action, so only a first-finger press selects a slot.
					if(pSceneTouchEvent.getAction() == MotionEvent.ACTION_DOWN){
						buttonSounds[1].play();
						// currentRecorder must be set before chooseRecorder, since that field
						// picks the highlighted button.
						currentRecorder = 0;
						chooseRecorder(0);
					}
					return true;
				}
			});
		this.spritesTable.put("Record1", new Sprite(289,421,
				recordButtonTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bt_recorder_record.png")){
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
					if(pSceneTouchEvent.getAction() == MotionEvent.ACTION_DOWN){
						buttonSounds[1].play();
						currentRecorder = 1;
						chooseRecorder(1);
					}
					return true;
				}
			});
		this.spritesTable.put("Record2", new Sprite(383,421,
				recordButtonTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bt_recorder_record.png")){
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
					if(pSceneTouchEvent.getAction() == MotionEvent.ACTION_DOWN)
					{
						buttonSounds[1].play();
						currentRecorder = 2;
						chooseRecorder(2);
					}
					return true;
				}
			});
		
		recordButtons = new Sprite[]{
				spritesTable.get("Record0"),
				spritesTable.get("Record1"),
				spritesTable.get("Record2"),
		};

	}
	
	/**
	 * Paints the used image on the button of currentRecorder and the plain image on the other two;
	 * the field, which callers set first, decides the slot.
	 */
	private void chooseRecorder(int recorderIndex)
	{
		for(int i = 0; i < 3; i++)
			if(i == currentRecorder)
				recordButtons[i].setTextureRegion(recordButtonTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bt_recorder_record_used.png"));
			else
				recordButtons[i].setTextureRegion(recordButtonTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bt_recorder_record.png"));
	}
	
	/**
	 * Maps 0, 1 and 2 to the three lists; any other index gives null.
	 */
	private ArrayList<MusicNote> selectRecorderbyIndex(int recorderIndex)
	{
		ArrayList<MusicNote> recorder = null;
		switch(recorderIndex){
		case 0:
			recorder = recorder0;
			break;
		case 1:
			recorder = recorder1;
			break;
		case 2:
			recorder = recorder2;
			break;
		}
		return recorder;
	}

	/**
	 * Every mode button first saves the current recorder slot to "dual_recordfileN". Save errors
	 * are printed.
	 */
	private void pressButton(BUTTON pressedButton)
	{
		BabyPianoFullActivity mainActivity = (BabyPianoFullActivity)mainActivityContext;
		switch(pressedButton)
		{
		case MusicGameModeButton:
			
			// The title is hidden and the slot saved on every press, even when free play is
			// already on.
			songTitle.setVisible(false);
			// Set record button to start and save recorders
			spritesTable.get("Recorder").setTextureRegion(recordButtonTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bt_record_tostart.png"));
			try {saveMusicNote(selectRecorderbyIndex(currentRecorder), "dual_recordfile"+currentRecorder);} catch (IOException e1) {e1.printStackTrace();}
			
			// The button images and the mode change only when coming from another mode.
			if(gameMode != GAMEMODE.Music){
				// Set to music game modes
				spritesTable.get("MusicGameMode")
					.setTextureRegion(gameModeButtonTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bp_btn1b_ipad.png"));
				spritesTable.get("PianoGameMode")
					.setTextureRegion(gameModeButtonTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bp_btn2a_ipad.png"));
				spritesTable.get("BabyGameMode")
					.setTextureRegion(gameModeButtonTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bp_btn3a_ipad.png"));
				gameMode = GAMEMODE.Music;
				AppEvents.report("Double Player Mode: FreePlayMode Button Pressed", mainActivity);
			}
			break;
		case PianoGameModeButton:
			
			// Set record button to start and save recorders
			spritesTable.get("Recorder").setTextureRegion(recordButtonTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bt_record_tostart.png"));
			try {saveMusicNote(selectRecorderbyIndex(currentRecorder), "dual_recordfile"+currentRecorder);} catch (IOException e1) {e1.printStackTrace();}
			
			if(gameMode != GAMEMODE.Piano){
				// Set to piano game mode
				spritesTable.get("MusicGameMode")
					.setTextureRegion(gameModeButtonTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bp_btn1a_ipad.png"));
				spritesTable.get("PianoGameMode")
					.setTextureRegion(gameModeButtonTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bp_btn2b_ipad.png"));
				spritesTable.get("BabyGameMode")
					.setTextureRegion(gameModeButtonTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bp_btn3a_ipad.png"));
				// A random song restarts from its first note, and registering the timer starts the
				// tips blinking.
				songs.currentsong = rand.nextInt(songs.songlist.length);
				songs.songlist[songs.currentsong].currentnote = 0;		
				songTitle.setText(songs.songlist[songs.currentsong].getSongname(mainActivityContext));
				songTitle.setVisible(true);
				gameMode = GAMEMODE.Piano;
				// The handler fires every half second until its own callback unregisters it.
				scene.registerUpdateHandler(tipsTimerHandler);
				AppEvents.report("Double Player Mode: TipsPlayMode Button Pressed", mainActivity);
			}
			break;
		case BabyGameModeButton:
			
			// Set record button to start and save recorders
			spritesTable.get("Recorder").setTextureRegion(recordButtonTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bt_record_tostart.png"));
			try {saveMusicNote(selectRecorderbyIndex(currentRecorder), "dual_recordfile"+currentRecorder);} catch (IOException e1) {e1.printStackTrace();}
			
			if(gameMode != GAMEMODE.Baby){
				// Set to baby game mode
				spritesTable.get("MusicGameMode")
					.setTextureRegion(gameModeButtonTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bp_btn1a_ipad.png"));
				spritesTable.get("PianoGameMode")
					.setTextureRegion(gameModeButtonTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bp_btn2a_ipad.png"));
				spritesTable.get("BabyGameMode")
					.setTextureRegion(gameModeButtonTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bp_btn3b_ipad.png"));
				// pick a random song to play
				songs.currentsong = rand.nextInt(songs.songlist.length);
				// Restarting at note 0 makes the first press in baby mode play the song's first
				// note.
				songs.songlist[songs.currentsong].currentnote = 0;
				
				songTitle.setText(songs.songlist[songs.currentsong].getSongname(mainActivityContext));
				songTitle.setVisible(true);
				
				gameMode = GAMEMODE.Baby;
				AppEvents.report("Double Player Mode: BabyPlayMode Button Pressed", mainActivity);
			}
			break;
		case RecorderButton:
			// Stopping a recording saves the take and returns to free play.
			if(gameMode == GAMEMODE.Recording){
				spritesTable.get("Recorder").setTextureRegion(recordButtonTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bt_record_tostart.png"));
				try {
					saveMusicNote(selectRecorderbyIndex(currentRecorder), "dual_recordfile"+currentRecorder);
				} catch (IOException e) {e.printStackTrace();}
				gameMode = GAMEMODE.Music;
				AppEvents.report("Double Player Mode: Record Button Pressed", mainActivity);
			}
			else{
				// Starting goes through free play first, which saves the slot's previous take,
				// then empties the slot and starts the clock; if no key is pressed before
				// stopping, the empty list is not written and the file keeps the earlier take.
				pressButton(BUTTON.MusicGameModeButton);
				spritesTable.get("Recorder").setTextureRegion(recordButtonTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bt_record_tostop.png"));			
				gameMode = GAMEMODE.Recording;
				selectRecorderbyIndex(currentRecorder).clear();
				Date date = new Date();
				recorderTimer = date.getTime();
				AppEvents.report("Double Player Mode: Record Button Pressed", mainActivity);
			}
			break;
		case PlaybackButton:
			// Stopping only sets Playbackstop; the playing thread sees it before its next note,
			// sets the mode back to Music and returns.
			if(gameMode == GAMEMODE.Playing){
				spritesTable.get("Playback").setTextureRegion(recordButtonTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bt_play_tostart.png"));				
				gameMode = GAMEMODE.Playbackstop;
				AppEvents.report("Double Player Mode: Play Button Pressed", mainActivity);
			}
			else
			{	
				AppEvents.report("Double Player Mode: Play Button Pressed", mainActivity);
				// Going through free play first saves the selected slot, so the file read below
				// holds its latest take.
				pressButton(BUTTON.MusicGameModeButton);
				// Playback runs on its own thread so its sleeps don't hold up the engine; only the
				// note presses and releases are posted back to the update thread.
				final Runnable runnable = new Runnable(){
					@Override
					public void run() 
					{
						spritesTable.get("Playback").setTextureRegion(recordButtonTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bt_play_tostop.png"));				
						gameMode = GAMEMODE.Playing;
						try {
							// A slot that was never saved has no file; openFileInput then throws,
							// and the catch restores the play button and free play.
							ArrayList<MusicNote> mnoteload = loadMusicNote("dual_recordfile"+currentRecorder);
							playMusicNotes(mnoteload);
							
							spritesTable.get("Playback").setTextureRegion(recordButtonTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bt_play_tostart.png"));
							// A mode chosen during the playback, such as recording, is kept.
							if(gameMode == GAMEMODE.Playing)
								gameMode = GAMEMODE.Music;
						} catch (Exception e) {
							spritesTable.get("Playback").setTextureRegion(recordButtonTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bt_play_tostart.png"));
							gameMode = GAMEMODE.Music;
							e.printStackTrace();
						}							
					}
				};
				Thread thread = new Thread(runnable);
				thread.start();
			}
			break;
		case MusicModeButton:
			// Toggles only between piano and animal sound; any other sound mode is left unchanged.
			if(musicMode == MUSICMODE.AnimalMode){
				musicMode = MUSICMODE.PianoMode;
				
				spritesTable.get("MusicMode")
					.setTextureRegion(interfaceTextureManager
							.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bt_soundmode_piano.png"));
				AppEvents.report("Double Player Mode: Sound type: Piano", mainActivity);
			}
			else if(musicMode == MUSICMODE.PianoMode){
				musicMode = MUSICMODE.AnimalMode;
				
				spritesTable.get("MusicMode")
					.setTextureRegion(interfaceTextureManager
							.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bt_soundmode_animal.png"));
				AppEvents.report("Double Player Mode: Sound type: Character", mainActivity);
			}
			break;
		}
	}
	
	/**
	 * Sounds a key and animates it; the event is never read, so playback passes null. Piano sound
	 * mode plays the key's note and animal mode adds the animal sound. In baby mode the song's
	 * next note plays whichever key is touched, and once the song has no notes left the press
	 * switches to free play instead.
	 */
	private void PressOneKey(int keyid, TouchEvent pSceneTouchEvent)
	{
		if(musicMode == MUSICMODE.PianoMode){
			if(gameMode == GAMEMODE.Baby)
			{
				MusicNote mn = songs.songlist[songs.currentsong].getNote();
				if(mn != null)
					pianoSounds[mn.key].play();
				else
					pressButton(BUTTON.MusicGameModeButton);
			}
			else{
				pianoSounds[keyid].play();
				songs.songlist[songs.currentsong].isLastNote();
			}
		}
		if(musicMode == MUSICMODE.AnimalMode){
			if(gameMode == GAMEMODE.Baby)
			{
				MusicNote mn = songs.songlist[songs.currentsong].getNote();
				if(mn != null){
					pianoSounds[mn.key].play();
					petSounds[mn.key].play();
				}
				else
					pressButton(BUTTON.MusicGameModeButton);
			}
			else{
				pianoSounds[keyid].play();
				petSounds[keyid].play();
				songs.songlist[songs.currentsong].isLastNote();
			}
		}
		
		// In the tips mode the song advances only when the touched key matches its next note;
		// keyid % 15 folds the top row onto the bottom one, so key 22 matches note key 7.
		if(gameMode == GAMEMODE.Piano)
		{
			if(!songs.songlist[songs.currentsong].isLastNote())
			{
				int currentkey = songs.songlist[songs.currentsong].getNoteWithoutIncrement().key;
				if(currentkey == keyid % 15)
					songs.songlist[songs.currentsong].getNote();
			}
			else 
			{
				// On the final note a match ends the tips mode and, on a new thread, plays the
				// finish sound and then replays the whole song.
				int currentkey = songs.songlist[songs.currentsong].getNoteWithoutIncrement().key;
				if(currentkey == keyid % 15)
				{
					pressButton(BUTTON.MusicGameModeButton);
					// play a finished song
					final Runnable playsong = new Runnable(){
						@Override
						public void run() {
							finishSound.play();
							playMusicNotes(songs.songlist[songs.currentsong].musicnotes);
						}
					};
					new Thread(playsong).start();
				}
			}
		}
		
		// Worked example: recording starts at t = 1000 ms, and keys 3 and 5 are pressed at 1300
		// and 1800, so the slot gets (300, 3) and then (500, 5).
		if(gameMode == GAMEMODE.Recording)
		{
			Date date = new Date();
			long currenttime = date.getTime();
			ArrayList<MusicNote> list = selectRecorderbyIndex(currentRecorder);
			long interval = currenttime - recorderTimer;
			
			list.add(new MusicNote(interval, keyid));
			// Resetting the clock makes the next interval start at this press.
			recorderTimer = currenttime;
		}
		
		if(gameMode != GAMEMODE.PlayinPianoMode){
			this.keys[keyid].setTextureRegion(this.keyDownTextures[keyid]);			
		}
		// Puts this key's animal above the others, then shows its down image until the hop ends.
		characterPopUp(keyid);
		pets[keyid].setTextureRegion(petDownTextures[keyid]);
		// Clearing modifiers first lets a quick second press restart the hop instead of stacking
		// two moves.
		pets[keyid].clearEntityModifiers();
		float petFromX;
		float petToX;
		float petFromY;
		float petToY;
		float musicdotX;
		float musicdotY;
		float musicdotFromY;
		float musicdotToY;
		// Bottom animals start 40 pixels above their resting y of 441 and top animals 40 pixels
		// below 110, then settle back with an elastic ease over 1 s; dots start at the key's left
		// edge and rise from 450 to 350 on the bottom or fall from 250 to 350 on the top.
		if(keyid < 15){
			petFromX = keyid * KEY_WIDTH + PET_X_BASE;
			petToX = keyid * KEY_WIDTH + PET_X_BASE ;
			petFromY = 401;
			petToY = 441;
			musicdotX = keyid * KEY_WIDTH + KEY_X_BASE;
			musicdotY = 501;
			musicdotFromY = 450;
			musicdotToY = 350;
		}
		else{
			petFromX = WIDTH - (keyid - 15 + 1) * KEY_WIDTH - 160;
			petToX = WIDTH - (keyid - 15 + 1) * KEY_WIDTH - 160;
			petFromY = 150;
			petToY = 110;
			musicdotX = WIDTH - (keyid - 15 + 1) * KEY_WIDTH - KEY_X_BASE;
			musicdotY = 501;
			musicdotFromY = 250;
			musicdotToY = 350;
		}
		
		Sprite pet = pets[keyid];
		pet.registerEntityModifier(
			new SequenceEntityModifier(
				new IEntityModifier.IEntityModifierListener(){
					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {						
					}
					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						pets[keyid].setTextureRegion(petUpTextures[keyid]);
					}
				},
				new MoveModifier(1, petFromX, petToX, petFromY, petToY,
						EaseElasticOut.getInstance())));
		
		// flash the little dot when play the button
		TextureRegion region;
		int randNum = rand.nextInt(2);
		if(randNum == 1){
			region = interfaceTextureManager
					.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/music_dot01.png");
		}
		else{
			region = interfaceTextureManager
					.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/music_dot02.png");
		}
		
		// A new dot is created for each press. It fades over 1 s and is then hidden, skipped by
		// updates and detached on the next update.
		Sprite musicdot = new Sprite(musicdotX, musicdotY, region);
		musicdot.registerEntityModifier(new ParallelEntityModifier(
				new IEntityModifier.IEntityModifierListener(){
					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {
					}
					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, final IEntity pItem) {
						pItem.setVisible(false);
						pItem.setIgnoreUpdate(true);
						engine.runOnUpdateThread(new Runnable(){
							@Override
							public void run() {
								scene.detachChild(pItem);
							}
						});
					}
				},
				new AlphaModifier(1, 1, 0),
				new MoveModifier(1, musicdotX, musicdotX, musicdotFromY, musicdotToY))
			);
		scene.attachChild(musicdot);
	}
	
	/**
	 * Sets the key's up image only; the animal resets itself when its hop ends.
	 */
	private void ReleaseOnekey(int keyid)
	{
		keys[keyid].setTextureRegion(keyUpTextures[keyid]);
	}
	
	/**
	 * Writes a slot for playback. Each saved note takes the interval of the note after it and the
	 * last one gets 400 ms, so a stored interval is the wait after that press. From the recording
	 * example, (300, 3), (500, 5) is saved as (500, 3), (400, 5), and Time reports 300. An empty
	 * slot writes nothing.
	 */
	private void saveMusicNote(ArrayList<MusicNote> musicnote, String filename) throws IOException
	{
		if(musicnote.size() == 0)
			return;
		//Replace input sequence to output sequence
		ArrayList<MusicNote> saveMusicnote = new ArrayList<MusicNote>();
		int totalTime = 0;
		for(int i = 0; i < musicnote.size()-1; i++)
		{
			totalTime += musicnote.get(i).interval;
			saveMusicnote.add(new MusicNote(musicnote.get(i + 1).interval,musicnote.get(i).key));
		}
		saveMusicnote.add(new MusicNote(400,musicnote.get(musicnote.size()-1).key));

		BabyPianoFullActivity mainActivity = (BabyPianoFullActivity)mainActivityContext;
		HashMap<String,String> fileInfo = new HashMap<String,String>();
		// Key is the note count and Time the sum, in milliseconds, of the intervals of every note
		// but the last.
		fileInfo.put("Key", ""+musicnote.size());
		fileInfo.put("Time", ""+totalTime);
		AppEvents.report("Double Player Mode: Record File Information ", fileInfo, mainActivity);
		
		// MODE_PRIVATE replaces any earlier file of this name; the list is stored with Java
		// serialization, so MusicNote must stay serializable for these files to load.
		FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
		try {
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(saveMusicnote);
			os.close();
		} finally {
			fos.close();
		}
	}
	
	/**
	 * Reads back a list written by saveMusicNote; a missing file throws from openFileInput, and an
	 * unknown class throws from readObject.
	 */
	private ArrayList<MusicNote> loadMusicNote(String filename) throws StreamCorruptedException, IOException, ClassNotFoundException
	{
		FileInputStream fis = context.openFileInput(filename);
		try {
			ObjectInputStream is = new ObjectInputStream(fis);
			@SuppressWarnings("unchecked")
			ArrayList<MusicNote> musicnote = (ArrayList<MusicNote>) is.readObject();
			is.close();
			return musicnote;
		} finally {
			fis.close();
		}
	}
	
	/**
	 * Plays notes in order on the calling thread: a 1 s lead-in, then for each note a press, a
	 * sleep of its interval and a release. With the saved example it presses key 3, waits 500 ms,
	 * releases it, presses key 5, waits 400 ms and releases it. It sleeps, so it must not run on
	 * the update thread.
	 */
	private void playMusicNotes(ArrayList<MusicNote> musicnotes)
	{
		ListIterator<MusicNote> it = musicnotes.listIterator();
		// The mode the playback began in; free play, recording or another mode chosen since ends it.
		GAMEMODE startMode = gameMode;
		try {
			Thread.sleep(1000);
			while(it.hasNext()){
				// Playback stopped
				if(gameMode == GAMEMODE.Playbackstop){
					gameMode = GAMEMODE.Music;
					return;
				}
				if(gameMode != startMode)
					return;
				final MusicNote mn = it.next();
				// The key is pressed and released on the engine's update thread, the only one that
				// changes the scene.
				engine.runOnUpdateThread(new Runnable(){
					@Override
					public void run() {
						PressOneKey(mn.key,null);
					}
				});
				Thread.sleep(mn.interval);
				engine.runOnUpdateThread(new Runnable(){
					@Override
					public void run() {
						ReleaseOnekey(mn.key);
					}
				});
			}
		} catch (InterruptedException e) {
			// An interrupt ends the loop early, and the method returns normally to its caller.
			e.printStackTrace();
		}
	}

	@Override
	protected void onLoadModifier() {
		
	}
	
	/**
	 * Raises only this key's animal (z 1, the others 0) and re-sorts, so the hopping animal draws
	 * over its neighbours while the keys stay above at z 2.
	 */
	protected void characterPopUp(int keyid)
	{
		for(int i = 0; i < 30; i++)
		{
			if(i == keyid)
				pets[i].setZIndex(1);
			else
				pets[i].setZIndex(0);
		}
		scene.sortChildren();
	}

	/**
	 * Returns to free play, which also saves the selected slot and resets the record button image.
	 */
	public void reset()
	{
		pressButton(BUTTON.MusicGameModeButton);
	}
	
	/**
	 * Layout in a scene 1280 wide: bottom key k starts at x = k * 80 + 39, and its animal at x = k
	 * * 80 - 76.
	 */
	private static final int PET_X_BASE = -76;
	private static final int KEY_X_BASE = 39;
	
	/**
	 * Top keys start partly above the top edge; bottom keys start at y 601, so with a height of
	 * 211 they end at 812.
	 */
	private static final int KEY_TOP_Y = -11;
	private static final int KEY_DOWN_Y = 601;
	private static final int KEY_WIDTH = 80;
	private static final int KEY_HEIGHT = 211;
	
	private static final int WIDTH = 1280;
	private static final int HEIGHT = 800;
	
	private static final int BUTTON_BOARD_X = 170;
	private static final int BUTTON_BOARD_Y = 326;
	
	/**
	 * Closed shield position, with the handle 15 pixels to the left of the shield and 2 pixels
	 * lower.
	 */
	private static final int SHIELD_X = 1140;
	private static final int SHIELD_Y = 306;
	private static final int SHIELD_LOCK_X = 1125;
	private static final int SHIELD_LOCK_Y = 308;
	int loopIndex;
	TimerHandler tipsTimerHandler;
	/**
	 * Every half second in the tips mode, flips the next note's bottom key and its top twin
	 * between up and lit, so they blink. It unregisters its handler once the song has no next
	 * note, or once the mode has left the tips modes, resetting all thirty keys to up in that
	 * second case.
	 */
	ITimerCallback tipsTimerCallback = new ITimerCallback() {
		
		@Override
		public void onTimePassed(TimerHandler pTimerHandler) {
			if(songs.songlist[songs.currentsong].getNoteWithoutIncrement() != null){
				int key = songs.songlist[songs.currentsong].getNoteWithoutIncrement().key;
				// A key showing its down or lit image goes to up; a key showing up goes to lit.
				keys[key].setTextureRegion(keys[key].getTextureRegion() == keyUpTextures[key] ? keyLightTextures[key] : keyUpTextures[key]);
				// The top twin of bottom key k is key k + 15.
				key += 15;
				keys[key].setTextureRegion(keys[key].getTextureRegion() == keyUpTextures[key] ? keyLightTextures[key] : keyUpTextures[key]);
			}
			else {
				scene.unregisterUpdateHandler(tipsTimerHandler);
			}
			
			if(gameMode != GAMEMODE.Piano && gameMode != GAMEMODE.PlayinPianoMode){
				for(int i = 0; i < 30; i++){
					keys[i].setTextureRegion(keyUpTextures[i]);
				}
				scene.unregisterUpdateHandler(tipsTimerHandler);
			}
		}
	};
	
	{
		// This block runs after the field initializers written above it, so tipsTimerCallback
		// is already set here.
		tipsTimerHandler = new TimerHandler(0.5f, true, tipsTimerCallback);
	}
}
