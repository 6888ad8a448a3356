/*
 * Runs a two-sided piano scene at 480×320. A bottom row of eight keys faces a vertically flipped
 * top row of eight, and both rows share one set of eight piano and animal sounds. A touch on a key
 * sprite goes through PressOneKey, which picks the sound from musicMode, steps through a song in
 * the Baby and Piano game modes, logs timed notes while recording, swaps the key image and sends
 * off a fading note dot. pressButton is the one switch for game modes, the three recorder slots
 * and playback, and most of its branches save the current slot through Java serialization into a
 * private app file. Playback reads that file and replays it on a background thread that posts key
 * presses to the engine's update thread. onSetupScene attaches sprites that onLoadSprites puts
 * into spritesTable, so those sprites must be built first.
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

public class DualPianoSceneLowRes extends GameScene {

	/**
	 * Logical scene size in pixels; the top-row key positions and the music-dot path are both
	 * computed from WIDTH.
	 */
	private static final int WIDTH = 480;
	private static final int HEIGHT = 320;

	/**
	 * Top-left corner of the feature panel; the mode, recorder, playback, sound-mode and quit
	 * buttons are all placed at offsets from it.
	 */
	private static final int BUTTON_BOARD_X = 50;
	private static final int BUTTON_BOARD_Y = 133;

	/**
	 * Resting position of the sliding shield; ShieldLock rests 8 px to its left and keeps that gap
	 * while it is dragged.
	 */
	private static final int SHIELD_X = 443;
	private static final int SHIELD_Y = 125;

	private static final int SHIELD_LOCK_X = 435;
	private static final int SHIELD_LOCK_Y = 126;

	/**
	 * Key geometry: bottom key i sits at y=KEY_DOWN_Y and x = KEY_X_BASE + KEY_WIDTH * i, so key 3
	 * starts at x 180; top keys sit at y=KEY_TOP_Y.
	 */
	private static final int KEY_X_BASE = 0;
	private static final int KEY_TOP_Y = 0;
	private static final int KEY_WIDTH = 60;

	/**
	 * KEY_HEIGHT is also the y where a top-row key's music dot starts, at the lower edge of that
	 * row.
	 */
	private static final int KEY_DOWN_Y = 220;
	private static final int KEY_HEIGHT = 100;

	private static final int PET_X_BASE = -32;

	/**
	 * Separate atlases for the pet images and the interface images; both are created in
	 * onExtensiveInit and must exist before onLoadTextureResource fills them.
	 */
	GameTextureManager interfaceTextureManager;
	GameTextureManager petsTextureManager;
	Font font;

	/**
	 * Values held in gameMode: Music is free play, Piano blinks the next song note as a hint, Baby
	 * plays the song's notes whatever key is hit, Recording logs presses into the current slot,
	 * and Playing and Playbackstop drive the replay of a saved slot.
	 */
	enum GAMEMODE {
		Music, Piano, Baby, Recording, Playing, Playbackstop, PlayinPianoMode
	}

	/**
	 * Song list with a current song index and a note cursor for each song, read by the Piano and
	 * Baby modes.
	 */
	Songs songs = new Songs();

	/**
	 * Three recording slots, chosen by currentRecorder. Each holds notes whose interval is the
	 * milliseconds since the previous press, or since recording began for the first note. Slot n
	 * is saved as the file dual_recordfile followed by n.
	 */
	ArrayList<MusicNote> recorder0 = new ArrayList<MusicNote>();
	ArrayList<MusicNote> recorder1 = new ArrayList<MusicNote>();
	ArrayList<MusicNote> recorder2 = new ArrayList<MusicNote>();
	/**
	 * Wall-clock time in ms of the last recorded press, or of the moment recording started.
	 */
	long recorderTimer;

	/**
	 * keys and pets are indexed 0–15: 0–7 are the bottom row and 8–15 the top row, where index i+8
	 * shares the note of index i.
	 */
	Sprite[] keys;
	Sprite[] pets;
	Sprite[] recordButtons;
	/**
	 * pianoSounds and petSounds have 16 slots so any key index can be used directly; slot i+8
	 * holds the same sound as slot i.
	 */
	Sound[] pianoSounds;
	Sound[] petSounds;
	Sound[] kidSounds;
	Sound[] buttonSounds;
	/**
	 * One slot per pointer ID 0–31 holding the key that pointer last pressed, -1 for none.
	 */
	int[] previousKeys = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };

	/**
	 * Index 0–2 of the recorder slot that recording, saving and playback use.
	 */
	int currentRecorder = 0;
	/**
	 * Title of the song chosen for Piano or Baby mode; it is hidden in free play.
	 */
	ChangeableText songTitle;

	// Volatile, as the playback threads read it too.
	volatile GAMEMODE gameMode = GAMEMODE.Music;
	Sound finishSound;

	enum MUSICMODE {
		PianoMode, AnimalMode, KidMode
	};

	/**
	 * Sound set read by PressOneKey; the MusicMode button swaps it only between PianoMode and
	 * AnimalMode.
	 */
	MUSICMODE musicMode = MUSICMODE.PianoMode;

	Random rand = new Random();
	/**
	 * Written by the key-building loops in onLoadKeys so that each anonymous key sprite can copy
	 * the current index into its own keyid when it is constructed; it has no meaning afterwards.
	 */
	int loopIndex;

	/**
	 * Passes everything to GameScene, which supplies the engine, scene, spritesTable and the
	 * texture, background and sound managers used below.
	 */
	public DualPianoSceneLowRes(Engine pEngine, Context pContext, Hashtable<String, GameScene> scenes, Context mainActivityContext) {
		super(pEngine, pContext, scenes, mainActivityContext);
	}

	@Override
	protected void onExtensiveInit() {
		// Creates the two extra texture managers and a bold black font of size 16 on a 512×512
		// texture. Both the texture and the font are registered with the engine so the song title
		// can be drawn.
		petsTextureManager = new GameTextureManager(context);
		interfaceTextureManager = new GameTextureManager(context);

		// font stuff
		Texture fontTexture = new Texture(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// The font is built with antialiasing on, given by the true argument, and draws in black.
		font = new Font(fontTexture, Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 16, true, Color.BLACK);

		engine.getTextureManager().loadTexture(fontTexture);
		engine.getFontManager().loadFont(font);
	}

	@Override
	protected void onSetupScene() {
		// Built with room for 40 characters of song title; it stays empty until a song is chosen.
		songTitle = new ChangeableText(10, 113, font, "", 40);
		songTitle.setVertexBufferManaged(false);
		scene.attachChild(songTitle);

		scene.setTouchAreaBindingEnabled(true);
		// Only the second of these two calls takes effect, so touch areas are traversed front to
		// back.
		scene.setOnAreaTouchTraversalBackToFront();
		scene.setOnAreaTouchTraversalFrontToBack();
		scene.setOnSceneTouchListener(new Scene.IOnSceneTouchListener() {

			@Override
			public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
				// A finger dragged past the right or left screen edge lifts key 7 or key 0, the
				// bottom-row keys at those edges.
				if (pSceneTouchEvent.isActionMove()) {
					Log.v("[toucheventMOVE3]", "[move]" + pSceneTouchEvent.getX() + " " + pSceneTouchEvent.getY());
					if (pSceneTouchEvent.getX() > WIDTH) {
						keys[7].setTextureRegion(keyUpTextures[7]);
					}
					if (pSceneTouchEvent.getX() < 0) {
						keys[0].setTextureRegion(keyUpTextures[0]);
					}
				}
				// A finger lifted away from the keys lifts the key it last pressed.
				if (pSceneTouchEvent.isActionUp() && previousKeys[pSceneTouchEvent.getPointerID()] != -1) {
					keys[previousKeys[pSceneTouchEvent.getPointerID()]].setTextureRegion(keyUpTextures[previousKeys[pSceneTouchEvent.getPointerID()]]);
					previousKeys[pSceneTouchEvent.getPointerID()] = -1;
				}
				return true;
			}
		});

		for (int i = 0; i < 16; i++) {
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

		scene.attachChild(spritesTable.get("Shield"));
		scene.registerTouchArea(spritesTable.get("Shield"));
		scene.attachChild(spritesTable.get("ShieldLock"));
		scene.registerTouchArea(spritesTable.get("ShieldLock"));

	}

	@Override
	public void onLoadBackground() {
		// Loads the single background image and shows it as an auto-parallax layer whose factor of
		// 0 keeps it still, even though the background is given a speed of 5.
		backgroundTextureManager.loadImagestoTexture("BabyPiano_IMG/LowRes/WelcomeSceneBackground/", new String[] { "music_theme_bg.png" }, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		AutoParallaxBackground autoParallaxBackground = new AutoParallaxBackground(0, 0, 0, 5);

		autoParallaxBackground.attachParallaxEntity(new ParallaxBackground.ParallaxEntity(0.0f, new Sprite(0, 0, backgroundTextureManager.getTextureRegionByFilename("BabyPiano_IMG/LowRes/WelcomeSceneBackground/music_theme_bg.png"))));
		engine.getTextureManager().loadTexture(backgroundTextureManager.getTexture());
		scene.setBackground(autoParallaxBackground);

	}

	@Override
	public void onLoadTextureResource() {

		// Fills three atlases: 24 key images (up, down and lit for each of 8 keys), 16 pet images
		// and the interface images. Only upright images are loaded, because onLoadKeys makes the
		// top row by flipping them. All three textures then go to the engine in a single
		// loadTextures call.
		textureManager.loadImagestoTexturebyWidth("BabyPiano_IMG/LowRes/PianoScene/SmallKeys/", new String[] {

		// up
				"Piano_Key01_Up.png", "Piano_Key02_Up.png", "Piano_Key03_Up.png", "Piano_Key04_Up.png", "Piano_Key05_Up.png", "Piano_Key06_Up.png", "Piano_Key07_Up.png", "Piano_Key08_Up.png",

				// down
				"Piano_Key01_Down.png", "Piano_Key02_Down.png", "Piano_Key03_Down.png", "Piano_Key04_Down.png", "Piano_Key05_Down.png", "Piano_Key06_Down.png", "Piano_Key07_Down.png", "Piano_Key08_Down.png",

				// UpLight
				"Piano_Key01_UpLight.png", "Piano_Key02_UpLight.png", "Piano_Key03_UpLight.png", "Piano_Key04_UpLight.png", "Piano_Key05_UpLight.png", "Piano_Key06_UpLight.png", "Piano_Key07_UpLight.png",
				"Piano_Key08_UpLight.png",

		}, TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		petsTextureManager.loadImagestoTexture("BabyPiano_IMG/LowRes/PianoScene/", new String[] {
				// animals, up state
				"music_pet001a.png", "music_pet002a.png", "music_pet003a.png", "music_pet004a.png", "music_pet005a.png", "music_pet006a.png", "music_pet007a.png", "music_pet008a.png",

				// animals, down state
				"music_pet001b.png", "music_pet002b.png", "music_pet003b.png", "music_pet004b.png", "music_pet005b.png", "music_pet006b.png", "music_pet007b.png", "music_pet008b.png",

		}, TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		interfaceTextureManager.loadImagestoTexture("BabyPiano_IMG/LowRes/PianoScene/", new String[] {
				// game button board
				"bp_btn1a_ipad.png", "bp_btn1b_ipad.png", "bp_btn2a_ipad.png", "bp_btn2b_ipad.png", "bp_btn3a_ipad.png", "bp_btn3b_ipad.png",

				// recorder and playback and mode
				"bt_play_tostart.png", "bt_play_tostop.png", "bt_record_tostart.png", "bt_record_tostop.png", "bt_soundmode_animal.png", "bt_soundmode_piano.png","bt_soundmode_kid.png",

				// features
				"bg_features.png", "bt_features_close.png",

				// music dot
				"music_dot01.png", "music_dot02.png",

				// shield
				"bg_shield.png", "bt_shield_slide.png",

				// recorder button
				"bt_recorder_record_used.png", "bt_recorder_record.png",

		}, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		engine.getTextureManager().loadTextures(textureManager.getTexture(), petsTextureManager.getTexture(), interfaceTextureManager.getTexture());
	}

	@Override
	public void onLoadSoundResource() {

		// Registers 8 piano, 8 animal and 8 kid sounds. Index i maps to a file numbered i+1 with
		// two digits, so i=0 loads Piano_Sfx01.mp3.
		for (int i = 0; i < 8; i++) {
			soundManager.addSound("Key" + i, "BabyPiano_AUDIO/" + "Piano_Sfx" + String.format("%02d", i + 1) + ".mp3");
			soundManager.addSound("Pet" + i, "BabyPiano_AUDIO/" + "Animal_Sfx" + String.format("%02d", i + 1) + ".mp3");
		}

		for (int i = 0; i < 8; i++) {
			soundManager.addSound("Kid" + i, "BabyPiano_AUDIO/" + "Kid_Sfx" + String.format("%02d", i + 1) + ".mp3");
		}

		soundManager.addSound("Finish", "BabyPiano_AUDIO/" + "Finish.mp3");

		soundManager.addSound("ButtonSound1", "BabyPiano_AUDIO/" + "Scroll.mp3");
		soundManager.addSound("ButtonSound2", "BabyPiano_AUDIO/" + "Switch.mp3");

		finishSound = soundManager.getSound("Finish");

		// Both arrays cover all 16 keys, so the top row plays the same notes as the bottom row:
		// key 11 plays the sound of key 3.
		pianoSounds = new Sound[16];
		petSounds = new Sound[16];

		for (int i = 0; i < 8; i++) {
			String name = String.format("Key%d", i);
			pianoSounds[i] = soundManager.getSound(name);
			pianoSounds[i + 8] = pianoSounds[i];
			name = String.format("Pet%d", i);
			petSounds[i] = soundManager.getSound(name);
			petSounds[i + 8] = soundManager.getSound(name);
		}

		kidSounds = new Sound[8];

		kidSounds[0] = soundManager.getSound("Kid0");
		kidSounds[1] = soundManager.getSound("Kid1");
		kidSounds[2] = soundManager.getSound("Kid2");
		kidSounds[3] = soundManager.getSound("Kid3");
		kidSounds[4] = soundManager.getSound("Kid4");
		kidSounds[5] = soundManager.getSound("Kid5");
		kidSounds[6] = soundManager.getSound("Kid6");
		kidSounds[7] = soundManager.getSound("Kid7");
		// buttonSounds[1] is the click that every panel button below plays.
		buttonSounds = new Sound[2];
		buttonSounds[0] = soundManager.getSound("ButtonSound1");
		buttonSounds[1] = soundManager.getSound("ButtonSound2");

	}

	@Override
	public void onLoadSprites() {
		// onLoadKeys and onLoadInterface fill spritesTable, and keys is then read back from it by
		// name, so this order must be kept.
		onLoadKeys();
		onLoadInterface();
		keys = new Sprite[16];
		pets = new Sprite[16];
		for (int i = 0; i < 16; i++) {
			String name = String.format("Key%d", i);
			keys[i] = spritesTable.get(name);
			name = String.format("Pet%d", i);
			pets[i] = spritesTable.get(name);
		}

	}

	/**
	 * Texture variants for all 16 key indexes; entries 8–15 are vertically flipped clones of
	 * entries 0–7.
	 */
	TextureRegion[] keyUpTextures;
	TextureRegion[] keyDownTextures;
	TextureRegion[] keyLightTextures;
	TextureRegion[] petUpTextures;
	TextureRegion[] petDownTextures;

	private void onLoadKeys() {

		keyUpTextures = new TextureRegion[16];
		keyDownTextures = new TextureRegion[16];
		keyLightTextures = new TextureRegion[16];
		petUpTextures = new TextureRegion[16];
		petDownTextures = new TextureRegion[16];

		for (int i = 0; i < 8; i++) {
			// File names are built from key number i+1, so i=4 reads Piano_Key05_Up.png; these
			// names must match the ones loaded in onLoadTextureResource.
			String filenameString = String.format("BabyPiano_IMG/LowRes/PianoScene/SmallKeys/Piano_Key%02d_Up.png", (i + 1));
			keyUpTextures[i] = textureManager.getTextureRegionByFilename(filenameString);

			filenameString = String.format("BabyPiano_IMG/LowRes/PianoScene/SmallKeys/Piano_Key%02d_Down.png", (i + 1));
			keyDownTextures[i] = textureManager.getTextureRegionByFilename(filenameString);

			filenameString = String.format("BabyPiano_IMG/LowRes/PianoScene/SmallKeys/Piano_Key%02d_UpLight.png", (i + 1));
			keyLightTextures[i] = textureManager.getTextureRegionByFilename(filenameString);

			filenameString = String.format("BabyPiano_IMG/LowRes/PianoScene/music_pet%03da.png", (i + 1));
			petUpTextures[i] = petsTextureManager.getTextureRegionByFilename(filenameString);

			filenameString = String.format("BabyPiano_IMG/LowRes/PianoScene/music_pet%03db.png", (i + 1));
			petDownTextures[i] = petsTextureManager.getTextureRegionByFilename(filenameString);
		}

		// Cloning before flipping keeps the bottom-row regions upright while the top-row copies
		// are mirrored.
		for (int i = 0; i < 8; i++) { // for flipping
			keyUpTextures[i + 8] = keyUpTextures[i].clone();
			keyUpTextures[i + 8].setFlippedVertical(true);
			keyDownTextures[i + 8] = keyDownTextures[i].clone();
			keyDownTextures[i + 8].setFlippedVertical(true);
			keyLightTextures[i + 8] = keyLightTextures[i].clone();
			keyLightTextures[i + 8].setFlippedVertical(true);
			petUpTextures[i + 8] = petUpTextures[i].clone();
			petUpTextures[i + 8].setFlippedVertical(true);
			petDownTextures[i + 8] = petDownTextures[i].clone();
			petDownTextures[i + 8].setFlippedVertical(true);
		}

		// Bottom row: key i sits at x = 60·i and y = 220, so keys 0–7 span the full width from 0
		// to 480.
		for (loopIndex = 0; loopIndex < 8; loopIndex++) {
			Sprite keySprite = new Sprite(KEY_X_BASE + KEY_WIDTH * loopIndex, KEY_DOWN_Y, keyUpTextures[loopIndex]) {

				// Copied from loopIndex when the sprite is built, so each sprite keeps its own
				// index.
				private int keyid = loopIndex;

				// Each pointer's current key is stored in previousKeys under its pointer ID, so
				// several fingers can hold different keys at the same time.
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
					boolean continueDetect = true;
					// This is the masked action, without the pointer index of its upper bits, so
					// ACTION_POINTER_DOWN and ACTION_POINTER_UP match every finger after the first.
					int actionid = pSceneTouchEvent.getMotionEvent().getActionMasked();
					switch (actionid) {
					case MotionEvent.ACTION_POINTER_DOWN:
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_POINTER_2_DOWN:
						PressOneKey(keyid, pSceneTouchEvent);
						previousKeys[pSceneTouchEvent.getPointerID()] = keyid;

						// A press returns false to the engine's touch dispatch; every other action
						// returns true.
						continueDetect = false;
						break;
					case MotionEvent.ACTION_CANCEL:
						Log.v("[action]", "[actionCANCEL]" + keyid + " id:" + pSceneTouchEvent.getPointerID());
						break;
					case MotionEvent.ACTION_OUTSIDE:
						Log.v("[action]", "[actionOUTSIDE]" + keyid + " id:" + pSceneTouchEvent.getPointerID());
						break;
					// Sliding a finger onto this key lifts the key it was on and presses this one;
					// moving within the same key does nothing.
					case MotionEvent.ACTION_MOVE:
						if (previousKeys[pSceneTouchEvent.getPointerID()] != keyid) {

							if (previousKeys[pSceneTouchEvent.getPointerID()] != -1) {
								// releasePreviousKey
								keys[previousKeys[pSceneTouchEvent.getPointerID()]].setTextureRegion(keyUpTextures[previousKeys[pSceneTouchEvent.getPointerID()]]);
							}

							PressOneKey(keyid, pSceneTouchEvent);
							previousKeys[pSceneTouchEvent.getPointerID()] = keyid;
						}
						break;
					// Lifts the pointer's last key. In Piano mode the mirrored key (index + 8) is
					// reset too, because the hint timer lights both keys of a pair.
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_POINTER_UP:
					case MotionEvent.ACTION_POINTER_2_UP:
						if (previousKeys[pSceneTouchEvent.getPointerID()] != -1) {
							int index = previousKeys[pSceneTouchEvent.getPointerID()];
							keys[index].setTextureRegion(keyUpTextures[index]);
							if (gameMode == GAMEMODE.Piano)
								keys[index + 8].setTextureRegion(keyUpTextures[index + 8]);

							previousKeys[pSceneTouchEvent.getPointerID()] = -1;
						}

						break;

					default:
						Log.v("[action]", "[actionDEFALT]" + keyid + " id:" + pSceneTouchEvent.getPointerID() + " action:" + pSceneTouchEvent.getAction());
						break;
					}
					return continueDetect;
				}

			};
			// Width and height are forced to 60×100 so every key fills its slot whatever the size
			// of its image.
			keySprite.setWidth(KEY_WIDTH);
			keySprite.setHeight(KEY_HEIGHT);

			// Z-index 2 puts keys above the pets, which characterPopUp sets to 0 or 1, once the
			// children are sorted.
			keySprite.setZIndex(2);

			spritesTable.put("Key" + loopIndex, keySprite);
		}

		// Top row, mirrored: key i sits at x = WIDTH - (i-7)·60 and y = 0, so key 8 is at x 420
		// and key 15 at x 0, and the row runs right to left.
		for (loopIndex = 8; loopIndex < 16; loopIndex++) {
			Sprite keySprite = new Sprite(WIDTH - (loopIndex - 7) * KEY_WIDTH, KEY_TOP_Y, keyUpTextures[loopIndex]) {
				private int keyid = loopIndex;

				// Handles pointers the same way as the bottom row, except that the partner reset
				// on release uses index - 8.
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
					boolean continueDetect = true;
					int actionid = pSceneTouchEvent.getMotionEvent().getActionMasked();
					switch (actionid) {
					case MotionEvent.ACTION_POINTER_DOWN:
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_POINTER_2_DOWN:
						PressOneKey(keyid, pSceneTouchEvent);
						previousKeys[pSceneTouchEvent.getPointerID()] = keyid;

						continueDetect = false;
						break;
					case MotionEvent.ACTION_CANCEL:
						Log.v("[action]", "[actionCANCEL]" + keyid + " id:" + pSceneTouchEvent.getPointerID());
						break;
					case MotionEvent.ACTION_OUTSIDE:
						Log.v("[action]", "[actionOUTSIDE]" + keyid + " id:" + pSceneTouchEvent.getPointerID());
						break;
					case MotionEvent.ACTION_MOVE:
						if (previousKeys[pSceneTouchEvent.getPointerID()] != keyid) {

							if (previousKeys[pSceneTouchEvent.getPointerID()] != -1) {
								keys[previousKeys[pSceneTouchEvent.getPointerID()]].setTextureRegion(keyUpTextures[previousKeys[pSceneTouchEvent.getPointerID()]]);
							}

							PressOneKey(keyid, pSceneTouchEvent);

							previousKeys[pSceneTouchEvent.getPointerID()] = keyid;
						}
						break;

					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_POINTER_UP:
					case MotionEvent.ACTION_POINTER_2_UP:
						if (previousKeys[pSceneTouchEvent.getPointerID()] != -1) {
							int index = previousKeys[pSceneTouchEvent.getPointerID()];
							keys[index].setTextureRegion(keyUpTextures[index]);
							// index - 8 is the bottom-row partner that the hint timer lights
							// together with this key.
							if (gameMode == GAMEMODE.Piano)
								keys[index - 8].setTextureRegion(keyUpTextures[index - 8]);
							previousKeys[pSceneTouchEvent.getPointerID()] = -1;
						}
						break;

					default:
						Log.v("[action]", "[actionDEFALT]" + keyid + " id:" + pSceneTouchEvent.getPointerID() + " action:" + pSceneTouchEvent.getAction());
						break;
					}
					return continueDetect;
				}
			};
			keySprite.setWidth(KEY_WIDTH);
			keySprite.setHeight(KEY_HEIGHT);

			keySprite.setZIndex(2);

			spritesTable.put("Key" + loopIndex, keySprite);
		}

	}

	private void onLoadInterface() {

		// Panel buttons: each plays the click and calls pressButton on touch-down only, and
		// returns true for every action.
		spritesTable.put("ButtonBoard", new Sprite(BUTTON_BOARD_X, BUTTON_BOARD_Y, interfaceTextureManager.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bg_features.png")));
		// music game mode
		spritesTable.put("MusicGameMode", new Sprite(BUTTON_BOARD_X + 115, BUTTON_BOARD_Y, interfaceTextureManager.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bp_btn1b_ipad.png")) {
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

				if (pSceneTouchEvent.isActionDown()) {
					buttonSounds[1].play();
					pressButton(BUTTON.MusicGameModeButton);
				}
				return true;
			}
		});
		// piano game mode
		spritesTable.put("PianoGameMode", new Sprite(BUTTON_BOARD_X + 174, BUTTON_BOARD_Y, interfaceTextureManager.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bp_btn2b_ipad.png")) {
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

				if (pSceneTouchEvent.isActionDown()) {
					buttonSounds[1].play();
					pressButton(BUTTON.PianoGameModeButton);
				}
				return true;
			}
		});
		// baby game mode
		spritesTable.put("BabyGameMode", new Sprite(BUTTON_BOARD_X + 230, BUTTON_BOARD_Y, interfaceTextureManager.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bp_btn3b_ipad.png")) {
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

				if (pSceneTouchEvent.isActionDown()) {
					buttonSounds[1].play();
					pressButton(BUTTON.BabyGameModeButton);
				}
				return true;
			}
		});
		// recorder
		spritesTable.put("Recorder", new Sprite(BUTTON_BOARD_X + 18, BUTTON_BOARD_Y + 5, interfaceTextureManager.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bt_record_tostart.png")) {
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

				if (pSceneTouchEvent.isActionDown()) {
					buttonSounds[1].play();
					pressButton(BUTTON.RecorderButton);
				}
				return true;
			}
		});
		// playback
		spritesTable.put("Playback", new Sprite(BUTTON_BOARD_X + 66, BUTTON_BOARD_Y + 5, interfaceTextureManager.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bt_play_tostart.png")) {
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

				if (pSceneTouchEvent.isActionDown()) {
					buttonSounds[1].play();
					pressButton(BUTTON.PlaybackButton);
				}
				return true;
			}
		});

		// mode change
		spritesTable.put("MusicMode", new Sprite(BUTTON_BOARD_X + 290, BUTTON_BOARD_Y + 20, interfaceTextureManager.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bt_soundmode_piano.png")) {
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

				if (pSceneTouchEvent.isActionDown()) {
					buttonSounds[1].play();
					pressButton(BUTTON.MusicModeButton);
				}
				return true;
			}
		});
		// quit game, back to main scene
		spritesTable.put("Quit", new Sprite(BUTTON_BOARD_X + 330, BUTTON_BOARD_Y + 5, interfaceTextureManager.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bt_features_close.png")) {
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

				// Quit switches the engine to the Welcome scene and records that tag on the
				// activity.
				if (pSceneTouchEvent.isActionDown()) {
					buttonSounds[1].play();
					engine.setScene(scenes.get("Welcome").getScene());
					((BabyPianoFullActivity) mainActivityContext).SCREEN_TAG = "Welcome";
				}
				return true;
			}
		});
		// shield
		spritesTable.put("Shield", new Sprite(SHIELD_X, SHIELD_Y, interfaceTextureManager.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bg_shield.png")) {
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// swallow touches on the shield
				return true;
			}
		});
		// shield lock
		spritesTable.put("ShieldLock", new Sprite(SHIELD_LOCK_X, SHIELD_LOCK_Y, interfaceTextureManager.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bt_shield_slide.png")) {
			// Dragging the handle to the left of its rest position moves shield and handle
			// together, keeping the handle 8 px left of the shield (x + 435 - 443).
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN || pSceneTouchEvent.getAction() == TouchEvent.ACTION_MOVE) {
					if (pSceneTouchEvent.getX() < SHIELD_LOCK_X) {
						Log.v("", "[touch]" + pSceneTouchEvent.getX());
						spritesTable.get("Shield").setPosition(pSceneTouchEvent.getX(), SHIELD_Y);
						spritesTable.get("ShieldLock").setPosition(pSceneTouchEvent.getX() + SHIELD_LOCK_X - SHIELD_X, SHIELD_LOCK_Y);
					}
				} else if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
					// On release past mid-screen (x 240) both slide back to rest in 0.2 s;
					// otherwise they slide open to x 25 and 17. Releasing at x=100 moves the
					// shield from 100 to 25.
					if (pSceneTouchEvent.getX() > 240) {
						// Clearing modifiers first stops an earlier slide from running against the
						// new one.
						spritesTable.get("Shield").clearEntityModifiers();
						spritesTable.get("Shield").registerEntityModifier(new MoveXModifier(0.2f, pSceneTouchEvent.getX(), SHIELD_X));

						spritesTable.get("ShieldLock").clearEntityModifiers();
						spritesTable.get("ShieldLock").registerEntityModifier(new MoveXModifier(0.2f, pSceneTouchEvent.getX(), SHIELD_LOCK_X));

					} else {
						spritesTable.get("Shield").clearEntityModifiers();
						spritesTable.get("Shield").registerEntityModifier(new MoveXModifier(0.2f, pSceneTouchEvent.getX(), 25.0f));

						spritesTable.get("ShieldLock").clearEntityModifiers();
						spritesTable.get("ShieldLock").registerEntityModifier(new MoveXModifier(0.2f, pSceneTouchEvent.getX(), 17.0f));
					}
				}
				return true;
			}
		});

		// Recorder slot buttons: slot 0 starts highlighted to match the initial value of
		// currentRecorder, and a touch-down selects a slot and repaints all three buttons.
		spritesTable.put("Record0", new Sprite(BUTTON_BOARD_X + 12, BUTTON_BOARD_Y + 39, interfaceTextureManager.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bt_recorder_record_used.png")) {
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

				if (pSceneTouchEvent.getAction() == MotionEvent.ACTION_DOWN) {

					buttonSounds[1].play();
					currentRecorder = 0;
					chooseRecorder(currentRecorder);
				}

				return true;
			}
		});

		spritesTable.put("Record1", new Sprite(BUTTON_BOARD_X + 49, BUTTON_BOARD_Y + 39, interfaceTextureManager.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bt_recorder_record.png")) {
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

				if (pSceneTouchEvent.getAction() == MotionEvent.ACTION_DOWN) {

					buttonSounds[1].play();
					currentRecorder = 1;
					chooseRecorder(currentRecorder);
				}

				return true;
			}
		});

		spritesTable.put("Record2", new Sprite(BUTTON_BOARD_X + 86, BUTTON_BOARD_Y + 39, interfaceTextureManager.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bt_recorder_record.png")) {
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

				if (pSceneTouchEvent.getAction() == MotionEvent.ACTION_DOWN) {
					buttonSounds[1].play();
					currentRecorder = 2;
					chooseRecorder(currentRecorder);
				}

				return true;
			}
		});
		recordButtons = new Sprite[] { spritesTable.get("Record0"), spritesTable.get("Record1"), spritesTable.get("Record2") };

	}

	/**
	 * Highlights the button of currentRecorder and dims the other two. It reads that field, not
	 * recorderIndex, so callers set currentRecorder first.
	 */
	private void chooseRecorder(int recorderIndex) {
		for (int i = 0; i < 3; i++) {
			if (i == currentRecorder) {
				recordButtons[i].setTextureRegion(interfaceTextureManager.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bt_recorder_record_used.png"));
			} else
				recordButtons[i].setTextureRegion(interfaceTextureManager.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bt_recorder_record.png"));
		}
	}

	/**
	 * Maps 0–2 to the matching slot list; any other index returns null.
	 */
	private ArrayList<MusicNote> selectRecorderbyIndex(int recorderIndex) {
		ArrayList<MusicNote> recorder = null;
		switch (recorderIndex) {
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
	 * Buttons dispatched by pressButton: RecorderButton and PlaybackButton toggle, and the others
	 * choose a mode or sound set.
	 */
	enum BUTTON {
		MusicGameModeButton, PianoGameModeButton, BabyGameModeButton, RecorderButton, PlaybackButton, MusicModeButton,
	};

	/**
	 * The central state switch, called from button touches, from PressOneKey and from reset. The
	 * three mode buttons change images and mode only when the mode differs, but they save the
	 * current slot on every press.
	 */
	private void pressButton(BUTTON pressedButton) {
		BabyPianoFullActivity mainActivity = (BabyPianoFullActivity) mainActivityContext;
		switch (pressedButton) {
		case MusicGameModeButton:
			// Free play hides the title and resets the record button; in the images set next, the
			// selected mode's button uses its b variant and the others their a variant.
			songTitle.setVisible(false);
			spritesTable.get("Recorder").setTextureRegion(interfaceTextureManager.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bt_record_tostart.png"));
			// Every mode switch saves the current slot. IOException is printed, and a failed write
			// leaves the previous file.
			try {
				saveMusicNote(selectRecorderbyIndex(currentRecorder), "dual_recordfile" + currentRecorder);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			if (gameMode != GAMEMODE.Music) {
				spritesTable.get("MusicGameMode").setTextureRegion(interfaceTextureManager.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bp_btn1b_ipad.png"));
				spritesTable.get("PianoGameMode").setTextureRegion(interfaceTextureManager.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bp_btn2a_ipad.png"));
				spritesTable.get("BabyGameMode").setTextureRegion(interfaceTextureManager.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bp_btn3a_ipad.png"));
				gameMode = GAMEMODE.Music;
				AppEvents.report("Double Player Mode: FreePlayMode Button Pressed", mainActivity);

			}
			break;
		case PianoGameModeButton:
			spritesTable.get("Recorder").setTextureRegion(interfaceTextureManager.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bt_record_tostart.png"));
			try {
				saveMusicNote(selectRecorderbyIndex(currentRecorder), "dual_recordfile" + currentRecorder);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			if (gameMode != GAMEMODE.Piano) {
				spritesTable.get("MusicGameMode").setTextureRegion(interfaceTextureManager.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bp_btn1a_ipad.png"));
				spritesTable.get("PianoGameMode").setTextureRegion(interfaceTextureManager.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bp_btn2b_ipad.png"));
				spritesTable.get("BabyGameMode").setTextureRegion(interfaceTextureManager.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bp_btn3a_ipad.png"));
				// Picks a random song and rewinds its note cursor; registering tipsTimerHandler
				// starts the blinking hint on the next expected key.
				songs.currentsong = rand.nextInt(songs.songlist.length);
				songs.songlist[songs.currentsong].currentnote = 0;
				songTitle.setText(songs.songlist[songs.currentsong].getSongname(mainActivityContext));
				songTitle.setVisible(true);
				gameMode = GAMEMODE.Piano;
				scene.registerUpdateHandler(tipsTimerHandler);

				AppEvents.report("Double Player Mode: TipsPlayMode Button Pressed", mainActivity);

			}
			break;
		case BabyGameModeButton:
			spritesTable.get("Recorder").setTextureRegion(interfaceTextureManager.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bt_record_tostart.png"));
			try {
				saveMusicNote(selectRecorderbyIndex(currentRecorder), "dual_recordfile" + currentRecorder);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			if (gameMode != GAMEMODE.Baby) {
				spritesTable.get("MusicGameMode").setTextureRegion(interfaceTextureManager.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bp_btn1a_ipad.png"));
				spritesTable.get("PianoGameMode").setTextureRegion(interfaceTextureManager.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bp_btn2a_ipad.png"));
				spritesTable.get("BabyGameMode").setTextureRegion(interfaceTextureManager.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bp_btn3b_ipad.png"));
				// Baby mode picks a song the same way but starts no hint timer.
				songs.currentsong = rand.nextInt(songs.songlist.length);
				songs.songlist[songs.currentsong].currentnote = 0;
				songTitle.setText(songs.songlist[songs.currentsong].getSongname(mainActivityContext));

				songTitle.setVisible(true);
				gameMode = GAMEMODE.Baby;
				AppEvents.report("Double Player Mode: BabyPlayMode Button Pressed", mainActivity);

			}
			break;
		case RecorderButton:
			// A second press stops recording: the slot is saved and the scene returns to free
			// play.
			if (gameMode == GAMEMODE.Recording) {
				spritesTable.get("Recorder").setTextureRegion(interfaceTextureManager.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bt_record_tostart.png"));

				try {
					saveMusicNote(selectRecorderbyIndex(currentRecorder), "dual_recordfile" + currentRecorder);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				gameMode = GAMEMODE.Music;
				AppEvents.report("Double Player Mode: Record Button Pressed", mainActivity);

			} else {
				// Starting a recording goes through free play first, which saves the slot's old
				// contents before clear() empties the slot. The timer then measures the first
				// note's delay from this moment.
				pressButton(BUTTON.MusicGameModeButton);

				spritesTable.get("Recorder").setTextureRegion(interfaceTextureManager.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bt_record_tostop.png"));
				gameMode = GAMEMODE.Recording;
				selectRecorderbyIndex(currentRecorder).clear();
				Date date = new Date();
				recorderTimer = date.getTime();
				AppEvents.report("Double Player Mode: Record Button Pressed", mainActivity);

			}

			break;
		case PlaybackButton:
			// Pressing during playback only sets Playbackstop; the playing thread sees it before
			// its next note, sets Music and stops.
			if (gameMode == GAMEMODE.Playing) {
				spritesTable.get("Playback").setTextureRegion(interfaceTextureManager.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bt_play_tostart.png"));
				gameMode = GAMEMODE.Playbackstop;
				AppEvents.report("Double Player Mode: Play Button Pressed", mainActivity);
			} else {
				AppEvents.report("Double Player Mode: Play Button Pressed", mainActivity);
				// Switching to free play first saves the current slot, so a slot that was just
				// recorded is written before it is read back.
				pressButton(BUTTON.MusicGameModeButton);

				// Playback sleeps between notes, so it runs off the calling thread. If the slot
				// was never saved, openFileInput throws and the button and mode are reset.
				Runnable task = new Runnable() {

					@Override
					public void run() {
						spritesTable.get("Playback").setTextureRegion(interfaceTextureManager.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bt_play_tostop.png"));
						gameMode = GAMEMODE.Playing;
						try {
							// Reads the file rather than the in-memory slot, so the notes played
							// carry the shifted intervals that saveMusicNote writes.
							ArrayList<MusicNote> mnoteload = loadMusicNote("dual_recordfile" + currentRecorder);
							playMusicNotes(mnoteload);
							spritesTable.get("Playback").setTextureRegion(interfaceTextureManager.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bt_play_tostart.png"));
							// A mode chosen during the playback, such as recording, is kept.
							if (gameMode == GAMEMODE.Playing)
								gameMode = GAMEMODE.Music;

						} catch (Exception e) {
							spritesTable.get("Playback").setTextureRegion(interfaceTextureManager.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bt_play_tostart.png"));
							gameMode = GAMEMODE.Music;

							e.printStackTrace();
						}

					}
				};
				Thread thread = new Thread(task);
				thread.start();

			}
			break;
		case MusicModeButton:
			// Swaps between PianoMode and AnimalMode; any other musicMode is left as it is.
			if (musicMode == MUSICMODE.AnimalMode) {
				musicMode = MUSICMODE.PianoMode;
				spritesTable.get("MusicMode").setTextureRegion(interfaceTextureManager.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bt_soundmode_piano.png"));
				AppEvents.report("Double Player Mode: Sound type: Piano", mainActivity);
			} else if (musicMode == MUSICMODE.PianoMode) {
				musicMode = MUSICMODE.AnimalMode;
				spritesTable.get("MusicMode").setTextureRegion(interfaceTextureManager.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/bt_soundmode_animal.png"));
				AppEvents.report("Double Player Mode: Sound type: Character", mainActivity);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Runs every 0.5 s while registered and makes the next expected note blink on its bottom key
	 * and its top partner. It unregisters itself once the song has no next note. It also
	 * unregisters, after resetting all 16 keys to up, once the mode is neither Piano nor
	 * PlayinPianoMode.
	 */
	ITimerCallback tipsTimerCallback = new ITimerCallback() {

		@Override
		public void onTimePassed(TimerHandler pTimerHandler) {

			if (songs.songlist[songs.currentsong].getNoteWithoutIncrement() != null) {
				int key = songs.songlist[songs.currentsong].getNoteWithoutIncrement().key;
				// A key not showing its up image, whether lit or pressed, is set back to up, so a
				// key held down returns to up on the next tick.
				keys[key].setTextureRegion((keys[key].getTextureRegion() == keyUpTextures[key] ? keyLightTextures[key] : keyUpTextures[key]));
				key += 8;
				keys[key].setTextureRegion((keys[key].getTextureRegion() == keyUpTextures[key] ? keyLightTextures[key] : keyUpTextures[key]));
			} else {
				scene.unregisterUpdateHandler(tipsTimerHandler);
			}

			if (gameMode != GAMEMODE.Piano && gameMode != GAMEMODE.PlayinPianoMode) {
				for (int i = 0; i < 16; i++) {
					keys[i].setTextureRegion(keyUpTextures[i]);
				}
				scene.unregisterUpdateHandler(tipsTimerHandler);
			}

		}
	};

	/**
	 * Repeating 0.5 s timer, registered when Piano mode starts.
	 */
	TimerHandler tipsTimerHandler = new TimerHandler(0.5f, true, tipsTimerCallback);

	/**
	 * Handles one key press, from a touch or from playback: sound, song progress, recording, key
	 * image and a floating dot. pSceneTouchEvent is never read, which lets playback pass null.
	 */
	private void PressOneKey(int keyid, TouchEvent pSceneTouchEvent) {
		if (musicMode == MUSICMODE.PianoMode) {
			// In Baby mode the key pressed makes no difference: each press plays the sound of the
			// note getNote returns, and a null return sends the scene back to free play.
			if (gameMode == GAMEMODE.Baby) {
				MusicNote mn = songs.songlist[songs.currentsong].getNote();
				if (mn != null)
					pianoSounds[mn.key].play();
				else
					pressButton(BUTTON.MusicGameModeButton);
			} else {
				pianoSounds[keyid].play();
				songs.songlist[songs.currentsong].isLastNote();
			}
		}
		// Animal mode layers the animal sound over the piano sound for the same key. KidMode
		// matches neither block and plays no sound.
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
		// Piano mode moves the song forward only when the pressed key, reduced to 0–7 with % 8,
		// matches the expected note, so key 11 counts as key 3. getNote is called only for its
		// effect on the song, and its result is dropped.
		if (gameMode == GAMEMODE.Piano) {

			if (!songs.songlist[songs.currentsong].isLastNote()) {

				int currentkey = songs.songlist[songs.currentsong].getNoteWithoutIncrement().key;
				if (currentkey == (keyid % 8)) {
					songs.songlist[songs.currentsong].getNote();
				}

			} else {
				int currentkey = songs.songlist[songs.currentsong].getNoteWithoutIncrement().key;
				if (currentkey == (keyid % 8)) {
					pressButton(BUTTON.MusicGameModeButton);

					Runnable playsong = new Runnable() {

						@Override
						public void run() {
							finishSound.play();
							// Plays the song's own note list, which playMusicNotes treats as pairs
							// of press and wait.
							playMusicNotes(songs.songlist[songs.currentsong].musicnotes);
						}
					};
					new Thread(playsong).start();
				}
			}

		}
		// Stores each press with its delay since the previous one: presses at 1000, 1300 and 1800
		// ms after the start give intervals of 1000, 300 and 500.
		if (gameMode == GAMEMODE.Recording) {
			Date date = new Date();
			long currenttime = date.getTime();
			selectRecorderbyIndex(currentRecorder).add(new MusicNote(currenttime - recorderTimer, keyid));
			recorderTimer = currenttime;

		}
		// During PlayinPianoMode the key image is left unchanged.
		if (gameMode != GAMEMODE.PlayinPianoMode)
			keys[keyid].setTextureRegion(keyDownTextures[keyid]);

		// music dot floating from the pressed key towards the middle
		float fromX;
		float fromY;
		float toX;
		float toY;

		// Dot path: bottom-row dots rise from y 220 to 160 and top-row dots drop from y 100 to
		// 160, both at the key's left x. Key 2 starts at (120,220) and key 10 at (300,100).
		if (keyid < 8) {
			fromX = KEY_X_BASE + KEY_WIDTH * keyid;
			fromY = KEY_DOWN_Y;
			toX = fromX;
			toY = 160;
		} else {
			fromX = WIDTH - (keyid - 7) * KEY_WIDTH + KEY_X_BASE;
			fromY = KEY_HEIGHT;
			toX = fromX;
			toY = 160;
		}
		TextureRegion region;
		// Picks one of the two dot images at random.
		int randNum = rand.nextInt(2);
		if (randNum == 1) {
			region = interfaceTextureManager.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/music_dot01.png");
		} else {
			region = interfaceTextureManager.getTextureRegionByFilename("BabyPiano_IMG/LowRes/PianoScene/music_dot02.png");
		}
		final Sprite musicdot = new Sprite(fromX, fromY, region);

		// Fades and moves over the same 1 s. When it finishes the dot is hidden, stops updating
		// and is detached on the next update.
		musicdot.registerEntityModifier(new ParallelEntityModifier(new IEntityModifier.IEntityModifierListener() {

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, final IEntity pItem) {
				pItem.setVisible(false);
				pItem.setIgnoreUpdate(true);
				engine.runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						scene.detachChild(pItem);
					}
				});
			}

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			}
		}, new AlphaModifier(1.0f, 1.0f, 0.0f), new MoveModifier(1.0f, fromX, toX, fromY, toY)));

		scene.attachChild(musicdot);
	}

	/**
	 * Restores a key's up image; playback calls it after each note's interval.
	 */
	private void ReleaseOnekey(int keyid) {
		keys[keyid].setTextureRegion(keyUpTextures[keyid]);
	}

	@Override
	protected void onLoadModifier() {

	}

	/**
	 * Converts a recording to playback form and writes it. An empty slot writes nothing, so its
	 * file keeps any earlier recording.
	 */
	private void saveMusicNote(ArrayList<MusicNote> musicnote, String filename) throws IOException {
		if (musicnote.size() != 0) {
			ArrayList<MusicNote> saveMusicnote = new ArrayList<MusicNote>();
			int totalTime = 0;
			// Shifts intervals by one: each saved note takes the next note's interval, the wait
			// after it, and the last note gets a fixed 400 ms. Recorded
			// (1000,k2),(300,k5),(500,k1) is saved as (300,k2),(500,k5),(400,k1), with totalTime
			// 1300, the sum of every recorded interval but the last.
			for (int i = 0; i < musicnote.size()-1; i++) {
				totalTime += musicnote.get(i).interval;
				saveMusicnote.add(new MusicNote(musicnote.get(i + 1).interval, musicnote.get(i).key));
			}

			saveMusicnote.add(new MusicNote(400, musicnote.get(musicnote.size()-1).key));

			BabyPianoFullActivity mainActivity = (BabyPianoFullActivity) mainActivityContext;
			HashMap<String, String> fileInfo = new HashMap<String, String>();
			// Reports the note count and total time as an app event before writing.
			fileInfo.put("Key", "" + musicnote.size());
			fileInfo.put("Time", "" + totalTime);
			AppEvents.report("Double Player Mode: Record File Information ", fileInfo, mainActivity);
			// MODE_PRIVATE replaces the slot's file, and the finally block closes the stream even
			// if serialization throws.
			FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
			try {
				ObjectOutputStream os = new ObjectOutputStream(fos);
				os.writeObject(saveMusicnote);
				os.close();
			} finally {
				fos.close();
			}
		}
	}

	/**
	 * Deserializes the list that saveMusicNote wrote. A slot never saved has no file, so
	 * openFileInput throws FileNotFoundException, a subclass of IOException.
	 */
	private ArrayList<MusicNote> loadMusicNote(String filename) throws StreamCorruptedException, IOException, ClassNotFoundException {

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
	 * Blocks the calling thread: 1 s lead-in, then for each note press, sleep for its interval,
	 * release. Callers run it on a new thread; the press and release run on the engine's update
	 * thread. A null touch event is passed because PressOneKey never reads that parameter.
	 */
	private void playMusicNotes(ArrayList<MusicNote> musicnotes) {
		ListIterator<MusicNote> it = musicnotes.listIterator();
		// The mode the playback began in; free play, recording or another mode chosen since ends it.
		GAMEMODE startMode = gameMode;
		try {
			// The 1 s lead-in comes before the first mode check.
			Thread.sleep(1000);
			while (it.hasNext()) {
				// Stop requests are seen only between notes, so a stop may wait up to the current
				// note's interval.
				if (gameMode == GAMEMODE.Playbackstop) {
					gameMode = GAMEMODE.Music;
					return;
				}
				if (gameMode != startMode)
					return;
				// mn is final so that both posted runnables use this note.
				final MusicNote mn = it.next();
				// The press and release are posted to the engine's update thread, so this thread
				// only waits between them.
				engine.runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						PressOneKey(mn.key, null);
					}
				});
				// Each saved interval is the wait after its note, so the key stays down that long
				// before it is released.
				Thread.sleep(mn.interval);
				engine.runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						ReleaseOnekey(mn.key);
					}
				});
			}

		} catch (InterruptedException e) {
			// An interrupt ends playback after printing the trace and leaves gameMode as it is.
			e.printStackTrace();
		}
	}

	/**
	 * Raises the pet at keyid to z-index 1 and drops every other pet to 0, then sortChildren
	 * reorders the scene so that pet draws above the rest.
	 */
	protected void characterPopUp(int keyid) {
		for (int i = 0; i < pets.length; i++) {
			if (i == keyid) {
				pets[i].setZIndex(1);
			} else
				pets[i].setZIndex(0);

		}
		scene.sortChildren();
	}

	/**
	 * Returns to free play, which also saves the current recorder slot.
	 */
	public void reset() {
		pressButton(BUTTON.MusicGameModeButton);
	}

}
