/*
 * Runs an eight-key touch piano on a 480 by 320 AndEngine scene: it loads key, pet and button
 * images and sounds, builds the sprites with their touch handlers, and plays a sound for each
 * press. Finger input reaches PressOneKey through the key sprites and a scene listener, which
 * share previousKeys, one pressed key per pointer ID. PressOneKey picks samples by musicMode,
 * follows the current song in Baby and Piano modes, appends timed notes to the chosen recorder
 * slot while recording, and animates the pet, the key and a rising note dot. pressButton drives
 * gameMode: the free play, Piano and Baby buttons save the chosen slot to a private file, and
 * starting a recording or a playback passes through free play first. Playback and song replays run
 * on their own threads, which sleep between notes, post each press and release to the engine's
 * update thread, and stop once gameMode changes.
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
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.entity.modifier.MoveXModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.PathModifier;
import org.anddev.andengine.entity.modifier.RotationModifier;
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
import org.anddev.andengine.util.modifier.ease.EaseSineInOut;

public class PianoSceneLowRes extends GameScene {
	/**
	 * Scene size in pixels. Eight keys of KEY_WIDTH 60 starting at KEY_X_BASE 0 fill the width of
	 * 480 exactly, so a touch with x above WIDTH or below 0 lies past the last or the first key.
	 */
	private static final int HEIGHT = 320;
	private static final int WIDTH = 480;
	
	// PET start from this left part
	private static final int PET_X_BASE = -32;

	private static final int KEY_X_BASE = 0;
	/**
	 * Keys are drawn from y 173. Pets rest 80 px higher at y 93 and hop from 143 back up to 93.
	 * Each pet sits PET_X_BASE, 32 px, left of its key, so pet 2 is at x 88 above key 2 at x 120.
	 */
	private static final int KEY_Y = 173;
	private static final int KEY_HEIGHT = 157;
	private static final int KEY_WIDTH = 60;
	/**
	 * Centres a 380 by 270 area: (480 - 380) / 2 = 50 and (320 - 270) / 2 = 25. Every button
	 * position below is an offset from this corner.
	 */
	private static final int BUTTON_BOARD_X = (WIDTH - 380) / 2;
	private static final int BUTTON_BOARD_Y = (HEIGHT - 270) / 2;
	
	/**
	 * The shield rests at x 50 + 393 = 443, y 25 - 5 = 20, and its handle at x 435, y 21, so the
	 * handle sits 8 px left of the shield, as SHIELD_LOCK_X - SHIELD_X is -8.
	 */
	private static final int SHIELD_X = BUTTON_BOARD_X + 393;
	private static final int SHIELD_Y = BUTTON_BOARD_Y - 5;
	private static final int SHIELD_LOCK_X = BUTTON_BOARD_X + 385;
	private static final int SHIELD_LOCK_Y = SHIELD_Y + 1;

	/**
	 * Buttons routed through pressButton. The quit, shield and recorder slot sprites handle their
	 * touches in their own code.
	 */
	enum BUTTON {
		MusicGameModeButton, PianoGameModeButton, BabyGameModeButton, RecorderButton, PlaybackButton, MusicModeButton
	};

	/**
	 * Music is free play, Piano lights the song's next key and waits for it, Baby sounds the
	 * song's notes whatever key is pressed, Recording and Playing mark an active recording or
	 * playback, and Playbackstop asks a running playback to end.
	 */
	enum GAMEMODE {
		Music, Piano, Baby, Recording, Playing, Playbackstop,PlayinPianoMode
	};

	/**
	 * Chooses the sound set: PianoMode plays the piano sample, AnimalMode plays the piano and pet
	 * samples together, and KidMode plays the kid sample.
	 */
	enum MUSICMODE {
		PianoMode, AnimalMode, KidMode
	}

	// KeyBoard Piano Coordinator
	GameTextureManager interfaceTextureManager;
	/**
	 * Extra texture managers for pet and interface images. They are created in onExtensiveInit and
	 * loaded into the engine together with the scene's own textureManager, which holds the key
	 * images.
	 */
	GameTextureManager petsTextureManager;
	/**
	 * Indexed by key id 0 to 7 in file name order. A key's up, down and light regions share one
	 * index, and the tips timer and release code swap between them.
	 */
	TextureRegion[] keyUpTextures;
	TextureRegion[] keyDownTextures;
	TextureRegion[] keyLightTextures;
	/**
	 * One sample per key id, matching the keys and pets arrays, filled in onLoadSoundResource.
	 * buttonSounds holds the scroll sample at 0 and the switch sample at 1, and the buttons play
	 * index 1.
	 */
	Sound[] pianoSounds;
	Sound[] petSounds;
	Sound[] kidSounds;
	Sound[] buttonSounds;

	TextureRegion[] petUpTextures;
	TextureRegion[] petDownTextures;
	/**
	 * Filled from spritesTable once the sprites exist, for direct access by key id or recorder
	 * slot.
	 */
	Sprite[] recordButtons;
	Sprite[] keys;
	Sprite[] pets;

	Font font;
	ChangeableText songTitle;

	/**
	 * Shared counter for the setup loops. Each key sprite copies its value into keyid while it is
	 * built, because index keeps changing afterwards.
	 */
	int index; // finger & sound & note & pet index
	Sound finishSound;
	/**
	 * The song modes pick songs.currentsong with rand.nextInt(9), so songlist must hold at least
	 * nine songs.
	 */
	Songs songs = new Songs();

	/**
	 * Three in-memory recorder slots, saved as recordfile0 to recordfile2. While recording, each
	 * note's interval is the time in ms since the previous press, or since recording began for the
	 * first press.
	 */
	ArrayList<MusicNote> recorder0 = new ArrayList<MusicNote>();
	ArrayList<MusicNote> recorder1 = new ArrayList<MusicNote>();
	ArrayList<MusicNote> recorder2 = new ArrayList<MusicNote>();
	/**
	 * Timestamp in ms of the recording start or of the last recorded press. PressOneKey subtracts
	 * it to get each interval.
	 */
	long recorderTimer;
	
	/**
	 * One slot per pointer ID, holding the key that pointer last pressed. Every ID from 0 to 31
	 * has a slot, and 8 means "no key" because real keys are 0 to 7.
	 */
	int[] previousKeys = { 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8 }; //8 means invalid number
	/**
	 * Slot 0, 1 or 2, chosen with the Record buttons. Saving, recording and playback all read it.
	 */
	int currentRecorder = 0;
	// Volatile, as the playback threads read it too.
	volatile GAMEMODE gameMode = GAMEMODE.Music;
	MUSICMODE musicMode = MUSICMODE.PianoMode;

	Random rand = new Random();

	/**
	 * While registered, each 0.5 s tick flips the key of the song's expected note. It unregisters
	 * itself when there is no next note, or when the mode is neither Piano nor PlayinPianoMode,
	 * and in that second case it also sets all eight keys back to up.
	 */
	ITimerCallback tipsTimerCallback = new ITimerCallback() {
		@Override
		public void onTimePassed(TimerHandler pTimerHandler) {
			if (songs.songlist[songs.currentsong].getNoteWithoutIncrement() != null) {
				int key = songs.songlist[songs.currentsong]
						.getNoteWithoutIncrement().key;
				// The test is against the up image, so a lit key goes to up and an up key goes to
				// lit, giving a half-second blink. A key shown down at that moment goes to up.
				keys[key]
						.setTextureRegion(keys[key].getTextureRegion() == keyUpTextures[key] ? keyLightTextures[key]
								: keyUpTextures[key]);
			} else {
				scene.unregisterUpdateHandler(tipsTimerHandler);
			}
			// If user selected another mode, stop learning mode timer
			if (gameMode != GAMEMODE.Piano && gameMode!=GAMEMODE.PlayinPianoMode) {
				for (int i = 0; i < 8; i++)
					keys[i].setTextureRegion(keyUpTextures[i]);
				scene.unregisterUpdateHandler(tipsTimerHandler);
			}
		}
	};

	/**
	 * Repeating 0.5 s timer. pressButton registers it when Piano mode starts, and its callback
	 * removes it.
	 */
	TimerHandler tipsTimerHandler = new TimerHandler(0.5f, true,
			tipsTimerCallback);

	public PianoSceneLowRes(Engine engine, Context context,
			Hashtable<String, GameScene> scenes, Context mainActivityContext) {
		super(engine, context, scenes, mainActivityContext);
	}

	@Override
	protected void onExtensiveInit() {
		// Creates the managers that onLoadTextureResource fills, plus a 16-point bold black font
		// on its own 512 by 512 texture. Both the texture and the font must be loaded into the
		// engine before the title can draw.
		petsTextureManager = new GameTextureManager(context);
		interfaceTextureManager= new GameTextureManager(context);
		Texture fontTexture = new Texture(512, 512,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		font = new Font(fontTexture, Typeface.create(Typeface.DEFAULT,
				Typeface.BOLD), 16, true, Color.BLACK);
		this.engine.getTextureManager().loadTexture(fontTexture);
		this.engine.getFontManager().loadFont(this.font);
	}

	@Override
	protected void onSetupScene() {
		// Title at (10, 2) with room for 40 characters. The song modes set it to the song name,
		// and free play hides it.
		songTitle = new ChangeableText(10, 2, font, "AstroBoy Piano", 40);
		songTitle.setVertexBufferManaged(false);
		scene.attachChild(songTitle);
		 
		// With binding on, a pointer is bound to an area only when that area handles its down. The
		// keys decline the down so a finger can slide across keys, while the shield handle accepts
		// it so its drag keeps arriving. The later front-to-back call is the traversal left in
		// effect.
		scene.setTouchAreaBindingEnabled(true);
		scene.setOnAreaTouchTraversalBackToFront();
		scene.setOnAreaTouchTraversalFrontToBack();
		// Gets the touches that no touch area handled, including key downs, which return false. It
		// reacts only to moves past the keyboard ends and to lifted fingers.
		scene.setOnSceneTouchListener(new Scene.IOnSceneTouchListener(){
			@Override
			public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
				if(pSceneTouchEvent.isActionMove())
				{
					Log.v("[toucheventMOVE3]","[move]"+pSceneTouchEvent.getX()+" "+pSceneTouchEvent.getY());
					// A finger sliding past either end of the keyboard reaches no key area, so the
					// end key is lifted here.
					if(pSceneTouchEvent.getX()>WIDTH)
					{
						keys[7].setTextureRegion(keyUpTextures[7]);
					}
					if(pSceneTouchEvent.getX()<0)
					{
						keys[0].setTextureRegion(keyUpTextures[0]);
					}
				}
				// A finger lifted away from the keys, which no key area takes, lifts the key it
				// last pressed.
				if(pSceneTouchEvent.isActionUp() && previousKeys[pSceneTouchEvent.getPointerID()]!=8)
				{
					keys[previousKeys[pSceneTouchEvent.getPointerID()]].setTextureRegion(keyUpTextures[previousKeys[pSceneTouchEvent.getPointerID()]]);
					previousKeys[pSceneTouchEvent.getPointerID()]=8;
				}
				// Returning true marks every touch as handled by the scene.
				return true;
			}});
		
		// Pets go in before keys so keys draw over them even before characterPopUp first sorts the
		// children by z.
		for (index = 0; index < 8; index++)
			scene.attachChild(spritesTable.get("Pet" + index));
		for (index = 0; index < 8; index++) {
			scene.attachChild(spritesTable.get("Key"+index));
			scene.registerTouchArea(spritesTable.get("Key"+index));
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
		// Attached and registered after the board and buttons, so they draw over them. The
		// shield's handler returns true for every touch, so a button under it gets no touch.
		scene.attachChild(spritesTable.get("Shield"));
		scene.registerTouchArea(spritesTable.get("Shield"));
		scene.attachChild(spritesTable.get("ShieldLock"));
		scene.registerTouchArea(spritesTable.get("ShieldLock"));
	}

	@Override
	public void onLoadBackground() {
		// load the bg's texture's imagefiles TO it's textureManager
		backgroundTextureManager.loadImagestoTexture(
				"BabyPiano_IMG/LowRes/WelcomeSceneBackground/",
				new String[] {
						"music_theme_bg.png"}, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		
		// Black background with one parallax layer at factor 0, so the image stays still even
		// though the background auto-scrolls at rate 5.
		AutoParallaxBackground autoParallaxBackground = new AutoParallaxBackground(
				0, 0, 0, 5);
		autoParallaxBackground.attachParallaxEntity(new ParallaxBackground.ParallaxEntity(0.0f, 
				new Sprite(0, 0,
						backgroundTextureManager.getTextureRegionByFilename("BabyPiano_IMG/LowRes/WelcomeSceneBackground/music_theme_bg.png"))));
		
		// The region has to exist before the Sprite above uses it. The texture goes into the
		// engine afterwards, and only then is the background set.
		this.engine.getTextureManager().loadTexture(
				backgroundTextureManager.getTexture());
		scene.setBackground(autoParallaxBackground);
	}

	@Override
	public void onLoadTextureResource() {
		// Twenty-four key images, eight up, eight down and eight lit, in key order. onLoadSprites
		// reads them back by the same paths.
		textureManager.loadImagestoTexturebyWidth(
				"BabyPiano_IMG/LowRes/PianoScene/",
				new String[] { 
						"Piano_Key01_Up.png",
						"Piano_Key02_Up.png", 
						"Piano_Key03_Up.png", 
						"Piano_Key04_Up.png",
						"Piano_Key05_Up.png", 
						"Piano_Key06_Up.png", 
						"Piano_Key07_Up.png",
						"Piano_Key08_Up.png",
						"Piano_Key01_Down.png",
						"Piano_Key02_Down.png", 
						"Piano_Key03_Down.png", 
						"Piano_Key04_Down.png",
						"Piano_Key05_Down.png", 
						"Piano_Key06_Down.png", 
						"Piano_Key07_Down.png",
						"Piano_Key08_Down.png",
						"Piano_Key01_UpLight.png",
						"Piano_Key02_UpLight.png", 
						"Piano_Key03_UpLight.png", 
						"Piano_Key04_UpLight.png",
						"Piano_Key05_UpLight.png", 
						"Piano_Key06_UpLight.png", 
						"Piano_Key07_UpLight.png",
						"Piano_Key08_UpLight.png"},	TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// Sixteen pet images: the a set is shown at rest and the b set while a pet hops.
		petsTextureManager.loadImagestoTexture(
				"BabyPiano_IMG/LowRes/PianoScene/",
				new String[] {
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
						"music_pet008b.png"},	TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// For the three mode buttons, the b image marks the active mode and the a image the
		// others. The other images are the play and record start and stop forms, the three sound
		// modes, the board and close button, two note dots, the shield and its handle, and the
		// chosen and plain recorder slots.
		interfaceTextureManager.loadImagestoTexture(
				"BabyPiano_IMG/LowRes/PianoScene/",
				new String[] { 
						"bp_btn1a_ipad.png",
						"bp_btn1b_ipad.png",
						"bp_btn2a_ipad.png",
						"bp_btn2b_ipad.png",
						"bp_btn3a_ipad.png",
						"bp_btn3b_ipad.png",
						"bt_play_tostart.png",
						"bt_play_tostop.png",
						"bt_record_tostart.png",
						"bt_record_tostop.png",
						"bt_soundmode_animal.png",
						"bt_soundmode_piano.png",
						"bt_soundmode_kid.png",
						"bg_features.png",
						"bt_features_close.png",
						"music_dot01.png",
						"music_dot02.png",
						"bg_shield.png",
						"bt_shield_slide.png",
						"bt_recorder_record_used.png",
						"bt_recorder_record.png"
						},	TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// we only load the textureManager's texture as the texture resources
		// and put that to engine
		// you can load a number of texture and put them to engine at a time
		engine.getTextureManager().loadTextures(textureManager.getTexture(),
				petsTextureManager.getTexture(), interfaceTextureManager.getTexture());

	}

	@Override
	public void onLoadSoundResource() {
		// soundManager.addSound(soundname, filepath)
		for (int i = 0; i < 8; i++) {
			soundManager.addSound("Key" + i, "BabyPiano_AUDIO/Piano_Sfx0"
					+ (i + 1) + ".mp3");
			soundManager.addSound("Pet" + i, "BabyPiano_AUDIO/Animal_Sfx0"
					+ (i + 1) + ".mp3");
			soundManager.addSound("Kid" + i, "BabyPiano_AUDIO/Kid_Sfx0"
					+ (i + 1) + ".mp3");
		}
		soundManager.addSound("Finish", "BabyPiano_AUDIO/Finish.mp3");
		soundManager.addSound("ButtonSound1", "BabyPiano_AUDIO/Scroll.mp3");
		soundManager.addSound("ButtonSound2", "BabyPiano_AUDIO/Switch.mp3");

		// Played when a Piano mode song is completed, just before the song is replayed.
		finishSound = soundManager.getSound("Finish");

		// Fetched by name once every sound is added, so each array holds keys 0 to 7 in order.
		pianoSounds = new Sound[] { soundManager.getSound("Key0"),
				soundManager.getSound("Key1"), soundManager.getSound("Key2"),
				soundManager.getSound("Key3"), soundManager.getSound("Key4"),
				soundManager.getSound("Key5"), soundManager.getSound("Key6"),
				soundManager.getSound("Key7") };
		petSounds = new Sound[] { soundManager.getSound("Pet0"),
				soundManager.getSound("Pet1"), soundManager.getSound("Pet2"),
				soundManager.getSound("Pet3"), soundManager.getSound("Pet4"),
				soundManager.getSound("Pet5"), soundManager.getSound("Pet6"),
				soundManager.getSound("Pet7") };
		kidSounds = new Sound[] { soundManager.getSound("Kid0"),
				soundManager.getSound("Kid1"), soundManager.getSound("Kid2"),
				soundManager.getSound("Kid3"), soundManager.getSound("Kid4"),
				soundManager.getSound("Kid5"), soundManager.getSound("Kid6"),
				soundManager.getSound("Kid7") };
		buttonSounds = new Sound[] { soundManager.getSound("ButtonSound1"),
				soundManager.getSound("ButtonSound2") };
	}

	@Override
	public void onLoadSprites() {
		final String filePath = "BabyPiano_IMG/LowRes/PianoScene/";

		// Setup Key Sprites
		keyUpTextures = new TextureRegion[] {
				textureManager
						.getTextureRegionByFilename(filePath + "Piano_Key01_Up.png"),
				textureManager
						.getTextureRegionByFilename(filePath + "Piano_Key02_Up.png"),
				textureManager
						.getTextureRegionByFilename(filePath + "Piano_Key03_Up.png"),
				textureManager
						.getTextureRegionByFilename(filePath + "Piano_Key04_Up.png"),
				textureManager
						.getTextureRegionByFilename(filePath + "Piano_Key05_Up.png"),
				textureManager
						.getTextureRegionByFilename(filePath + "Piano_Key06_Up.png"),
				textureManager
						.getTextureRegionByFilename(filePath + "Piano_Key07_Up.png"),
				textureManager
						.getTextureRegionByFilename(filePath + "Piano_Key08_Up.png"),
		};
		// Setup Key Down Texture
		keyDownTextures = new TextureRegion[] {
				textureManager
						.getTextureRegionByFilename(filePath + "Piano_Key01_Down.png"),
				textureManager
						.getTextureRegionByFilename(filePath + "Piano_Key02_Down.png"),
				textureManager
						.getTextureRegionByFilename(filePath + "Piano_Key03_Down.png"),
				textureManager
						.getTextureRegionByFilename(filePath + "Piano_Key04_Down.png"),
				textureManager
						.getTextureRegionByFilename(filePath + "Piano_Key05_Down.png"),
				textureManager
						.getTextureRegionByFilename(filePath + "Piano_Key06_Down.png"),
				textureManager
						.getTextureRegionByFilename(filePath + "Piano_Key07_Down.png"),
				textureManager
						.getTextureRegionByFilename(filePath + "Piano_Key08_Down.png"),
		};

		// Setup Key Light Texture
		keyLightTextures = new TextureRegion[] {
				textureManager
						.getTextureRegionByFilename(filePath + "Piano_Key01_UpLight.png"),
				textureManager
						.getTextureRegionByFilename(filePath + "Piano_Key02_UpLight.png"),
				textureManager
						.getTextureRegionByFilename(filePath + "Piano_Key03_UpLight.png"),
				textureManager
						.getTextureRegionByFilename(filePath + "Piano_Key04_UpLight.png"),
				textureManager
						.getTextureRegionByFilename(filePath + "Piano_Key05_UpLight.png"),
				textureManager
						.getTextureRegionByFilename(filePath + "Piano_Key06_UpLight.png"),
				textureManager
						.getTextureRegionByFilename(filePath + "Piano_Key07_UpLight.png"),
				textureManager
						.getTextureRegionByFilename(filePath + "Piano_Key08_UpLight.png"),
		};
		// Setup Pet Up Texture
		petUpTextures = new TextureRegion[] {
				petsTextureManager
						.getTextureRegionByFilename(filePath + "music_pet001a.png"),
				petsTextureManager
						.getTextureRegionByFilename(filePath + "music_pet002a.png"),
				petsTextureManager
						.getTextureRegionByFilename(filePath + "music_pet003a.png"),
				petsTextureManager
						.getTextureRegionByFilename(filePath + "music_pet004a.png"),
				petsTextureManager
						.getTextureRegionByFilename(filePath + "music_pet005a.png"),
				petsTextureManager
						.getTextureRegionByFilename(filePath + "music_pet006a.png"),
				petsTextureManager
						.getTextureRegionByFilename(filePath + "music_pet007a.png"),
				petsTextureManager
						.getTextureRegionByFilename(filePath + "music_pet008a.png") 
		};

		// Setup Pet Down Texture
		petDownTextures = new TextureRegion[] {
				petsTextureManager
						.getTextureRegionByFilename(filePath + "music_pet001b.png"),
				petsTextureManager
						.getTextureRegionByFilename(filePath + "music_pet002b.png"),
				petsTextureManager
						.getTextureRegionByFilename(filePath + "music_pet003b.png"),
				petsTextureManager
						.getTextureRegionByFilename(filePath + "music_pet004b.png"),
				petsTextureManager
						.getTextureRegionByFilename(filePath + "music_pet005b.png"),
				petsTextureManager
						.getTextureRegionByFilename(filePath + "music_pet006b.png"),
				petsTextureManager
						.getTextureRegionByFilename(filePath + "music_pet007b.png"),
				petsTextureManager
						.getTextureRegionByFilename(filePath + "music_pet008b.png"),
		};
		
		// Builds pet i and key i for each key id, the pet with its rest image a and the key with
		// its up image. A key's id is its index into every texture, sound and pet array.
		for(index=0;index<8;index++)
		{
			// Pet x is 60 * index - 32 and y is KEY_Y - 80 = 93, the rest point where the hop
			// animation ends.
			Sprite pet = new Sprite(PET_X_BASE+KEY_WIDTH*index, KEY_Y-80,
					petsTextureManager
							.getTextureRegionByFilename(filePath + "music_pet00"+(index+1)+"a.png"));
			spritesTable.put("Pet"+index, pet);
			Sprite key = new Sprite(KEY_X_BASE+KEY_WIDTH*index, KEY_Y,
					textureManager.getTextureRegionByFilename(filePath + "Piano_Key0"+(index+1)+"_Up.png")
					)
			{
				// Copied at construction. By the time touches arrive, index has moved on to 8.
				private int keyid = index;
				@Override
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, final float pTouchAreaLocalY) {
					// Masked, so that the pointer index bits of a third or later finger's down or
					// up match the cases below too.
					int actionid = pSceneTouchEvent.getMotionEvent().getActionMasked();
					switch(actionid){
					// A down presses this key and stores it for the pointer. Returning false
					// leaves the pointer unbound, so its later moves are hit-tested again.
					case  MotionEvent.ACTION_DOWN:
					case  MotionEvent.ACTION_POINTER_DOWN:
					case  MotionEvent.ACTION_POINTER_2_DOWN:
						PressOneKey(keyid, pSceneTouchEvent);
						previousKeys[pSceneTouchEvent.getPointerID()] = keyid;
						return false;
					// An up lifts whichever key this pointer last pressed, which can differ from
					// this key after a slide, and clears its slot to 8.
					case  MotionEvent.ACTION_UP:
					case  MotionEvent.ACTION_POINTER_UP:
					case  MotionEvent.ACTION_POINTER_2_UP:
						//if you pick up your finger, then all key will not press at any time
						if(previousKeys[pSceneTouchEvent.getPointerID()]!=8){
							keys[previousKeys[pSceneTouchEvent.getPointerID()]].setTextureRegion(keyUpTextures[previousKeys[pSceneTouchEvent.getPointerID()]]);
							//init the finger data
							previousKeys[pSceneTouchEvent.getPointerID()]=8;
							}
						break;
					case MotionEvent.ACTION_CANCEL:
						Log.v("[action]","[actionCANCEL]"+keyid+" id:"+pSceneTouchEvent.getPointerID());
						break;
					case MotionEvent.ACTION_OUTSIDE:
						Log.v("[action]","[actionOUTSIDE]"+keyid+" id:"+pSceneTouchEvent.getPointerID());
						break;
					// A move within the same key does nothing. A move onto a new key lifts the old
					// one and presses this one, so sliding from key 2 to key 3 lifts 2, sounds 3
					// and stores 3 for the pointer.
					case MotionEvent.ACTION_MOVE:
						if(previousKeys[pSceneTouchEvent.getPointerID()]==keyid)
						{
							break;
						}
						if(previousKeys[pSceneTouchEvent.getPointerID()]!=8)
						{
							keys[previousKeys[pSceneTouchEvent.getPointerID()]].setTextureRegion(keyUpTextures[previousKeys[pSceneTouchEvent.getPointerID()]]);
						}
						PressOneKey(keyid, pSceneTouchEvent);
						previousKeys[pSceneTouchEvent.getPointerID()] = keyid;
						break;
					default:
						Log.v("[action]","[actionDEFALT]"+keyid+" id:"+pSceneTouchEvent.getPointerID()+" action:"+pSceneTouchEvent.getAction());
						break;
					}
					return true;
				}
			};
			// Z 2 keeps keys above the pets, which characterPopUp sets to 0 or 1.
			key.setZIndex(2);
			spritesTable.put("Key"+index, key);
		}
		// Builds the board and buttons before the arrays below gather their sprites from the
		// table.
		onLoadInterface();
		
		// Read back only after the loop has put all eight keys and pets into spritesTable.
		keys = new Sprite[] { spritesTable.get("Key0"),
				spritesTable.get("Key1"), spritesTable.get("Key2"),
				spritesTable.get("Key3"), spritesTable.get("Key4"),
				spritesTable.get("Key5"), spritesTable.get("Key6"),
				spritesTable.get("Key7") };
		pets = new Sprite[] { spritesTable.get("Pet0"),
				spritesTable.get("Pet1"), spritesTable.get("Pet2"),
				spritesTable.get("Pet3"), spritesTable.get("Pet4"),
				spritesTable.get("Pet5"), spritesTable.get("Pet6"),
				spritesTable.get("Pet7") };
	}
	

	private void onLoadInterface() {
		// The board sits at (50, 25), and the buttons are placed by offsets from it, for example
		// the Music button at x 50 + 115 = 165.
		spritesTable
				.put("ButtonBoard",
						new Sprite(
								BUTTON_BOARD_X,
								BUTTON_BOARD_Y,
								interfaceTextureManager
										.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bg_features.png")));

		// Starts with its b image, matching the initial gameMode of Music.
		spritesTable
				.put("MusicGameMode",
						new Sprite(
								BUTTON_BOARD_X + 115,
								BUTTON_BOARD_Y,
								interfaceTextureManager
										.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bp_btn1b_ipad.png")) {
							// Each of these buttons acts only on a down, playing the switch sound
							// and passing its BUTTON to pressButton. Returning true binds the
							// finger to the button.
							public boolean onAreaTouched(
									TouchEvent pSceneTouchEvent,
									final float pTouchAreaLocalX,
									final float pTouchAreaLocalY) {
								if (pSceneTouchEvent.isActionDown()) {
									buttonSounds[1].play();
									pressButton(BUTTON.MusicGameModeButton);
								}
								return true;
							}
						});

		spritesTable
				.put("PianoGameMode",
						new Sprite(
								BUTTON_BOARD_X + 120 + 54,
								BUTTON_BOARD_Y,
								interfaceTextureManager
										.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bp_btn2b_ipad.png")) {
							public boolean onAreaTouched(
									TouchEvent pSceneTouchEvent,
									final float pTouchAreaLocalX,
									final float pTouchAreaLocalY) {
								if (pSceneTouchEvent.isActionDown()) {
									buttonSounds[1].play();
									pressButton(BUTTON.PianoGameModeButton);
								}
								return true;
							}
						});

		spritesTable
				.put("BabyGameMode",
						new Sprite(
								BUTTON_BOARD_X + 120 + 110,
								BUTTON_BOARD_Y,
								interfaceTextureManager
										.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bp_btn3b_ipad.png")) {
							public boolean onAreaTouched(
									TouchEvent pSceneTouchEvent,
									final float pTouchAreaLocalX,
									final float pTouchAreaLocalY) {
								if (pSceneTouchEvent.isActionDown()) {
									buttonSounds[1].play();
									pressButton(BUTTON.BabyGameModeButton);
								}
								return true;
							}
						});

		spritesTable
				.put("Recorder",
						new Sprite(
								BUTTON_BOARD_X + 18,
								BUTTON_BOARD_Y + 15,
								interfaceTextureManager
										.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bt_record_tostart.png")) {
							public boolean onAreaTouched(
									TouchEvent pSceneTouchEvent,
									final float pTouchAreaLocalX,
									final float pTouchAreaLocalY) {
								if (pSceneTouchEvent.isActionDown()) {
									buttonSounds[1].play();
									pressButton(BUTTON.RecorderButton);
								}
								return true;
							}
						});

		spritesTable
				.put("Playback",
						new Sprite(
								BUTTON_BOARD_X + 18 + 48,
								BUTTON_BOARD_Y + 15,
								interfaceTextureManager
										.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bt_play_tostart.png")) {
							public boolean onAreaTouched(
									TouchEvent pSceneTouchEvent,
									final float pTouchAreaLocalX,
									final float pTouchAreaLocalY) {
								if (pSceneTouchEvent.isActionDown()) {
									buttonSounds[1].play();
									pressButton(BUTTON.PlaybackButton);
								}
								return true;
							}
						});

		spritesTable
				.put("MusicMode",
						new Sprite(
								BUTTON_BOARD_X + 290,
								BUTTON_BOARD_Y + 20,
								interfaceTextureManager
										.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bt_soundmode_piano.png")) {
							public boolean onAreaTouched(
									TouchEvent pSceneTouchEvent,
									final float pTouchAreaLocalX,
									final float pTouchAreaLocalY) {
								if (pSceneTouchEvent.isActionDown()) {
									buttonSounds[1].play();
									pressButton(BUTTON.MusicModeButton);
								}
								return true;
							}
						});

		spritesTable
				.put("Quit",
						new Sprite(
								BUTTON_BOARD_X + 330,
								BUTTON_BOARD_Y + 5,
								interfaceTextureManager
										.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bt_features_close.png")) {
							public boolean onAreaTouched(
									TouchEvent pSceneTouchEvent,
									final float pTouchAreaLocalX,
									final float pTouchAreaLocalY) {
								// Switches the engine to the scene stored as Welcome and sets the
								// activity's SCREEN_TAG to match, without changing gameMode.
								if (pSceneTouchEvent.isActionDown()) {
									buttonSounds[1].play();
									engine.setScene(scenes.get("Welcome")
											.getScene());
									((BabyPianoFullActivity) mainActivityContext).SCREEN_TAG = "Welcome";
								}
								return true;
							}
						});
		// Returns true for every touch and does nothing else, so it only blocks what lies under
		// it.
		spritesTable.put("Shield", new Sprite(SHIELD_X, SHIELD_Y, interfaceTextureManager.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bg_shield.png"))
		{

			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				return true;
			}} );
		spritesTable.put("ShieldLock", new Sprite(SHIELD_LOCK_X, SHIELD_LOCK_Y, interfaceTextureManager.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bt_shield_slide.png"))
		{
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// A drag moves the shield and handle together while x is strictly between 20 and
				// 435, with the handle at x - 8. Outside that range the pair stays where it was.
				switch(pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
				case TouchEvent.ACTION_MOVE:
					if ((pSceneTouchEvent.getX()<SHIELD_LOCK_X)&&(pSceneTouchEvent.getX()>SHIELD_Y))
					{
						Log.v("", "[touch]"+pSceneTouchEvent.getX());
						spritesTable.get("Shield").setPosition(pSceneTouchEvent.getX(), SHIELD_Y);
						spritesTable.get("ShieldLock").setPosition(pSceneTouchEvent.getX()+SHIELD_LOCK_X-SHIELD_X, SHIELD_LOCK_Y);
					}
					break;
				// On release, both slide over 0.2 s starting from the release x. If x is above 240
				// they go back to 443 and 435. Otherwise they go left to 50 - 25 = 25 and 17.
				case TouchEvent.ACTION_UP:
					if (pSceneTouchEvent.getX()>(WIDTH/2))
					{
						spritesTable.get("Shield").clearEntityModifiers();
						spritesTable.get("Shield").registerEntityModifier(new MoveXModifier(0.2f, pSceneTouchEvent.getX(), SHIELD_X));
						spritesTable.get("ShieldLock").clearEntityModifiers();
						spritesTable.get("ShieldLock").registerEntityModifier(new MoveXModifier(0.2f, pSceneTouchEvent.getX(), SHIELD_LOCK_X));
					}
					else
					{
						spritesTable.get("Shield").clearEntityModifiers();
						spritesTable.get("Shield").registerEntityModifier(new MoveXModifier(0.2f, pSceneTouchEvent.getX(), BUTTON_BOARD_X-BUTTON_BOARD_X/2));
						spritesTable.get("ShieldLock").clearEntityModifiers();
						spritesTable.get("ShieldLock").registerEntityModifier(new MoveXModifier(0.2f, pSceneTouchEvent.getX(), BUTTON_BOARD_X-BUTTON_BOARD_X/2-8));
					}
						
					
					break;
				}
				return true;
			}});
		// Slot buttons at x 62, 99 and 136. Slot 0 starts with the used image because
		// currentRecorder starts at 0.
		spritesTable.put("Record0", new Sprite(62, 64,
				interfaceTextureManager
				.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bt_recorder_record_used.png"))
		{
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// A down picks this slot and updates the three slot images. A recording in
				// progress goes on into the newly chosen slot, as PressOneKey reads
				// currentRecorder on every press.
				if(pSceneTouchEvent.getAction()==TouchEvent.ACTION_DOWN)
				{
					buttonSounds[1].play();
					currentRecorder = 0;
					chooseRecorder(currentRecorder);
				}
				return true;
			}}
		 );

		spritesTable.put("Record1", new Sprite(99, 64,
				interfaceTextureManager
				.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bt_recorder_record.png"))
		{
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if(pSceneTouchEvent.getAction()==TouchEvent.ACTION_DOWN)
				{
					buttonSounds[1].play();
					currentRecorder = 1;
					chooseRecorder(currentRecorder);
				}
				return true;
			}}
		 );
		spritesTable.put("Record2", new Sprite(136, 64,
				interfaceTextureManager
				.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bt_recorder_record.png"))
		{
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if(pSceneTouchEvent.getAction()==TouchEvent.ACTION_DOWN)
				{
					buttonSounds[1].play();
					currentRecorder = 2;
					chooseRecorder(currentRecorder);
				}
				return true;
			}}
		 );
		recordButtons = new Sprite[]{spritesTable.get("Record0"), spritesTable.get("Record1"), spritesTable.get("Record2")};
	}
	
	/**
	 * Gives the used image to the slot equal to currentRecorder and the plain image to the other
	 * two. It reads the field, so each caller sets currentRecorder first.
	 */
	private void chooseRecorder(int index) {
		for(int i=0;i<3;i++)
			if (i==currentRecorder)
				recordButtons[i].setTextureRegion(interfaceTextureManager
						.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bt_recorder_record_used.png"));
			else
				recordButtons[i].setTextureRegion(interfaceTextureManager
						.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bt_recorder_record.png"));
	}

	/**
	 * Maps 0, 1 or 2 to its list and any other number to null. Callers pass currentRecorder, which
	 * is only ever set to 0 to 2 here.
	 */
	private ArrayList<MusicNote> selectRecorderbyIndex(int index) {
		ArrayList<MusicNote> recorder;
		switch (index) {
		case 0:
			recorder = recorder0;
			break;
		case 1:
			recorder = recorder1;
			break;
		case 2:
			recorder = recorder2;
			break;
		default:
			recorder = null;
		}
		return recorder;
	}

	/**
	 * The Music, Piano and Baby buttons each first reset the record button and save the current
	 * recorder, even when the mode does not change. A failed save is printed and play goes on.
	 */
	private void pressButton(BUTTON btn) {
		// mainActivityContext must be a BabyPianoFullActivity, as the AppEvents reports and the
		// cast require.
		BabyPianoFullActivity mainActivity = (BabyPianoFullActivity) mainActivityContext;
		switch (btn) {
		case MusicGameModeButton: // Free play
			// Runs even when already in free play. This is how other buttons and reset end a
			// recording or a playback, whose modes give way to Music here.
			songTitle.setVisible(false);
			spritesTable
					.get("Recorder")
					.setTextureRegion(
							interfaceTextureManager
									.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bt_record_tostart.png"));
			try {
				// Save music notes into recorder[currentRecorder]
				saveMusicNote(selectRecorderbyIndex(currentRecorder),
						"recordfile" + currentRecorder);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Only a real change of mode swaps the button images, sets Music and reports the
			// event.
			if (gameMode != GAMEMODE.Music) {
				spritesTable
						.get("MusicGameMode")
						.setTextureRegion(
								interfaceTextureManager
										.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bp_btn1b_ipad.png"));
				spritesTable
						.get("PianoGameMode")
						.setTextureRegion(
								interfaceTextureManager
										.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bp_btn2a_ipad.png"));
				spritesTable
						.get("BabyGameMode")
						.setTextureRegion(
								interfaceTextureManager
										.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bp_btn3a_ipad.png"));
				gameMode = GAMEMODE.Music;
				AppEvents.report(
						"Single Player Mode: FreePlayMode Button Pressed", mainActivity);

			}
			break;
		case BabyGameModeButton:
			spritesTable
					.get("Recorder")
					.setTextureRegion(
							interfaceTextureManager
									.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bt_record_tostart.png"));
			try {
				// Save music notes into recorder[currentRecorder]
				saveMusicNote(selectRecorderbyIndex(currentRecorder),
						"recordfile" + currentRecorder);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (gameMode != GAMEMODE.Baby) {
				spritesTable
						.get("MusicGameMode")
						.setTextureRegion(
								interfaceTextureManager
										.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bp_btn1a_ipad.png"));
				spritesTable
						.get("PianoGameMode")
						.setTextureRegion(
								interfaceTextureManager
										.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bp_btn2a_ipad.png"));
				spritesTable
						.get("BabyGameMode")
						.setTextureRegion(
								interfaceTextureManager
										.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bp_btn3b_ipad.png"));
				// A random song among the first nine, restarted at note 0, with its name shown in
				// the title.
				songs.currentsong = rand.nextInt(9);
				songs.songlist[songs.currentsong].currentnote = 0; // init the
																	// songs.songlist[songs.currentsong].currentnote
				songTitle.setText(songs.songlist[songs.currentsong]
						.getSongname(mainActivityContext));
				songTitle.setVisible(true);
				gameMode = GAMEMODE.Baby;
				AppEvents.report(
						"Single Player Mode: BabyPlayMode Button Pressed", mainActivity);

			}
			break;
		case PianoGameModeButton:
			spritesTable
					.get("Recorder")
					.setTextureRegion(
							interfaceTextureManager
									.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bt_record_tostart.png"));
			try {
				// Save music notes into recorder[currentRecorder]
				saveMusicNote(selectRecorderbyIndex(currentRecorder),
						"recordfile" + currentRecorder);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (gameMode != GAMEMODE.Piano) {
				spritesTable
						.get("MusicGameMode")
						.setTextureRegion(
								interfaceTextureManager
										.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bp_btn1a_ipad.png"));
				spritesTable
						.get("PianoGameMode")
						.setTextureRegion(
								interfaceTextureManager
										.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bp_btn2b_ipad.png"));
				spritesTable
						.get("BabyGameMode")
						.setTextureRegion(
								interfaceTextureManager
										.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bp_btn3a_ipad.png"));
				songs.currentsong = rand.nextInt(9);
				songs.songlist[songs.currentsong].currentnote = 0;
				songTitle.setText(songs.songlist[songs.currentsong]
						.getSongname(mainActivityContext));
				songTitle.setVisible(true);
				gameMode = GAMEMODE.Piano;
				// Starts the 0.5 s blink of the expected key. The callback removes it once the
				// mode changes or the song runs out.
				scene.registerUpdateHandler(tipsTimerHandler);
				AppEvents.report(
						"Single Player Mode: TipsPlayMode Button Pressed", mainActivity);
			}
			break;
		case RecorderButton:
			// A second press ends the recording: the slot is saved and free play resumes.
			if (gameMode == GAMEMODE.Recording) {
				spritesTable
						.get("Recorder")
						.setTextureRegion(
								interfaceTextureManager
										.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bt_record_tostart.png"));
				try {
					// Save music notes into recorder[currentRecorder]
					saveMusicNote(selectRecorderbyIndex(currentRecorder),
							"recordfile" + currentRecorder);
				} catch (IOException e) {
					e.printStackTrace();
				}
				gameMode = GAMEMODE.Music;
				AppEvents.report("Single Player Mode: Record Button Pressed",
						mainActivity);

			} else {
				// Starting goes through free play first. That saves the slot's previous notes
				// before the list is cleared below, and it sets the start image that is then
				// replaced with stop.
				pressButton(BUTTON.MusicGameModeButton);
				spritesTable
						.get("Recorder")
						.setTextureRegion(
								interfaceTextureManager
										.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bt_record_tostop.png"));
				{
					gameMode = GAMEMODE.Recording;
					// Initialize current recoders
					selectRecorderbyIndex(currentRecorder).clear();
					Date date = new Date();
					// Start time that the first note's interval is measured from.
					recorderTimer = date.getTime();
					AppEvents.report("Single Player Mode: Record Button Pressed",
							mainActivity);
				}
			}
			break;
		case PlaybackButton:
			// Stopping only sets Playbackstop. The playback thread sees it before its next note,
			// sets Music and exits, then sets the start image.
			if (gameMode == GAMEMODE.Playing) {
				spritesTable
						.get("Playback")
						.setTextureRegion(
								interfaceTextureManager
										.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bt_play_tostart.png"));
				gameMode = GAMEMODE.Playbackstop;
				AppEvents.report("Single Player Mode: Play Button Pressed", mainActivity);
			} else {
				AppEvents.report("Single Player Mode: Play Button Pressed", mainActivity);
				// Free play first saves the chosen slot, so the file read below holds the list now
				// in memory. If that list is empty, the file keeps its earlier content.
				pressButton(BUTTON.MusicGameModeButton);
				// Runs on its own thread because playMusicNotes sleeps for the whole song. Playing
				// is set inside the thread, and playMusicNotes takes the mode it finds at its
				// start as the one to keep.
				Runnable r = new Runnable() {
					@Override
					public void run() {
						spritesTable
								.get("Playback")
								.setTextureRegion(
										interfaceTextureManager
												.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bt_play_tostop.png"));
						gameMode = GAMEMODE.Playing;
						// Load music notes from file without recording
						try {
							// Any failure here lands in the catch below and resets the play button
							// image and free play. That includes a slot that was never saved, because
							// openFileInput then throws.
							ArrayList<MusicNote> mnoteload = loadMusicNote("recordfile"+currentRecorder);
							// Returns after the last note, or once gameMode is no longer Playing.
							playMusicNotes(mnoteload);
							spritesTable
									.get("Playback")
									.setTextureRegion(
											interfaceTextureManager
													.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bt_play_tostart.png"));
							// A mode chosen during the playback, such as recording, is kept.
							if (gameMode == GAMEMODE.Playing)
								gameMode = GAMEMODE.Music;
						}

						catch (Exception e) {
							spritesTable
									.get("Playback")
									.setTextureRegion(
											interfaceTextureManager
													.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bt_play_tostart.png"));
							gameMode = GAMEMODE.Music;
							e.printStackTrace();
						}
					}

				};
				Thread t = new Thread(r);
				t.start();
			}
			break;
		// Cycles Piano, Animal, Kid, then Piano again, and each press takes one step because the
		// branches are chained with else.
		case MusicModeButton:
			if (musicMode == MUSICMODE.AnimalMode) {
				musicMode = MUSICMODE.KidMode;
				spritesTable
						.get("MusicMode")
						.setTextureRegion(
								interfaceTextureManager
										.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bt_soundmode_kid.png"));
				AppEvents.report("Single Player Mode: Sound type: Kid", mainActivity);

			} else if (musicMode == MUSICMODE.PianoMode) {
				musicMode = MUSICMODE.AnimalMode;
				spritesTable
						.get("MusicMode")
						.setTextureRegion(
								interfaceTextureManager
										.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bt_soundmode_animal.png"));
				AppEvents.report("Single Player Mode: Sound type: Character",
						mainActivity);

			} else if (musicMode == MUSICMODE.KidMode) {
				musicMode = MUSICMODE.PianoMode;
				spritesTable
						.get("MusicMode")
						.setTextureRegion(
								interfaceTextureManager
										.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bt_soundmode_piano.png"));
				AppEvents.report("Single Player Mode: Sound type: Piano", mainActivity);

			}
			break;
		default:
			break;
		}
	}

	/**
	 * Handles one press, from a finger or from playback. Only one of the three musicMode blocks
	 * runs, since none of them changes musicMode.
	 */
	private void PressOneKey(final int keyid,final TouchEvent pSceneTouchEvent) {

		if (musicMode == MUSICMODE.PianoMode) {
			// In Baby mode the sound comes from the note that getNote returns, not from keyid. A
			// null note means the song is over, and free play is selected.
			if (gameMode == GAMEMODE.Baby) {

				MusicNote mn = songs.songlist[songs.currentsong].getNote();
				if (mn != null)
					pianoSounds[mn.key].play();
				else {
					pressButton(BUTTON.MusicGameModeButton);
				}
			} else {
				pianoSounds[keyid].play();
				songs.songlist[songs.currentsong].isLastNote();
			}
		}
		if (musicMode == MUSICMODE.AnimalMode) {
			if (gameMode == GAMEMODE.Baby) {
				MusicNote mn = songs.songlist[songs.currentsong].getNote();
				if (mn != null) {
					pianoSounds[mn.key].play();
					petSounds[mn.key].play();
				} else {
					pressButton(BUTTON.MusicGameModeButton);
				}

			} else {
				pianoSounds[keyid].play();
				petSounds[keyid].play();
				songs.songlist[songs.currentsong].isLastNote();
			}
		}
		if (musicMode == MUSICMODE.KidMode) {
			if (gameMode == GAMEMODE.Baby) {
				MusicNote mn = songs.songlist[songs.currentsong].getNote();
				if (mn != null)
					kidSounds[mn.key].play();
				else {
					pressButton(BUTTON.MusicGameModeButton);
				}
			} else {
				kidSounds[keyid].play();
				songs.songlist[songs.currentsong].isLastNote();
			}
		}
		// The expected note is taken with getNote only when the pressed key matches it. A wrong
		// key still sounds but leaves the song where it was.
		if (gameMode == GAMEMODE.Piano) {

			if (!songs.songlist[songs.currentsong].isLastNote()) {
				int currentkey = songs.songlist[songs.currentsong]
						.getNoteWithoutIncrement().key;
				if(currentkey==keyid){
					songs.songlist[songs.currentsong].getNote();
				}
			} else {
				// finish palying
				int currentkey = songs.songlist[songs.currentsong]
						.getNoteWithoutIncrement().key;
				// Matching the last note finishes the song: free play is selected, then a thread
				// plays the finish sound and replays the whole song. The replay stops early if
				// another mode is chosen.
				if(currentkey==keyid){
					pressButton(BUTTON.MusicGameModeButton);
					Runnable r = new Runnable() {
						@Override
						public void run() {
							finishSound.play();
							playMusicNotes(songs.songlist[songs.currentsong].musicnotes);
						}
					};
					new Thread(r).start();
				}
			}
		}
		// Each note stores the gap since the previous press. With recording started at 10000 ms
		// and presses of key 3 at 10500 and key 5 at 11200, the slot gets (500, 3) then (700, 5).
		if (gameMode == GAMEMODE.Recording) {
			Date date = new Date();
			long currenttime = date.getTime();
			selectRecorderbyIndex(currentRecorder).add(
					new MusicNote(currenttime - recorderTimer, keyid));
			recorderTimer = currenttime;

		}
		if(gameMode!=GAMEMODE.PlayinPianoMode)
			keys[keyid].setTextureRegion(keyDownTextures[keyid]);
		
		// Raises the pressed pet above the others before its hop.
		characterPopUp(keyid);
		
		pets[keyid].setTextureRegion(petDownTextures[keyid]);
		
		// Clearing first restarts the hop on a quick second press instead of running two moves at
		// once.
		pets[keyid].clearEntityModifiers();
		// The pet keeps x at 60 * keyid - 32, for example 88 for key 2. It drops to y 143 and
		// springs back to 93 over 1 s with an elastic ease, then shows its rest image again.
		pets[keyid].registerEntityModifier(new SequenceEntityModifier(
				new IEntityModifier.IEntityModifierListener() {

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

				new MoveModifier(1, keyid * KEY_WIDTH + PET_X_BASE, keyid	* (KEY_WIDTH) + PET_X_BASE, KEY_Y - 30,
						KEY_Y - 80, EaseElasticOut.getInstance())));
		
		// 0 or 1, and 1 selects music_dot01.
		int randNum = rand.nextInt(2);
		// Each press adds a new note sprite. It fades from alpha 1 to 0 while rising from y 100 to
		// 60 over 1 s, then is hidden, no longer updated and detached on the next update.
		Sprite musicdot = new Sprite(keyid * KEY_WIDTH + KEY_X_BASE, 120, 
				randNum==1? interfaceTextureManager.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/music_dot01.png"): interfaceTextureManager.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/music_dot02.png"));
		musicdot.registerEntityModifier(new ParallelEntityModifier(new IEntityModifier.IEntityModifierListener(){

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					final IEntity pItem) {
				
				pItem.setVisible(false);
				pItem.setIgnoreUpdate(true);
				// The detach is posted to run later on the update thread, so the scene's child
				// list is not changed while this callback runs inside the update of those
				// children.
				engine.runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						scene.detachChild(pItem);
					}
				});
			}
		}, new AlphaModifier(1, 1f, 0f), new MoveModifier(1, keyid
				* KEY_WIDTH + KEY_X_BASE, keyid
				* KEY_WIDTH + KEY_X_BASE, 100,
				60)));
		scene.attachChild(musicdot);
	}

	/**
	 * Shows one key's up image. Playback calls it when a note's interval ends.
	 */
	private void ReleaseOnekey(int keyid) {
		keys[keyid].setTextureRegion(keyUpTextures[keyid]);
	}

	/**
	 * Writes a slot to a private file, replacing its earlier content. An empty slot writes nothing
	 * and leaves any earlier file in place.
	 */
	private void saveMusicNote(ArrayList<MusicNote> musicnote, String filename)
			throws IOException {
		if (musicnote.size() != 0) {

			// First, shift the interval to last one note
			// It means that the interval repsents the leaving time.
			ArrayList<MusicNote> saveMusicnote = new ArrayList<MusicNote>();
			// Each saved note carries the gap to the next note, and the last note gets 400 ms. So
			// (500, 3), (700, 5), (300, 1) is saved as (700, 3), (300, 5), (400, 1), dropping the
			// 500 ms before the first press. totalTime sums the recorded intervals of all notes
			// but the last, 500 + 700 = 1200 here.
			int totalTime = 0;
			for (int i = 0; i < musicnote.size() - 1; i++) {
				// save the musicnotes' intervals except the last one
				totalTime += musicnote.get(i).interval;
				saveMusicnote.add(new MusicNote(musicnote.get(i + 1).interval,
						musicnote.get(i).key));
			}
			saveMusicnote.add(new MusicNote(400, musicnote.get(musicnote.size() - 1).key));
			
			// end
			BabyPianoFullActivity mainActivity = (BabyPianoFullActivity) mainActivityContext;
			HashMap<String, String> fileInfo = new HashMap<String, String>();
			// The report carries the note count and that total time.
			fileInfo.put("Key", ""+musicnote.size());
			fileInfo.put("Time", ""+totalTime);
			
			AppEvents.report("Single Player Mode: Record File Information ", fileInfo, mainActivity);
			FileOutputStream fos = context.openFileOutput(filename,
					Context.MODE_PRIVATE);
			try {
				// Java serialization writes the whole list, so MusicNote must be Serializable. The
				// finally closes the file stream even when writing fails, and the IOException goes
				// on to the caller.
				ObjectOutputStream os = new ObjectOutputStream(fos);
				os.writeObject(saveMusicnote);
				os.close();
			} finally {
				fos.close();
			}
		}
	}

	/**
	 * Reads back a list written by saveMusicNote. A missing file or bad data throws to the caller.
	 * The cast is unchecked, so a file holding other element types fails only when its elements
	 * are used.
	 */
	private ArrayList<MusicNote> loadMusicNote(String filename)
			throws StreamCorruptedException, IOException,
			ClassNotFoundException {
		{
			FileInputStream fis = context.openFileInput(filename);
			try {
				ObjectInputStream is = new ObjectInputStream(fis);
				@SuppressWarnings("unchecked")
				ArrayList<MusicNote> musicnote = (ArrayList<MusicNote>) is
						.readObject();
				is.close();
				return musicnote;
			} finally {
				fis.close();
			}
		}
	}

	/**
	 * Blocks the calling thread for the whole song, so it is called only from separate threads.
	 * The keys are pressed and released on the engine's update thread.
	 */
	private void playMusicNotes(ArrayList<MusicNote> musicnotes) {

		ListIterator<MusicNote> iterator = musicnotes.listIterator();
		// The mode the playback began in; free play, recording or another mode chosen since ends it.
		GAMEMODE startMode = gameMode;

		try {
			// A 1 s pause comes before the first note.
			Thread.sleep(1000);
			while (iterator.hasNext()) {
				// The stop checks run only between notes, so a stop takes effect after the current
				// note's interval. Playbackstop also sets Music, while any other mode change just
				// exits and keeps the new mode.
				if (gameMode == GAMEMODE.Playbackstop) {
					gameMode = GAMEMODE.Music;
					break;
				}
				if (gameMode != startMode) {
					break;
				}
				final MusicNote mn = iterator.next();
				// PressOneKey never reads the touch event, so playback can pass null and still get
				// the same sound, key and pet effects as a real press. The scene is changed on the
				// engine's update thread only, so this thread just keeps the time.
				engine.runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						PressOneKey(mn.key,null);
					}
				});
				// The note's saved interval decides how long its key stays down. (700, 3) then
				// (400, 5) presses 3, waits 700 ms, lifts 3, presses 5, waits 400 ms and lifts 5.
				Thread.sleep(mn.interval);
				engine.runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						ReleaseOnekey(mn.key);
					}
				});
			}
		} catch (InterruptedException e) {
			e.printStackTrace();

		}
	}

	@Override
	protected void onLoadModifier() {
		// Looping modifiers stored by name. GetFullversion rocks between -10 and 10 degrees, 2.4 s
		// per cycle.
		modifiersTable.put("GetFullversion", new LoopEntityModifier(
				new SequenceEntityModifier(
						new RotationModifier(1.2f, -10, 10),
						new RotationModifier(1.2f, 10, -10))));

		// Baby Mode Duck Wing
		modifiersTable.put("DuckWing", new LoopEntityModifier(
				new SequenceEntityModifier(
						new RotationModifier(0.8f, -10, -30),
						new RotationModifier(0.8f, -30, -10))));

		// DuckWing swings between -10 and -30 degrees every 1.6 s. FloatingNotes moves through (0,
		// 15), (0, 0), (0, 15) every 1.5 s with sine easing, and its path listener does nothing.
		modifiersTable.put("FloatingNotes",
				new LoopEntityModifier(new PathModifier(1.5f, new PathModifier.Path(3).to(0,
						15).to(0, 0).to(0, 15), null,
						new PathModifier.IPathModifierListener() {

							@Override
							public void onPathStarted(
									PathModifier pPathModifier, IEntity pEntity) {
							}

							@Override
							public void onPathWaypointStarted(
									PathModifier pPathModifier, IEntity pEntity,
									int pWaypointIndex) {
							}

							@Override
							public void onPathWaypointFinished(
									PathModifier pPathModifier, IEntity pEntity,
									int pWaypointIndex) {
							}

							@Override
							public void onPathFinished(
									PathModifier pPathModifier, IEntity pEntity) {
							}

						}, EaseSineInOut.getInstance())));

	}
	
	protected void characterPopUp(int keyid)
	{
		// The pressed pet gets z 1 and the rest get 0, and keys stay above both at z 2.
		// sortChildren is what makes the new z values take effect.
		for(int i=0;i<8;i++)
			if(i==keyid)
				pets[i].setZIndex(1);
			else
				pets[i].setZIndex(0);
		scene.sortChildren();
	}
	
	/**
	 * Returns to free play, which saves the chosen slot. A recording ends, and a playback stops
	 * before its next note because gameMode is then no longer Playing.
	 */
	public void reset(){
		pressButton(BUTTON.MusicGameModeButton);
	}

}
