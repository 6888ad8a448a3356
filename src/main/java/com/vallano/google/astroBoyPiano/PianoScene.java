/*
 * Runs an eight-key touch piano scene on AndEngine. It loads key, pet, button and background
 * textures and sounds, stores the sprites in spritesTable, and wires their touch handlers to
 * PressOneKey and pressButton. PressOneKey plays the sound set chosen by musicMode and animates
 * the key, its pet and a rising dot. Depending on gameMode, it also advances a song, records a
 * timed note or plays the song's next note. The Music, Piano and Baby buttons first save the
 * current recorder slot to a private file, which playback reads back later. playMusicNotes replays
 * notes on worker threads, posting presses to the engine's update thread and checking the volatile
 * gameMode between notes.
 */
package com.vallano.google.astroBoyPiano;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;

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

public class PianoScene extends GameScene{

	
	// ===========================================================
	// Constants
	// ===========================================================
	private final static int WIDTH = 1280;
	private final static int HEIGHT = 800;
	/**
	 * The button board's top-left corner; every interface button except Quit's neighbours on the
	 * shield is placed by an offset from this point.
	 */
	private static final int BUTTON_BOARD_X = 170;
	private static final int BUTTON_BOARD_Y = 50;
	/**
	 * Horizontal step between neighbouring keys and between neighbouring pets, so key i and pet i
	 * share a column.
	 */
	private static final int KEY_WIDTH = 149;
	private static final int KEY_HEIGHT = 393;
	private static final int KEY_Y = 436;
	/**
	 * Left edge of key 0. Key i sits at i*149+44, so key 7 starts at 1087 and ends at 1236, inside
	 * the 1280 width.
	 */
	private static final int KEY_X_BASE = 44;
	/**
	 * Left edge of pet 0. It is negative, so that pet starts 37 px past the left side of the
	 * screen; pet i sits at i*149-37.
	 */
	private static final int PET_X_BASE = -37;
	/**
	 * Resting x of the shield at the right edge. The lock is kept 15 px left of the shield (1125
	 * against 1140), and every move in the lock handler keeps that offset.
	 */
	private static final int SHIELD_X = 1140;
	private static final int SHIELD_Y = 30;
	private static final int SHIELD_LOCK_X = 1125;
	private static final int SHIELD_LOCK_Y = 32;

	// ===========================================================
	// Fields
	// ===========================================================
	
	/* Songs to be used in the song list*/
	Songs songs= new Songs(); 
	
	/* Music Recorders */
	ArrayList<MusicNote> recorder0=new ArrayList<MusicNote>(); 
	ArrayList<MusicNote> recorder1=new ArrayList<MusicNote>();
	ArrayList<MusicNote> recorder2=new ArrayList<MusicNote>();
	/**
	 * Last key pressed by each pointer, indexed by pointer ID, so every ID from 0 to 31 has a slot.
	 * 8 means no key is held, because real keys are 0 to 7.
	 */
	int previousKeys[]={8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8}; 
	/**
	 * Recorder slot 0 to 2 used by recording, saving (file "recordfile" plus the slot) and
	 * playback. The Record0 to Record2 buttons set it, and selectRecorderbyIndex maps it to
	 * recorder0 to recorder2.
	 */
	int currentRecorder=0;
	
	/* Keyboard Texture Managers */
	GameTextureManager petsTextureManager;
	GameTextureManager keyUpTextureManager;
	GameTextureManager keyDownTextureManager;
	GameTextureManager keyUpLightTextureManager;
	GameTextureManager petUpTextureManager;
	GameTextureManager petDownTextureManager;
	GameTextureManager gameModeButtonTextureManager;
	
	
	/* Macro buttons Texture Managers */
	GameTextureManager recordButtonTextureManager;
	
	/* Sprite Collection*/
	Sprite keys[];
	/**
	 * Pet sprites indexed like keys, so pets[i] stands above keys[i] and bounces when that key is
	 * pressed.
	 */
	Sprite pets[];
	Sprite recordButtons[];
	
	/* Sound Collection */
	Sound pianoSounds[];
	/**
	 * Played together with the piano sound of the same index in AnimalMode.
	 */
	Sound petSounds[];
	Sound kidSounds[];
	Sound buttonSounds[];
	/**
	 * Played once when a tips-mode song is finished, just before the song is replayed.
	 */
	Sound finishSound;
	/* Top Bar Texture Managers */
	GameTextureManager interfaceTextureManager;
	
	/* The piano key textures */
	TextureRegion keyUpTextures[];
	TextureRegion petUpTextures[];
	TextureRegion keyDownTextures[];
	TextureRegion petDownTextures[];
	/**
	 * The lit look of each key. The tips timer swaps it with the up texture to make the next
	 * expected key blink.
	 */
	TextureRegion keyLightTextures[];
	
	/* Fields */
	Random rand;
	int loopIndex;
	/**
	 * Wall-clock time in ms of the last recorded press, or of the start of recording before the
	 * first press. PressOneKey takes each note's interval from it.
	 */
	long recorderTimer;
	
	/* Defines the modes of application; the playback threads read it too*/ 
	volatile GAMEMODE gameMode = GAMEMODE.Music;
	/**
	 * The current play mode. Music is free play. Piano is the tips mode with a blinking next key.
	 * Baby plays a song's next note on any key. Recording and Playing are set by the recorder and
	 * playback buttons.
	 */
	enum GAMEMODE
	{ 
		Music, 
		Piano, 
		Baby, 
		Recording, 
		Playing,
		/**
		 * Set by the playback button while Playing. playMusicNotes sees it before its next note,
		 * sets Music and returns.
		 */
		Playbackstop,
		PlayinPianoMode
	}	
	
	/**
	 * The sound set for key presses. The MusicMode button cycles it Piano, Animal, Kid and back to
	 * Piano.
	 */
	MUSICMODE musicMode = MUSICMODE.PianoMode;
	enum MUSICMODE
	{ 
		PianoMode,
		AnimalMode,
		KidMode
	}


	/* Button enum */
	enum BUTTON{
		MusicGameModeButton ,
		PianoGameModeButton ,
		BabyGameModeButton,
		RecorderButton,
		PlaybackButton,
		MusicModeButton
		}
	
	/* the text to show which song are we playing */
	ChangeableText songTitle;
	Font font;

	// ===========================================================
	// Constructors
	// ===========================================================

	public PianoScene(Engine pengine,Context pcontext,Hashtable<String, GameScene> scenes, Context mainActivityContext) {
		super(pengine, pcontext, scenes,mainActivityContext);
		// Used to pick a random song index and which of two dot images to show.
		rand=new Random();
	}

	@Override
	protected void onExtensiveInit() {
		/* Init all game texture managers */
		petsTextureManager = new GameTextureManager(context);
		keyUpTextureManager =new GameTextureManager(context);	
		interfaceTextureManager = new GameTextureManager(context);
		keyDownTextureManager=new GameTextureManager(context);
		keyUpLightTextureManager=new GameTextureManager(context);
		petUpTextureManager = new GameTextureManager(context);
		petDownTextureManager = new GameTextureManager(context);
		gameModeButtonTextureManager= new GameTextureManager(context);
		recordButtonTextureManager = new GameTextureManager(context);
		
		/*Load font for texting*/
		final Texture fontTexture = new Texture(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// A 32 px bold, anti-aliased black font for the song title. It lives on the 512 by 512
		// texture above, and both the texture and the font must be loaded into the engine before
		// text is drawn.
		font = new Font(fontTexture, Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 32, true, Color.BLACK);
		engine.getTextureManager().loadTexture(fontTexture);
		engine.getFontManager().loadFont(font);

	}

	@Override
	protected void onSetupScene() {
		
		// Song title text at the top left. It starts empty with room for 40 characters, so longer
		// names cannot be shown in full.
		songTitle = new ChangeableText(10, 2, font, "", 40);
		songTitle.setVertexBufferManaged(true);
		scene.attachChild(songTitle);
		
		// AndEngine binds a pointer to the touch area that handles its down event, and then sends
		// that pointer's moves and lifts to that area.
		scene.setTouchAreaBindingEnabled(true);
		scene.setOnAreaTouchTraversalBackToFront();
		// The later call decides the order used: touch areas are tried front to back, so areas
		// drawn on top, such as the shield, get a touch first.
		scene.setOnAreaTouchTraversalFrontToBack();
		// Scene-level fallback for moves and lifts off the keys. It only restores keys to the up
		// texture and plays no sound.
		scene.setOnSceneTouchListener( new Scene.IOnSceneTouchListener() {
			
			@Override
			public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent pSceneTouchEvent) {
				if(pSceneTouchEvent.isActionMove())
				{
					Log.v("[toucheventMOVE3]", "[move]"+pSceneTouchEvent.getX()+" "+pSceneTouchEvent.getY());
					// A finger that slides off the right edge lifts key 7 and one off the left
					// edge lifts key 0. Only the texture changes here; previousKeys is left for
					// the up event.
					if(pSceneTouchEvent.getX()>WIDTH){
						keys[7].setTextureRegion(keyUpTextures[7]);
					}
					if(pSceneTouchEvent.getX()<0){
						keys[0].setTextureRegion(keyUpTextures[0]);
					}
				}
				// A finger lifted away from the keys lifts the key it last pressed.
				if(pSceneTouchEvent.isActionUp() && previousKeys[pSceneTouchEvent.getPointerID()]!=8){
					keys[previousKeys[pSceneTouchEvent.getPointerID()]].setTextureRegion(keyUpTextures[previousKeys[pSceneTouchEvent.getPointerID()]]);
					previousKeys[pSceneTouchEvent.getPointerID()]=8;
				}
				
			// Returning true marks every scene-level event as handled.
			return true;
		}});
		
		// Pets are attached before keys, and keys get z 2 against the pets' 0 or 1, so keys draw
		// over the pets.
		for(int i=0;i<8;i++)
			scene.attachChild(spritesTable.get("Pet"+i));
		
		for(int i=0;i<8;i++){
			scene.attachChild(spritesTable.get("Key"+i));
			scene.registerTouchArea(spritesTable.get("Key"+i));}
		// The board is a plain sprite. It is registered as a touch area but has no handler of its
		// own.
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
		// Shield and lock are attached last, so they draw over the board and its buttons.
		scene.attachChild(spritesTable.get("Shield"));
		scene.registerTouchArea(spritesTable.get("Shield"));
		scene.attachChild(spritesTable.get("ShieldLock"));
		scene.registerTouchArea(spritesTable.get("ShieldLock"));
		

	}

	@Override
	public void onLoadBackground() {
		
		//////////////Loading texture////////////////////
		backgroundTextureManager.loadImagestoTexture("BabyPiano_IMG/WelcomeSceneBackground/",
				 new String[] { 
				"music_theme_bg.png",}, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		
		// A black background colour with an auto-scroll speed of 5. The single image below has a
		// parallax factor of 0, so it does not move.
		final AutoParallaxBackground autoParallaxBackground = new AutoParallaxBackground(0, 0, 0, 5);

		Sprite bg = new Sprite(0, 0,backgroundTextureManager.getTextureRegionByFilename("BabyPiano_IMG/WelcomeSceneBackground/music_theme_bg.png"));

		autoParallaxBackground.attachParallaxEntity(new ParallaxBackground.ParallaxEntity(0.0f, bg));

		// The background's texture must be loaded into the engine before the scene can draw it.
		engine.getTextureManager().loadTexture(backgroundTextureManager.getTexture());
		scene.setBackground(autoParallaxBackground);
	}

	@Override
	public void onLoadTextureResource() {
		// The eight up textures are given in key order. onLoadSprites later fetches each region by
		// folder plus file name, so those names must match these exactly.
		keyUpTextureManager.loadImagestoTexturebyWidth("BabyPiano_IMG/PianoScene/", new String[] { 
				"Piano_Key01_Up.png","Piano_Key02_Up.png","Piano_Key03_Up.png",
				"Piano_Key04_Up.png", "Piano_Key05_Up.png","Piano_Key06_Up.png",
				"Piano_Key07_Up.png","Piano_Key08_Up.png",}, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		keyDownTextureManager.loadImagestoTexturebyWidth("BabyPiano_IMG/PianoScene/", new String[] { 
				"Piano_Key01_Down.png","Piano_Key02_Down.png","Piano_Key03_Down.png",
				"Piano_Key04_Down.png", "Piano_Key05_Down.png","Piano_Key06_Down.png",
				"Piano_Key07_Down.png","Piano_Key08_Down.png",}, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		keyUpLightTextureManager.loadImagestoTexturebyWidth("BabyPiano_IMG/PianoScene/", new String[] { 
				"Piano_Key01_UpLight.png","Piano_Key02_UpLight.png","Piano_Key03_UpLight.png",
				"Piano_Key04_UpLight.png", "Piano_Key05_UpLight.png","Piano_Key06_UpLight.png",
				"Piano_Key07_UpLight.png","Piano_Key08_UpLight.png",}, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		petUpTextureManager.loadImagestoTexture("BabyPiano_IMG/PianoScene/", new String[]{
				"music_pet001a.png","music_pet002a.png","music_pet003a.png","music_pet004a.png",
				"music_pet005a.png","music_pet006a.png","music_pet007a.png","music_pet008a.png",},TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		petDownTextureManager.loadImagestoTexture("BabyPiano_IMG/PianoScene/", new String[]{
				"music_pet001b.png","music_pet002b.png","music_pet003b.png","music_pet004b.png",
				"music_pet005b.png","music_pet006b.png","music_pet007b.png","music_pet008b.png",},TextureOptions.BILINEAR_PREMULTIPLYALPHA);	
		
		// The interface atlas holds the sound-mode icons, the board, the close button, the two
		// music dots and the shield images.
		interfaceTextureManager.loadImagestoTexture("BabyPiano_IMG/PianoScene/", new String[] { 
				"bt_soundmode_animal.png","bt_soundmode_piano.png","bt_soundmode_kid.png","bg_features.png","bt_features_close.png",
				"music_dot01.png","music_dot02.png","bg_shield.png","bt_shield_slide.png"}, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// Each game-mode button has an "a" and a "b" image. pressButton shows "b" on the current
		// mode's button and "a" on the other two.
		gameModeButtonTextureManager.loadImagestoTexture("BabyPiano_IMG/PianoScene/", new String[] { 
				"bp_btn1a_ipad.png","bp_btn1b_ipad.png","bp_btn2a_ipad.png","bp_btn2b_ipad.png",
				"bp_btn3a_ipad.png","bp_btn3b_ipad.png"}, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// Holds the record and play toggle images, and the used and unused images for the three
		// recorder slots.
		recordButtonTextureManager.loadImagestoTexture("BabyPiano_IMG/PianoScene/", new String[] { 
				"bt_play_tostart.png","bt_play_tostop.png","bt_record_tostart.png","bt_record_tostop.png","bt_recorder_record_used.png","bt_recorder_record.png"}, TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		
		//////////////Load texture to the engine//////////////////
		engine.getTextureManager().loadTextures(
				interfaceTextureManager.getTexture(),
				gameModeButtonTextureManager.getTexture(),
				recordButtonTextureManager.getTexture());
	
		// The textures are loaded in three batches. All of them must be in the engine before any
		// sprite that uses them is drawn.
		engine.getTextureManager().loadTextures(
				keyUpTextureManager.getTexture(),
				keyDownTextureManager.getTexture(),
				keyUpLightTextureManager.getTexture());
		engine.getTextureManager().loadTextures(
				petUpTextureManager.getTexture(),
				petDownTextureManager.getTexture()
				);

	}

	@Override
	public void onLoadSoundResource() {
		
		
		// Sound names run Key0 to Key7 and so on, but the files are numbered from 01. For example,
		// i = 2 loads Piano_Sfx03.mp3 as Key2.
		for(int i=0;i<8;i++){
			soundManager.addSound("Key"+i,"BabyPiano_AUDIO/Piano_Sfx0"+(i+1)+".mp3");
			soundManager.addSound("Pet"+i,"BabyPiano_AUDIO/Animal_Sfx0"+(i+1)+".mp3");
			soundManager.addSound("Kid"+i,"BabyPiano_AUDIO/Kid_Sfx0"+(i+1)+".mp3");
		}
		soundManager.addSound("Finish","BabyPiano_AUDIO/Finish.mp3");

		soundManager.addSound("ButtonSound1","BabyPiano_AUDIO/Scroll.mp3");
		soundManager.addSound("ButtonSound2","BabyPiano_AUDIO/Switch.mp3");
		finishSound = soundManager.getSound("Finish");
		// Array index equals key index, so pianoSounds[k] is the note of key k. The pet and kid
		// arrays follow the same order.
		pianoSounds = new Sound[] {soundManager.getSound("Key0"),soundManager.getSound("Key1"),soundManager.getSound("Key2"),soundManager
				.getSound("Key3"),soundManager.getSound("Key4"),soundManager.getSound("Key5"),soundManager.getSound("Key6"),soundManager.getSound("Key7")};
		petSounds =new Sound[] {soundManager.getSound("Pet0"),soundManager.getSound("Pet1"),soundManager.getSound("Pet2"),
				soundManager.getSound("Pet3"),soundManager.getSound("Pet4"),soundManager.getSound("Pet5"),soundManager.getSound("Pet6"),soundManager.getSound("Pet7")};
		kidSounds =new Sound[] {soundManager.getSound("Kid0"),soundManager.getSound("Kid1"),soundManager.getSound("Kid2"),
					soundManager.getSound("Kid3"),soundManager.getSound("Kid4"),soundManager.getSound("Kid5"),soundManager.getSound("Kid6"),soundManager.getSound("Kid7")};
		
		// The button handlers in this class play index 1, the Switch sound.
		buttonSounds = new Sound[] {soundManager.getSound("ButtonSound1"),soundManager.getSound("ButtonSound2")};
	}

	@Override
	public void onLoadSprites() {
		////////Piano Keys/////////////
		keyUpTextures= new TextureRegion[]{
				keyUpTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/Piano_Key01_Up.png"),
				keyUpTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/Piano_Key02_Up.png"),
				keyUpTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/Piano_Key03_Up.png"),
				keyUpTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/Piano_Key04_Up.png"),
				keyUpTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/Piano_Key05_Up.png"),
				keyUpTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/Piano_Key06_Up.png"),
				keyUpTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/Piano_Key07_Up.png"),
				keyUpTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/Piano_Key08_Up.png")};
		// The down textures are in the same key order as the up textures; PressOneKey and the
		// release paths index both by key id.
		keyDownTextures= new TextureRegion[]{
				keyDownTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/Piano_Key01_Down.png"),
				keyDownTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/Piano_Key02_Down.png"),
				keyDownTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/Piano_Key03_Down.png"),
				keyDownTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/Piano_Key04_Down.png"),
				keyDownTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/Piano_Key05_Down.png"),
				keyDownTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/Piano_Key06_Down.png"),
				keyDownTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/Piano_Key07_Down.png"),
				keyDownTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/Piano_Key08_Down.png")};
		keyLightTextures= new TextureRegion[]{
				keyUpLightTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/Piano_Key01_UpLight.png"),
				keyUpLightTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/Piano_Key02_UpLight.png"),
				keyUpLightTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/Piano_Key03_UpLight.png"),
				keyUpLightTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/Piano_Key04_UpLight.png"),
				keyUpLightTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/Piano_Key05_UpLight.png"),
				keyUpLightTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/Piano_Key06_UpLight.png"),
				keyUpLightTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/Piano_Key07_UpLight.png"),
				keyUpLightTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/Piano_Key08_UpLight.png")};
		petUpTextures= new TextureRegion[]{
				petUpTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/music_pet001a.png"),
				petUpTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/music_pet002a.png"),
				petUpTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/music_pet003a.png"),
				petUpTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/music_pet004a.png"),
				petUpTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/music_pet005a.png"),
				petUpTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/music_pet006a.png"),
				petUpTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/music_pet007a.png"),
				petUpTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/music_pet008a.png")
				};
		
		petDownTextures= new TextureRegion[]{
				petDownTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/music_pet001b.png"),
				petDownTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/music_pet002b.png"),
				petDownTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/music_pet003b.png"),
				petDownTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/music_pet004b.png"),
				petDownTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/music_pet005b.png"),
				petDownTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/music_pet006b.png"),
				petDownTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/music_pet007b.png"),
				petDownTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/music_pet008b.png")
				};
		
		

		// Each pass builds pet i and key i and stores them under "Pet"+i and "Key"+i, the names
		// onSetupScene attaches.
		for(loopIndex=0;loopIndex<8;loopIndex++){
			
			// Pets rest at y 256 in the column of their key; for example, pet 3 is at x 3*149-37 =
			// 410.
			final Sprite pet= new Sprite(loopIndex*KEY_WIDTH+PET_X_BASE,256,petUpTextures[loopIndex]);
			spritesTable.put("Pet"+loopIndex, pet);
			// Key 3, for example, is placed at x 3*149+44 = 491, y 436.
			final Sprite key= new Sprite(loopIndex*KEY_WIDTH+KEY_X_BASE,KEY_Y,keyUpTextures[loopIndex]){

				// The sprite is built inside a loop over the field loopIndex. The initializer
				// copies the value at construction time. Reading loopIndex later would give 8
				// after the loop.
				private int keyid;
				{keyid=loopIndex;}

				@Override
				public boolean onAreaTouched(
						TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,
						float pTouchAreaLocalY) {
					// A down returns false. AndEngine then does not bind the pointer to this key,
					// so later moves are hit-tested again and a sliding finger reaches the next
					// key's move case.
					boolean returnVal=true;  
					// Masked MotionEvent action codes: 0 down, 1 up, 2 move, 3 cancel, 4 outside, 5
					// pointer down, 6 pointer up, for any pointer index. 261 and 262, pointer down
					// and pointer up with pointer index 1 packed into bits 8 to 15, are masked off.
					int actionid=pSceneTouchEvent.getMotionEvent().getActionMasked();
					
					switch(actionid){
						// A first finger's down presses this key and records it as that pointer's
						// held key.
						case 0:
							PressOneKey(keyid,pSceneTouchEvent);
							previousKeys[pSceneTouchEvent.getPointerID()]=keyid;
							returnVal=false;
							break;
						// Another finger's down does the same for its own pointer ID, which allows
						// chords.
						case 5:
						case 261:
							PressOneKey(keyid,pSceneTouchEvent);
							previousKeys[pSceneTouchEvent.getPointerID()]=keyid;
							returnVal=false;
							break;
						// The lift releases the key the pointer last pressed. After a slide, that
						// key can differ from this sprite.
						case 1:
							if(previousKeys[pSceneTouchEvent.getPointerID()]!=8){
								keys[previousKeys[pSceneTouchEvent.getPointerID()]].setTextureRegion(keyUpTextures[previousKeys[pSceneTouchEvent.getPointerID()]]);
								previousKeys[pSceneTouchEvent.getPointerID()]=8;
								}
							break;
						case 6:	
						case 262:
							if(previousKeys[pSceneTouchEvent.getPointerID()]!=8){
								keys[previousKeys[pSceneTouchEvent.getPointerID()]].setTextureRegion(keyUpTextures[previousKeys[pSceneTouchEvent.getPointerID()]]);
								previousKeys[pSceneTouchEvent.getPointerID()]=8;
							}
							break;
						// A move onto a different key releases the previous key and presses this
						// one. Moving within the same key does nothing, so notes are not
						// retriggered.
						case 2:
							
							if(previousKeys[pSceneTouchEvent.getPointerID()]!=keyid)
							{
								if(previousKeys[pSceneTouchEvent.getPointerID()]!=8){
									keys[previousKeys[pSceneTouchEvent.getPointerID()]].setTextureRegion(keyUpTextures[previousKeys[pSceneTouchEvent.getPointerID()]]);	
								}
								PressOneKey(keyid,pSceneTouchEvent);
								previousKeys[pSceneTouchEvent.getPointerID()]=keyid;
								
							}
							break;
						// Cancel and outside events are only logged and change no key state.
						case 3: 
							Log.v("[action]", "[actionCANCEL]"+keyid+" id:"+pSceneTouchEvent.getPointerID());
							break;
						case 4:
							Log.v("[action]", "[actionOUTSIDE]"+keyid+" id:"+pSceneTouchEvent.getPointerID());
							break;							
						default:
							Log.v("[action]", "[actionDEFALT]"+keyid+" id:"+pSceneTouchEvent.getPointerID()+" action:"+pSceneTouchEvent.getAction());
							break;
						}
					return returnVal;
					}
			};
			// Z index 2 keeps the keys above the pets, whose z index characterPopUp sets to 0 or
			// 1.
			key.setZIndex(2);
			spritesTable.put("Key"+loopIndex, key);
		}
	
		// The interface sprites are made before the arrays below. The keys and pets arrays must be
		// built after the loop, because the handlers read them only at touch time.
		onLoadInterface();
		keys = new Sprite[]{spritesTable.get("Key0"),spritesTable.get("Key1"),spritesTable.get("Key2"),spritesTable.get("Key3"),
				spritesTable.get("Key4"),spritesTable.get("Key5"),spritesTable.get("Key6"),spritesTable.get("Key7")};
		pets = new Sprite[]{spritesTable.get("Pet0"),spritesTable.get("Pet1"),spritesTable.get("Pet2"),spritesTable.get("Pet3"),
				spritesTable.get("Pet4"),spritesTable.get("Pet5"), spritesTable.get("Pet6"),spritesTable.get("Pet7")};
	}

	/**
	 * Creates the board, the mode, record, playback, sound-mode and quit buttons, the shield and
	 * the three recorder slots, and stores each one in spritesTable for onSetupScene.
	 */
	private void onLoadInterface(){
		
		spritesTable.put("ButtonBoard", 
				new Sprite(BUTTON_BOARD_X,BUTTON_BOARD_Y,interfaceTextureManager
				.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bg_features.png")));
			// Music Mode Button
		spritesTable.put("MusicGameMode", 
				new Sprite(283+BUTTON_BOARD_X,BUTTON_BOARD_Y,gameModeButtonTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bp_btn1b_ipad.png")){
		        	
		        	@Override
		    		public boolean onAreaTouched( final TouchEvent pSceneTouchEvent,
		    		                              final float pTouchAreaLocalX,
		    		                              final float pTouchAreaLocalY)
		        		{
		    			// Buttons act on a down only. Returning true for every event marks the
		    			// touch as handled here.
		    			if(pSceneTouchEvent.isActionDown()){
		    				buttonSounds[1].play();
		    				pressButton(BUTTON.MusicGameModeButton);
		    			}
		    			return true;
		        		}
		    });
			// Piano Mode Button
		spritesTable.put("PianoGameMode", 
				new Sprite(430+BUTTON_BOARD_X,BUTTON_BOARD_Y,gameModeButtonTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bp_btn2b_ipad.png")){
		        	
		        	@Override
		    		public boolean onAreaTouched( final TouchEvent pSceneTouchEvent,
		    		                              final float pTouchAreaLocalX,
		    		                              final float pTouchAreaLocalY)
		    		{
		    			if(pSceneTouchEvent.isActionDown()){
		    				buttonSounds[1].play();
		    				pressButton(BUTTON.PianoGameModeButton);
		    			}
		    			return true;
		    		}
		    });
			// Baby Mode Button
		spritesTable.put("BabyGameMode", 
				new Sprite(569+BUTTON_BOARD_X,BUTTON_BOARD_Y,gameModeButtonTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bp_btn3b_ipad.png")){
		        	
		        	@Override
		    		public boolean onAreaTouched( final TouchEvent pSceneTouchEvent,
		    		                              final float pTouchAreaLocalX,
		    		                              final float pTouchAreaLocalY)
		    		{
		    			if(pSceneTouchEvent.isActionDown()){
		    				buttonSounds[1].play();
		    				pressButton(BUTTON.BabyGameModeButton);
		    			}
		    			return true;
		    		}
		    });
			// Recorder Button
		spritesTable.put("Recorder", 
				new Sprite(39+BUTTON_BOARD_X,10+BUTTON_BOARD_Y,recordButtonTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bt_record_tostart.png")){
		        	
		        	@Override
		    		public boolean onAreaTouched( final TouchEvent pSceneTouchEvent,
		    		                              final float pTouchAreaLocalX,
		    		                              final float pTouchAreaLocalY)
		    		{
		    			if(pSceneTouchEvent.isActionDown()){
		    				buttonSounds[1].play();
		    				pressButton(BUTTON.RecorderButton);
		    			}
		    			return true;
		    		}
		    });
		// Playback Button
		spritesTable.put("Playback", 
				new Sprite(159+BUTTON_BOARD_X,10+BUTTON_BOARD_Y,recordButtonTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bt_play_tostart.png")){
		        	
		        	@Override
		    		public boolean onAreaTouched( final TouchEvent pSceneTouchEvent,
		    		                              final float pTouchAreaLocalX,
		    		                              final float pTouchAreaLocalY)
		    		{
						if(pSceneTouchEvent.isActionDown()){
		    				buttonSounds[1].play();
		    				pressButton(BUTTON.PlaybackButton);
		    			}
		    			return true;
		    		}
		    });
		
		// Sound mode indicator button
		spritesTable.put("MusicMode",
				new Sprite(716+BUTTON_BOARD_X,60+BUTTON_BOARD_Y,interfaceTextureManager
				.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bt_soundmode_piano.png")){
					
					@Override
		    		public boolean onAreaTouched( final TouchEvent pSceneTouchEvent,
		    		                              final float pTouchAreaLocalX,
		    		                              final float pTouchAreaLocalY)
		    		{
						if(pSceneTouchEvent.isActionDown()){
		    				buttonSounds[1].play();
		    				pressButton(BUTTON.MusicModeButton);
		    			}
		    			return true;
		    		}				
		});
		
		spritesTable.put("Quit",
				new Sprite(824+BUTTON_BOARD_X,20+BUTTON_BOARD_Y,interfaceTextureManager
				.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bt_features_close.png")){
					
					@Override
					public boolean onAreaTouched(
							TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,
							float pTouchAreaLocalY) {
					if(pSceneTouchEvent.isActionDown()){
						buttonSounds[1].play();
						// Switches the engine to the scene stored as "Welcome" in the scenes
						// table, then tags the activity's current screen to match.
						engine.setScene(scenes.get("Welcome").getScene());
	    				((BabyPianoFullActivity)mainActivityContext).SCREEN_TAG="Welcome";    				
					}
					return true;
					}
				});
		
		// The shield only returns true, so a touch on it counts as handled; it moves only when the
		// lock is dragged.
		spritesTable.put("Shield",
				new Sprite(SHIELD_X,SHIELD_Y,interfaceTextureManager
				.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bg_shield.png")){
					@Override
					public boolean onAreaTouched(
							TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,
							float pTouchAreaLocalY) {
					return true;
					}
					
				});
		
		spritesTable.put("ShieldLock",
				new Sprite(SHIELD_LOCK_X,SHIELD_LOCK_Y,interfaceTextureManager
				.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bt_shield_slide.png")){

					@Override
					public boolean onAreaTouched(
							TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,
							float pTouchAreaLocalY) {
							// Uses the raw action, so 0 is a first-finger down, 2 a move and 1 a
							// first-finger lift.
							switch(pSceneTouchEvent.getAction()){
							case 0:
							case 2:
								// While dragging, the shield follows the finger only between x 20
								// and 1125. The lock stays 15 px to its left, for example a finger
								// at 600 puts the shield at 600 and the lock at 585.
								if(pSceneTouchEvent.getX()<SHIELD_LOCK_X&&pSceneTouchEvent.getX()>20){
									Log.v("", "[touch]"+pSceneTouchEvent.getX());
									spritesTable.get("Shield").setPosition(pSceneTouchEvent.getX(),SHIELD_Y);
									spritesTable.get("ShieldLock").setPosition(pSceneTouchEvent.getX()+SHIELD_LOCK_X-SHIELD_X,SHIELD_LOCK_Y);
								}
								break;
							case 1:
								// On lift, the shield snaps to the nearer side: past 640 it slides
								// back to 1140 (lock 1125) in 0.2 s, otherwise it slides to 130
								// (lock 115). Clearing modifiers first stops an earlier slide that
								// is still running.
								if(pSceneTouchEvent.getX()>0.5f*WIDTH)
								{
									spritesTable.get("Shield").clearEntityModifiers();
									spritesTable.get("Shield").registerEntityModifier(new MoveXModifier(0.2f, pSceneTouchEvent.getX(), SHIELD_X));
									spritesTable.get("ShieldLock").clearEntityModifiers();
									spritesTable.get("ShieldLock").registerEntityModifier(new MoveXModifier(0.2f, pSceneTouchEvent.getX(), SHIELD_LOCK_X));
								}
								else{
									spritesTable.get("Shield").clearEntityModifiers();
									spritesTable.get("Shield").registerEntityModifier(new MoveXModifier(0.2f, pSceneTouchEvent.getX(), 130));
									spritesTable.get("ShieldLock").clearEntityModifiers();
									spritesTable.get("ShieldLock").registerEntityModifier(new MoveXModifier(0.2f, pSceneTouchEvent.getX(), 115));
								}
								break;
								
							}
					return true;
					}
					
				});

		// Slot 0 starts with the used image because currentRecorder starts at 0.
		spritesTable.put("Record0",
				new Sprite(25+BUTTON_BOARD_X,95+BUTTON_BOARD_Y,recordButtonTextureManager
				.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bt_recorder_record_used.png")){
					
					@Override
					public boolean onAreaTouched(
							TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,
							float pTouchAreaLocalY) {
					// Action 0 is a first-finger down; other actions leave the slot unchanged.
					if(pSceneTouchEvent.getAction()==0){
						buttonSounds[1].play();
						// currentRecorder is set before chooseRecorder, because chooseRecorder
						// highlights the slot stored in that field.
						currentRecorder=0;
						chooseRecorder(0);
	    				}
					return true;
					}
				});			
		spritesTable.put("Record1",
				new Sprite(119+BUTTON_BOARD_X,95+BUTTON_BOARD_Y,recordButtonTextureManager
				.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bt_recorder_record.png")){
					
					@Override
					public boolean onAreaTouched(
							TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,
							float pTouchAreaLocalY) {
					if(pSceneTouchEvent.getAction()==0){
						buttonSounds[1].play();
						currentRecorder=1;
						chooseRecorder(1);
		    			}
					return true;
					}
				});	
		
		spritesTable.put("Record2",
				new Sprite(213+BUTTON_BOARD_X,95+BUTTON_BOARD_Y,recordButtonTextureManager
				.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bt_recorder_record.png")){
					
					@Override
					public boolean onAreaTouched(
							TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,
							float pTouchAreaLocalY) {
					if(pSceneTouchEvent.getAction()==0){
						buttonSounds[1].play();
						currentRecorder=2;
						chooseRecorder(2);
		    			}
					return true;
					}
				});	
		// The index in this array matches the recorder slot, which chooseRecorder relies on.
		recordButtons = new Sprite[]{spritesTable.get("Record0"),spritesTable.get("Record1"),spritesTable.get("Record2")};		
	}
	
	/**
	 * Gives the slot in currentRecorder the used image and the other two the plain image. It reads
	 * the field, so callers must set currentRecorder first.
	 */
	private void chooseRecorder(int recorderIndex){
		
		for(int i=0;i<3;i++){
			if(i==currentRecorder)
				recordButtons[i].setTextureRegion(recordButtonTextureManager.
						getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bt_recorder_record_used.png"));
			else
				recordButtons[i].setTextureRegion(recordButtonTextureManager.
					getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bt_recorder_record.png"));
		}
		
	}
	
	/**
	 * Maps slot 0 to 2 to its note list and returns null for any other index. Callers pass
	 * currentRecorder, which the slot buttons keep in 0 to 2.
	 */
	private ArrayList<MusicNote> selectRecorderbyIndex(int recorderIndex){
		ArrayList<MusicNote> recorder;
		switch(recorderIndex){
		case 0:
			recorder = recorder0; break;
		case 1:
			recorder = recorder1; break;
		case 2:
			recorder = recorder2; break;
		default:
			recorder = null; break;
		}
		return recorder;
	}
	
	/**
	 * Applies one button press: it updates gameMode or musicMode and the matching button images,
	 * and saves or starts recordings and playback. The Recorder and Playback branches call it
	 * again with the Music button to save first.
	 */
	private void pressButton(BUTTON pressedButton){
		final BabyPianoFullActivity mainActivity = (BabyPianoFullActivity)mainActivityContext;
		switch(pressedButton){
		// User presses Music Game Mode button.
		case MusicGameModeButton:
			// The title is hidden even when free play is already active.
			songTitle.setVisible(false);
			spritesTable.get("Recorder").setTextureRegion(recordButtonTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bt_record_tostart.png"));
			// The current slot is saved on every Music-button press. A failed write is only
			// printed, and the mode still changes.
			try {
				saveMusicNote(selectRecorderbyIndex(currentRecorder), "recordfile"+currentRecorder);
			} catch (IOException e) {
				e.printStackTrace();
				}
			// Button images, mode and event report change only when the mode really changes;
			// pressing the active mode's button does nothing more.
			if(gameMode != GAMEMODE.Music){					
					spritesTable.get("MusicGameMode").setTextureRegion(gameModeButtonTextureManager.
							getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bp_btn1b_ipad.png"));
					spritesTable.get("PianoGameMode").setTextureRegion(gameModeButtonTextureManager.
							getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bp_btn2a_ipad.png"));
					spritesTable.get("BabyGameMode").setTextureRegion(gameModeButtonTextureManager.
							getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bp_btn3a_ipad.png"));
					gameMode = GAMEMODE.Music;
					AppEvents.report("Single Player Mode: FreePlayMode Button Pressed", mainActivity);
					}
			break;
		
		// User presses Tips Play Mode button.
		case PianoGameModeButton:
			spritesTable.get("Recorder").setTextureRegion(recordButtonTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bt_record_tostart.png"));
			try {
				saveMusicNote(selectRecorderbyIndex(currentRecorder), "recordfile"+currentRecorder);
			} catch (IOException e) {
				e.printStackTrace();
				}
			if(gameMode != GAMEMODE.Piano){					
					spritesTable.get("MusicGameMode").setTextureRegion(gameModeButtonTextureManager.
							getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bp_btn1a_ipad.png"));
					spritesTable.get("PianoGameMode").setTextureRegion(gameModeButtonTextureManager.
							getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bp_btn2b_ipad.png"));
					spritesTable.get("BabyGameMode").setTextureRegion(gameModeButtonTextureManager.
							getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bp_btn3a_ipad.png"));
					// Picks a song index from 0 to 8, so songlist must hold at least nine songs.
					// The song restarts at note 0.
					songs.currentsong=rand.nextInt(9);
					songs.songlist[songs.currentsong].currentnote=0;
					songTitle.setText(songs.songlist[songs.currentsong].getSongname(mainActivityContext));
					songTitle.setVisible(true);
					gameMode=GAMEMODE.Piano;
			    	// Starts the 0.5 s blinking of the next expected key. The timer callback
			    	// removes itself when the song ends or the mode leaves Piano.
			    	scene.registerUpdateHandler(tipsTimerHandler);
					AppEvents.report("Single Player Mode: TipsPlayMode Button Pressed", mainActivity);
			}
			break;
		
		// User presses Baby Play mode button.
		case BabyGameModeButton:
			spritesTable.get("Recorder").setTextureRegion(recordButtonTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bt_record_tostart.png"));
			try {
				saveMusicNote(selectRecorderbyIndex(currentRecorder), "recordfile"+currentRecorder);
			} catch (IOException e) {
				e.printStackTrace();
				}
			if(gameMode != GAMEMODE.Baby){					
				spritesTable.get("MusicGameMode").setTextureRegion(gameModeButtonTextureManager.
						getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bp_btn1a_ipad.png"));
				spritesTable.get("PianoGameMode").setTextureRegion(gameModeButtonTextureManager.
						getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bp_btn2a_ipad.png"));
				spritesTable.get("BabyGameMode").setTextureRegion(gameModeButtonTextureManager.
						getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bp_btn3b_ipad.png"));
				// Baby mode picks and restarts a song the same way but starts no blink timer.
				songs.currentsong=rand.nextInt(9);
				songs.songlist[songs.currentsong].currentnote=0;
				songTitle.setText(songs.songlist[songs.currentsong].getSongname(mainActivityContext));
				songTitle.setVisible(true);
				gameMode=GAMEMODE.Baby;
				AppEvents.report("Single Player Mode: BabyPlayMode Button Pressed", mainActivity);
			}
			break;
		
		case RecorderButton:
		// User presses record button. Toggles between Recording mode and FreeMusicPlay mode.
			if(gameMode == GAMEMODE.Recording){
    			// Stopping a recording saves the slot before leaving Recording, so the new notes
    			// reach the slot's file.
    			spritesTable.get("Recorder").setTextureRegion(recordButtonTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bt_record_tostart.png"));
    			try {
					saveMusicNote(selectRecorderbyIndex(currentRecorder), "recordfile"+currentRecorder);
				} catch (IOException e) {
					e.printStackTrace();
				}
    			gameMode=GAMEMODE.Music;
    			AppEvents.report("Single Player Mode: Record Button Pressed", mainActivity);
    		}    			    			
    		else{
    			// Switch to the music mode. This also saves the previous record file to storage.
				pressButton(BUTTON.MusicGameModeButton);
				
				// Starting a recording first runs the Music branch, which saves whatever the slot
				// still holds. Only then is the list cleared, so the old file survives until the
				// new recording is saved.
				spritesTable.get("Recorder").setTextureRegion(recordButtonTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bt_record_tostop.png"));
    			gameMode = GAMEMODE.Recording;
    			selectRecorderbyIndex(currentRecorder).clear();
    			Date date = new Date();
				// Recording starts the clock, so the first note's interval is the time from here
				// to the first press.
				recorderTimer = date.getTime();
				AppEvents.report("Single Player Mode: Record Button Pressed", mainActivity);
				
    			}
			break;
		
		case PlaybackButton:
		// User presses playback button.Play back the selected record file. And also support playback Stop.	
    		
    		if(gameMode == GAMEMODE.Playing){
    			spritesTable.get("Playback").setTextureRegion(recordButtonTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bt_play_tostart.png"));
    			// Only asks the playback thread to stop; it notices this before its next note.
    			gameMode = GAMEMODE.Playbackstop;
    			AppEvents.report("Single Player Mode: Play Button Pressed", mainActivity);
    			}   			
    		else{
    			AppEvents.report("Single Player Mode: Play Button Pressed", mainActivity);
    			// Returning to free play first saves the current slot, so a recording in progress
    			// is on disk before the file is read back.
    			pressButton(BUTTON.MusicGameModeButton);
    			Runnable runnable= new Runnable() {
					
					@Override
					public void run() {
						spritesTable.get("Playback").setTextureRegion(recordButtonTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bt_play_tostop.png"));
    	    			// The playback thread sets Playing itself. playMusicNotes then takes
    	    			// Playing as its start mode and stops when anything else replaces it.
    	    			gameMode=GAMEMODE.Playing;
    	    			try { 
    	    				// A slot that was never saved has no file. openFileInput then throws,
    	    				// and the catch restores the play button and free play.
    	    				ArrayList<MusicNote> mnoteload= loadMusicNote("recordfile"+currentRecorder);
    	    				playMusicNotes(mnoteload);
    	    				// Call this after playback finishes to recover the buttons. A mode chosen
    	    				// during the playback, such as recording, is kept.
    		    			spritesTable.get("Playback").setTextureRegion(recordButtonTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bt_play_tostart.png"));
    		    			if(gameMode==GAMEMODE.Playing)
    		    				gameMode=GAMEMODE.Music;
    	    			} catch (Exception e){
    	    				spritesTable.get("Playback").setTextureRegion(recordButtonTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bt_play_tostart.png"));
    	    				gameMode=GAMEMODE.Music;
    	    				e.printStackTrace();
    				
    	    			}	
						
					}
				}; 
				// Playback runs on its own thread, so pressButton returns at once and the touch
				// handler is not blocked for the length of the song.
				Thread thread = new Thread(runnable);
				thread.start();
    			}		
			break;
			
		case MusicModeButton:
			// Each press moves one step in the cycle Piano, Animal, Kid, Piano and shows that
			// mode's icon.
			if(musicMode == MUSICMODE.AnimalMode){
				musicMode = MUSICMODE.KidMode;
				spritesTable.get("MusicMode").setTextureRegion(interfaceTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bt_soundmode_kid.png"));
				AppEvents.report("Single Player Mode: Sound type: Kid", mainActivity);
			}
			else if(musicMode == MUSICMODE.PianoMode){
				musicMode = MUSICMODE.AnimalMode;
				spritesTable.get("MusicMode").setTextureRegion(interfaceTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bt_soundmode_animal.png"));
				AppEvents.report("Single Player Mode: Sound type: Character", mainActivity);
			}
			else if(musicMode == MUSICMODE.KidMode){
				musicMode = MUSICMODE.PianoMode;
				spritesTable.get("MusicMode").setTextureRegion(interfaceTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/bt_soundmode_piano.png"));
				AppEvents.report("Single Player Mode: Sound type: Piano", mainActivity);
			}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sounds and animates one key press and applies the side effects of the current gameMode.
	 * Touch handlers call it on a touch, and playback threads post it to the update thread with a
	 * null event, which this method never reads.
	 */
	private void PressOneKey(int keyid, TouchEvent pSceneTouchEvent){
		
		
		if(musicMode == MUSICMODE.PianoMode){
			if(gameMode == GAMEMODE.Baby){
				// In Baby mode the touched key is ignored for sound; the song's next note is
				// played instead. A null from getNote ends the song, and the Music branch then
				// returns to free play.
				MusicNote mn=songs.songlist[songs.currentsong].getNote();
				if(mn!=null){
					pianoSounds[mn.key].play();
				}
				else{
					pressButton(BUTTON.MusicGameModeButton);
				}
			}
			else{
			// Outside Baby mode the touched key's own note is played.
			pianoSounds[keyid].play();
			songs.songlist[songs.currentsong].isLastNote();
			}
		}
		// Animal mode layers the pet sound over the piano note of the same key.
		if(musicMode == MUSICMODE.AnimalMode){
			if(gameMode == GAMEMODE.Baby){
				MusicNote mn=songs.songlist[songs.currentsong].getNote();
				if(mn!=null){
					pianoSounds[mn.key].play();
					petSounds[mn.key].play();
				}
				else{
					pressButton(BUTTON.MusicGameModeButton);
				}
			}
			else{
			pianoSounds[keyid].play();
			petSounds[keyid].play();
			songs.songlist[songs.currentsong].isLastNote();
			}
		}
		// Kid mode plays only the kid sound, with no piano note.
		if(musicMode == MUSICMODE.KidMode){
			if(gameMode == GAMEMODE.Baby){
				MusicNote mn=songs.songlist[songs.currentsong].getNote();
				if(mn!=null){
					kidSounds[mn.key].play();
				}
				else{
					pressButton(BUTTON.MusicGameModeButton);
				}
			}
			else{
			kidSounds[keyid].play();
			songs.songlist[songs.currentsong].isLastNote();
			}
		}
		// Tips mode: the song advances only when the pressed key matches the key from
		// getNoteWithoutIncrement. Wrong keys still sound but leave the position unchanged.
		if(gameMode == GAMEMODE.Piano){
			if(!songs.songlist[songs.currentsong].isLastNote()){
				int currentkey=songs.songlist[songs.currentsong].getNoteWithoutIncrement().key;
				
				if(currentkey==keyid){
					songs.songlist[songs.currentsong].getNote();
				}

			}
			else{
				// At the last note, the right key finishes the song. The mode goes back to free
				// play, which stops the blink timer on its next tick, and a new thread plays the
				// finish sound and replays the whole song.
				int currentkey=songs.songlist[songs.currentsong].getNoteWithoutIncrement().key;
				if(currentkey==keyid){
					pressButton(BUTTON.MusicGameModeButton);
					Runnable playsong=new Runnable(){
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
		// Each recorded note holds the key and the ms since the previous press. For example,
		// presses at 10000, 10500 and 10800 ms after a start at 9000 store intervals 1000, 500 and
		// 300.
		if(gameMode == GAMEMODE.Recording){
			Date date = new Date();
			long currenttime = date.getTime();
			selectRecorderbyIndex(currentRecorder).add(new MusicNote(currenttime-recorderTimer,keyid));
			recorderTimer=currenttime;
				
		}
		
		
			// Outside PlayinPianoMode the touched key shows its down texture; in that mode the key
			// keeps its current texture.
			if(gameMode != GAMEMODE.PlayinPianoMode)
				keys[keyid].setTextureRegion(keyDownTextures[keyid]);
		characterPopUp(keyid);
		// The pet shows its down image and jumps to y 306, then springs back to 256 over 1 s with
		// elastic easing. The listener restores the up image when the move ends.
		pets[keyid].setTextureRegion(petDownTextures[keyid]);
		// Clearing first restarts the bounce on rapid repeated presses, so an earlier move cannot
		// finish and restore the up image in the middle of a new bounce.
		pets[keyid].clearEntityModifiers();
		pets[keyid].registerEntityModifier(new SequenceEntityModifier(new IEntityModifier.IEntityModifierListener(){
    				
					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						pets[keyid].setTextureRegion(petUpTextures[keyid]);
					}
    			    
					@Override
    			    public void onModifierStarted(final IModifier<IEntity> pModifier, IEntity pItem) {
    			    }
    			}
    			,new MoveModifier(1.0f, keyid*KEY_WIDTH+PET_X_BASE, keyid*KEY_WIDTH+PET_X_BASE, 306, 256, EaseElasticOut.getInstance())));

		
		// One of two dot images at random. It rises from y 250 to 180 while fading out over 1 s,
		// then is hidden, skips updates and is detached on the next update.
		int randNum = rand.nextInt(2);
		// The dot is placed in the key's column. Its modifier sets the start height, so the y of
		// 120 given here is replaced when the modifier starts.
		Sprite musicdot = new Sprite(keyid*KEY_WIDTH+KEY_X_BASE,120,(randNum==1)?interfaceTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/music_dot01.png"):
			interfaceTextureManager.getTextureRegionByFilename("BabyPiano_IMG/PianoScene/music_dot02.png"));
    	musicdot.registerEntityModifier(new ParallelEntityModifier(new IEntityModifier.IEntityModifierListener(){
				
				@Override
				public void onModifierFinished(
						IModifier<IEntity> pModifier, final IEntity pItem) {
					pItem.setVisible(false);
					pItem.setIgnoreUpdate(true);
					// Detaching is deferred to the update thread, so the child list is not changed
					// while the scene is still updating inside this modifier callback.
					engine.runOnUpdateThread(new Runnable(){
						@Override
						public void run() {
							scene.detachChild(pItem);
						}
					});
				}
    		    
				@Override
    		    public void onModifierStarted(final IModifier<IEntity> pModifier, IEntity pItem) {
    		    }
    		} ,new AlphaModifier(1.0f, 1.0f, 0.0f),new MoveModifier(1.0f, keyid*KEY_WIDTH+KEY_X_BASE, keyid*KEY_WIDTH+KEY_X_BASE, 250, 180)));
        scene.attachChild(musicdot);


	}
	/**
	 * Lifts only the key's texture. The pet returns to its up image through its own bounce
	 * listener.
	 */
	private void ReleaseOnekey(int keyid){
		keys[keyid].setTextureRegion(keyUpTextures[keyid]);
	}
	
	/**
	 * Turns a recording of key plus time since the previous press into key plus time until the
	 * next note. For example, (1000,k2),(500,k5),(300,k1) becomes (500,k2),(300,k5),(400,k1), and
	 * the report's time is 1000+500 = 1500.
	 */
	private void saveMusicNote(ArrayList<MusicNote> musicnote, String filename) throws IOException{
		// An empty slot returns without writing, so any file saved earlier for that slot stays in
		// place and is what playback reads.
		if(musicnote.size()==0)
			return;
    	ArrayList<MusicNote> saveMusicnote = new ArrayList<MusicNote>();
    	int totalTime = 0;
    	// The loop stops one short of the end, because each note takes its interval from the
    	// following note; the first recorded interval, the wait before the first press, is
    	// dropped.
    	for(int i=0; i<musicnote.size()-1; i++){
    		totalTime += musicnote.get(i).interval;
    		// pair each key with the interval until the next note
    		saveMusicnote.add(new MusicNote(musicnote.get(i+1).interval, musicnote.get(i).key));
    	}

    	// the last key gets a fixed interval
    	saveMusicnote.add(new MusicNote(400, musicnote.get(musicnote.size()-1).key));

    	final BabyPianoFullActivity mainActivity = (BabyPianoFullActivity)mainActivityContext;
    	
		final HashMap<String, String> fileInfo = new HashMap<String, String>();
		// Reports the number of notes and the summed interval time as event properties.
		fileInfo.put("Key", "" + musicnote.size());
		fileInfo.put("Time", "" + totalTime);
		AppEvents.report("Single Player Mode: Record File Information ", fileInfo, mainActivity);
    	// save to storage for later playback
		// MODE_PRIVATE replaces any earlier file of the same name.
		FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
		// Closing the object stream writes out its buffered data; the finally block also closes
		// the file if writing fails.
		try {
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(saveMusicnote);
			os.close();
		} finally {
			fos.close();
		}
	}
	
	/**
	 * Reads back the list that saveMusicNote wrote. A missing file, bad data or an unknown class
	 * is thrown to the caller, and the playback thread catches all of these.
	 */
	private ArrayList<MusicNote> loadMusicNote(String filename) throws StreamCorruptedException, IOException, ClassNotFoundException{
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
	 * Blinks the next expected key while tips mode runs. Each tick swaps that key between its up
	 * and lit textures, so it changes every 0.5 s.
	 */
	ITimerCallback tipsTimerCallback=new ITimerCallback() {

		@Override
		public void onTimePassed(final TimerHandler pTimerHandler) {
			if(songs.songlist[songs.currentsong].getNoteWithoutIncrement()!=null){
				int key= songs.songlist[songs.currentsong].getNoteWithoutIncrement().key;
				// A key showing its down texture is not up, so the next tick sets it to up and the
				// blinking starts again from there.
				keys[key].setTextureRegion((keys[key].getTextureRegion()==keyUpTextures[key])?keyLightTextures[key]:keyUpTextures[key]);
			}
			else{
		    	// With no next note the song is over, so the timer removes itself.
		    	scene.unregisterUpdateHandler(tipsTimerHandler);
			}
			// Once the mode leaves Piano, all keys go back to up so no lit or down texture stays
			// on, and the timer is removed.
			if(gameMode != GAMEMODE.Piano && gameMode != GAMEMODE.PlayinPianoMode)
			{
				for(int i=0;i<8;i++)
			    	keys[i].setTextureRegion(keyUpTextures[i]);
				scene.unregisterUpdateHandler(tipsTimerHandler);	
			}

		}
	};
	/**
	 * Fires every 0.5 s and repeats until the callback unregisters it.
	 */
	TimerHandler tipsTimerHandler=new TimerHandler(0.5f,true, tipsTimerCallback);
	
	
	
	/**
	 * Runs on a worker thread and blocks. It waits 1 s, then for each note has the engine's update
	 * thread press the key, sleeps the note's interval in ms and has it release the key. A stop
	 * request or another mode is checked only between notes, so it takes effect after the current
	 * sleep ends.
	 */
	private void playMusicNotes(ArrayList<MusicNote> musicnotes){
    	ListIterator<MusicNote> iterator = musicnotes.listIterator();
    	// The mode the playback began in; free play, recording or another mode chosen since ends it.
    	GAMEMODE startMode = gameMode;
		try {
			// The one-second pause before the first note gives the button and mode change time to
			// show before sound starts.
			Thread.sleep(1000);
		while (iterator.hasNext()) {
		   	if(gameMode == GAMEMODE.Playbackstop){
		   		gameMode = GAMEMODE.Music;
		   		return;	
		   	}
		   	else if(gameMode != startMode){
		   		return;
		   	}
		   	else{
		   		final MusicNote mn=iterator.next();
		   		// PressOneKey does not read the touch event, so null is accepted. gameMode is
		   		// Playing, so played notes are not re-recorded. The scene is changed on the
		   		// engine's update thread only, so this thread just keeps the time.
		   		engine.runOnUpdateThread(new Runnable(){
		   			@Override
		   			public void run() {
		   				PressOneKey(mn.key,null);
		   			}
		   		});
				// Holds the key down for the note's interval. After saveMusicNote, that interval
				// is the time until the next note, so the replay keeps the recorded rhythm.
				Thread.sleep(mn.interval);
				engine.runOnUpdateThread(new Runnable(){
					@Override
					public void run() {
						ReleaseOnekey(mn.key);
					}
				});
		   		}
		   	} 
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Builds three looping modifiers and stores them in modifiersTable by name for other code to
	 * look up.
	 */
	@Override
	protected void onLoadModifier() {
		// Rocks between -10 and 10 degrees, 1.2 s each way, so one full swing takes 2.4 s.
		modifiersTable.put("GetFullversion",new LoopEntityModifier(new SequenceEntityModifier(new RotationModifier(1.2f, -10, 10),new RotationModifier(1.2f, 10, -10))));
		// Swings between -10 and -30 degrees, 0.8 s each way, so one cycle takes 1.6 s.
		modifiersTable.put("DuckWing",new LoopEntityModifier(new SequenceEntityModifier(new RotationModifier(0.8f, -10, -30),new RotationModifier(0.8f, -30, -10))));
		// Moves through three waypoints, (0,15), (0,0) and (0,15), over 1.5 s with sine easing,
		// and loops.
		modifiersTable.put("FloatingNotes",new LoopEntityModifier(new PathModifier(1.5f, new PathModifier.Path(3).to(0, 15).to(0, 0).to(0, 15), null, new PathModifier.IPathModifierListener(){

			@Override
			public void onPathStarted(PathModifier pPathModifier,
					IEntity pEntity) {
				
			}

			@Override
			public void onPathWaypointStarted(PathModifier pPathModifier,
					IEntity pEntity, int pWaypointIndex) {
				
			}

			@Override
			public void onPathWaypointFinished(PathModifier pPathModifier,
					IEntity pEntity, int pWaypointIndex) {
				
			}

			@Override
			public void onPathFinished(PathModifier pPathModifier,
					IEntity pEntity) {
				
			}}, EaseSineInOut.getInstance())));
		
	}
	
	/**
	 * Lifts the pressed key's pet to z 1 and the rest to 0. Keys stay at z 2, so after sorting
	 * they still draw over every pet.
	 */
	protected void characterPopUp(int keyid) {
		for(int i=0;i<8;i++)
		{
			if(i == keyid){
				pets[i].setZIndex(1);
			}
			else{
				pets[i].setZIndex(0);
			}
		}
		// Z index changes take effect on drawing only after the children are sorted again.
		scene.sortChildren();
	}
	
	/**
	 * Returns the scene to free play through the Music button, which also saves the current
	 * recorder slot and hides the song title.
	 */
	public void reset(){
		pressButton(BUTTON.MusicGameModeButton);
	}
}
