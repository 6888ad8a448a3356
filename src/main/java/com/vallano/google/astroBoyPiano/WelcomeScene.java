/*
 * Builds the title screen. It loads the background, textures, a click sound, sprites and
 * animations into the base scene's shared tables, then assembles them in onSetupScene. A timer
 * presses the eight decorative keys one after another while the logo waits five seconds and slides
 * in. When that slide ends, two title sprites drop in, and the start of the Atom drop attaches the
 * two mode buttons and makes them touchable. The buttons and the info icon switch the engine to
 * another entry of the shared scenes table. onExtensiveInit and onLoadModifier must run before the
 * methods that use what they create.
 */
package com.vallano.google.astroBoyPiano;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Enumeration;
import java.util.Hashtable;

import muneris.android.appevent.AppEvents;

import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.scene.background.AutoParallaxBackground;
import org.anddev.andengine.entity.scene.background.ParallaxBackground;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.util.modifier.IModifier;
import org.anddev.andengine.util.modifier.ease.EaseElasticOut;
import org.anddev.andengine.util.modifier.ease.EaseLinear;

public class WelcomeScene extends GameScene{
	
	/**
	 * Set in onLoadSoundResource and played by all three touchable sprites on a press.
	 */
	Sound buttonSound;
	
	/**
	 * Kept in a field because its own callback re-arms it through this reference.
	 */
	TimerHandler keysTimerHandler;
	
	/**
	 * Each image group gets its own manager and texture. All five are created in onExtensiveInit
	 * and must exist before onLoadTextureResource runs.
	 */
	GameTextureManager keyUpTextureManager;
	GameTextureManager keyDownTextureManager;
	GameTextureManager uranCoblatTextureManager;
	GameTextureManager infoButtonTextureManager;
	GameTextureManager titleLocalizationManager;
	
	Font font;
	/**
	 * Step counter for the key sweep: on a tick with value n, key n goes down and key n-1 comes
	 * back up.
	 */
	int timerCount;
	
	/**
	 * Holds the version label, which has room for up to 30 characters.
	 */
	ChangeableText versionChangeableText;
	
	//-----------CONSTRUCTOR----------------------
	
	public WelcomeScene(Engine engine, Context context, Hashtable<String, GameScene> scenes
												  , Context mainActivityContext) {
		super(engine, context, scenes, mainActivityContext);
	}
	
	
	@Override
	public void onLoadBackground() {
		//1. Load the texture Man for the background
		backgroundTextureManager.loadImagestoTexture("BabyPiano_IMG/WelcomeScene/", 
				new String[] {"bp_main_title_bg.png"}, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		//2. Setup the parallax background
		AutoParallaxBackground autoParallaxBackground = new AutoParallaxBackground
																(0,0,0,5);
		// A parallax factor of 0 keeps the single image fixed, so the background does not scroll
		// despite the auto-parallax rate of 5.
		autoParallaxBackground.attachParallaxEntity(new ParallaxBackground
					.ParallaxEntity(0.0f, 
					new Sprite(0, 0, backgroundTextureManager.getTextureRegionByFilename
					("BabyPiano_IMG/WelcomeScene/bp_main_title_bg.png"))));
		//3. Load the texture
		engine.getTextureManager().loadTexture(backgroundTextureManager.getTexture());
		//4. Set the background for the scene
		scene.setBackground(autoParallaxBackground);
	}

	/**
	 * Fills each manager's texture from the asset folders, then hands the textures to the engine.
	 * Later lookups use the full path, so these names must match the strings built in
	 * onLoadSprites and onSetupScene.
	 */
	@Override
	public void onLoadTextureResource() {
		//1. Load Textures
		textureManager.loadImagestoTexture("BabyPiano_IMG/WelcomeScene/", new String[]{
				"bp_mode1_ipad.png",
				"bp_mode2_ipad.png",
				"title-atom.png",
		}, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		uranCoblatTextureManager.loadImagestoTexture("BabyPiano_IMG/WelcomeScene/", new String[]{
				"title-uran-cobalt.png",
		},TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// Key images come from the piano scene's folder, numbered 01 to 08 to match the Key1 to
		// Key8 sprites.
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
		infoButtonTextureManager.loadImagestoTexture("BabyPiano_IMG/InfoScene/",
				new String[] {
					"info.png",	
				}, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		titleLocalizationManager.loadImagestoTexture("BabyPiano_IMG/WelcomeScene/", new String[] {
				"bp_title.png",
				"bp_title_cn.png",
				"bp_title_jp.png",
				"bp_title_kr.png",
				"bp_title_zh.png",				
		}, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
				
		//2. Load the Texture to the game engine
		engine.getTextureManager().loadTextures(textureManager.getTexture(), 
											keyUpTextureManager.getTexture(),
											keyDownTextureManager.getTexture(), 
											uranCoblatTextureManager.getTexture());
		engine.getTextureManager().loadTextures(infoButtonTextureManager.getTexture(), 
												titleLocalizationManager.getTexture());
	}

	/**
	 * Registers the clip under a key and reads it straight back into buttonSound for the touch
	 * handlers.
	 */
	@Override
	public void onLoadSoundResource() {
		//1. load the SoundSource to SoundManager
		soundManager.addSound("ButtonSound", "BabyPiano_AUDIO/Switch.mp3");
		//2. get the Sound From Sound Manager
		buttonSound = soundManager.getSound("ButtonSound");
	}

	/**
	 * Builds sprites and stores them under string keys. Only the info icon, the keys and the logo
	 * are attached, and that happens in onSetupScene. The logo starts at x 1400 and the two title
	 * sprites at y 1000, the start points of their move modifiers.
	 */
	@Override
	public void onLoadSprites() {
		//1. the logo
		spritesTable.put("Logo", new Sprite(
				1400.0f,11.0f, 
				titleLocalizationManager.getTextureRegionByFilename
						("BabyPiano_IMG/WelcomeScene/bp_title.png")));
		//--2. Make Appropriate Key Pad
		final int KEY_WIDTH = 149;
		// Keys sit 149 px apart from x 38: Key1 at 38, Key8 at 149*7+38 = 1081, all at y 307, each
		// starting with its Up image.
		for (int i=0;i<8;i++)
		{
			String filenameString = String.format("BabyPiano_IMG/PianoScene/Piano_Key%02d_Up.png", i+1);
			String keyString = String.format("Key%d", i+1);
			spritesTable.put(keyString, new Sprite(
					KEY_WIDTH*i+38 
					,307.0f, 
					keyUpTextureManager.getTextureRegionByFilename(filenameString)));
		}	
		//---3. Now Make the Atom and Uran_Coblat
		spritesTable.put("Uran_Coblat", new Sprite(67.0f
				,1000.0f, 
				uranCoblatTextureManager.getTextureRegionByFilename
				("BabyPiano_IMG/WelcomeScene/title-uran-cobalt.png")));
		// Reads the entry put in by onLoadModifier; the move only runs once the sprite is
		// attached, which the Logo modifier's finish does.
		spritesTable.get("Uran_Coblat").registerEntityModifier(modifiersTable.get("Uran_Coblat"));
		//--Now the two Button 
		Sprite buttonSprite = new Sprite(
				481.0f,308.0f, 
				textureManager.getTextureRegionByFilename
				("BabyPiano_IMG/WelcomeScene/bp_mode1_ipad.png"))
				{
					// Acts only on ACTION_DOWN but returns true for every event, so moves and
					// releases on the button are consumed too.
					@Override
					public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, 
												 final float pTouchAreaLocalX, 
												 final float pTouchAreaLocalY)  
					{
						if(pSceneTouchEvent.isActionDown()) {  
					      	buttonSound.play();
					      	engine.setScene(scenes.get("Piano").getScene());
					      	BabyPianoFullActivity mainActivity = (BabyPianoFullActivity)mainActivityContext;
					      	mainActivity.SCREEN_TAG = "Piano";
					      	AppUtil.increasePlayCounter(mainActivityContext);
					      	Log.d("playCounter", "" + AppUtil.getPlayCounter(mainActivity));
					      	// The counter is raised before this check, so the rating prompt comes
					      	// on the 5th, 10th, 15th press, with both mode buttons sharing one
					      	// count, until the app is rated.
					      	if (!AppUtil.getRated(mainActivity) && 
					      			AppUtil.getPlayCounter(mainActivity) % 5 == 0) {
						      	AppUtil.rating(mainActivity);
						    }
					      	AppEvents.report( "Single Player Button Pressed", mainActivity );   
						}  
						return true;  
					}
				};
				spritesTable.put("SoloButton", buttonSprite);
				//Second Button
				Sprite buttonSprite1 = new Sprite(
				481.0f,546.0f, 
				textureManager.getTextureRegionByFilename
				("BabyPiano_IMG/WelcomeScene/bp_mode2_ipad.png"))
				{
					@Override
					public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, 
												 final float pTouchAreaLocalX, 
												 final float pTouchAreaLocalY)  
					{
						if(pSceneTouchEvent.isActionDown()) {  
							buttonSound.play();
							// Same steps as the solo button, but it switches to the DualPiano
							// scene and reports its own event.
							engine.setScene(scenes.get("DualPiano").getScene());
							BabyPianoFullActivity mainActivity = (BabyPianoFullActivity)mainActivityContext;
					      	mainActivity.SCREEN_TAG = "DualPiano";
					      	AppUtil.increasePlayCounter(mainActivityContext);
					      	Log.d("playCounter", "" + AppUtil.getPlayCounter(mainActivity));
					      	if (!AppUtil.getRated(mainActivity) && 
					      			AppUtil.getPlayCounter(mainActivity) % 5 == 0) {
					      		AppUtil.rating(mainActivity);
					      	}
					      	AppEvents.report( "Double Player Button Pressed", mainActivity );  
						}  
						return true;  
					}
				};
		spritesTable.put("DualButton", buttonSprite1);
		spritesTable.put("Atom", new Sprite(
				683.0f
				,1000.0f, 
				textureManager.getTextureRegionByFilename
				("BabyPiano_IMG/WelcomeScene/title-atom.png")));
		spritesTable.get("Atom").registerEntityModifier(modifiersTable.get("Atom"));
		//-- The Information button
		Sprite infoButton = new Sprite(
				1109.0f, 8.0f, 
				infoButtonTextureManager.getTextureRegionByFilename
					("BabyPiano_IMG/InfoScene/info.png")){
			// Switches to the Info scene without changing the play counter or rating state.
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, 
										 final float pTouchAreaLocalX, 
										 final float pTouchAreaLocalY)  
			{  
				if(pSceneTouchEvent.isActionDown()) {  
					buttonSound.play();
					engine.setScene(scenes.get("Info").getScene());
					BabyPianoFullActivity mainActivity = (BabyPianoFullActivity)mainActivityContext;
					mainActivity.SCREEN_TAG = "Info";
				}  
				return true;  
			}			
		};
		spritesTable.put("Info", infoButton);
	}

	//--Setup the current scene
	@Override
	protected void onSetupScene() {
		//0. Create the ChnageableText object
		versionChangeableText = new ChangeableText(10, 2, font, "Version: 1.0.2", 30);
		versionChangeableText.setVertexBufferManaged(false);
		scene.attachChild(versionChangeableText);
		//1. Enable the scene to have touch area
		scene.setTouchAreaBindingEnabled(true);
		
		//2. Attach the Piano KeyPad for Beutification
		scene.attachChild(spritesTable.get("Info"));
		// The info icon is touchable at once, while the mode buttons are registered later by the
		// Atom modifier.
		scene.registerTouchArea(spritesTable.get("Info"));
		for (int i=0;i<8;i++)
		{
			String keyString = String.format("Key%d", i+1);
			scene.attachChild(spritesTable.get(keyString));
		}
		// Set back to 1 on each setup so the sweep starts at Key1.
		timerCount=1;
		// Presses each key in turn, releasing the previous one
		keysTimerHandler = new TimerHandler(0.1f, new ITimerCallback() {
			
			// With ticks 0.1 s apart: at 1 only Key1 goes down; at 2 Key2 goes down and Key1 up;
			// at 8 Key8 goes down and Key7 up. At 9 nothing is pressed, Key8 comes up and the
			// timer is not re-armed, so the sweep ends after nine ticks, about 0.9 s.
			public void onTimePassed(TimerHandler pTimerHandler) {
					if (timerCount < 9) {
						// Re-arming happens only while keys remain to press; at count 9 the
						// handler is left expired.
						keysTimerHandler.reset();
						String filenameString = String.format("BabyPiano_IMG/PianoScene/Piano_Key%02d_Down.png", timerCount);
						String keyString = String.format("Key%d", timerCount);
						spritesTable.get(keyString).setTextureRegion(
								keyDownTextureManager.getTextureRegionByFilename(filenameString));
					}
					if (timerCount > 1) {
						String filenameString = String.format("BabyPiano_IMG/PianoScene/Piano_Key%02d_Up.png", timerCount-1);
						String keyString = String.format("Key%d", timerCount-1);
						spritesTable.get(keyString).setTextureRegion(keyUpTextureManager.getTextureRegionByFilename(filenameString));						
					}
					timerCount++;
			}
		});
		scene.registerUpdateHandler(keysTimerHandler);
		
		//3.Now finally attach the logo and set the modifier
		scene.attachChild(spritesTable.get("Logo"));
		// Registered last; its delay and slide lead, through its finish listener, to the title
		// sprites and buttons appearing.
		spritesTable.get("Logo").registerEntityModifier(modifiersTable.get("Logo"));
	}

	@Override
	protected void onLoadModifier() {
		// Logo waits 5 s, then moves x from 1400 to 53 over 0.8 s at a steady y of 11. On finish
		// the two title sprites are attached, which starts their own drops.
		modifiersTable.put("Logo", new SequenceEntityModifier(new IEntityModifier.IEntityModifierListener() {
			
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				
			}
			
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				scene.attachChild(spritesTable.get("Uran_Coblat"));
				scene.attachChild(spritesTable.get("Atom"));
			}
		}, new DelayModifier(5), 
		 new MoveModifier(0.8f, 1400.0f, 53.0f
													, 11.0f, 11.0f, EaseLinear.getInstance())));
		//-- The uran Modifier
		modifiersTable.put("Uran_Coblat", new SequenceEntityModifier(new IEntityModifier.IEntityModifierListener() {
			
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				
			}
			
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
			}
		}, new MoveModifier(1.0f, 67.0f, 67.0f,
								1000.0f, 293.0f, EaseElasticOut.getInstance())));
		//----The Atom modifier
		modifiersTable.put("Atom", new SequenceEntityModifier(new IEntityModifier.IEntityModifierListener() {
			
			// Atom drops from y 1000 to 92 in 1 s with an elastic ease, as Uran_Coblat does to
			// 293. The start of this drop attaches the two mode buttons and registers their touch
			// areas, so they cannot be pressed before the logo finishes.
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				scene.attachChild(spritesTable.get("SoloButton"));
				scene.registerTouchArea(spritesTable.get("SoloButton"));
				scene.attachChild(spritesTable.get("DualButton"));
				scene.registerTouchArea(spritesTable.get("DualButton"));
			}
			
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
			}
		}, new MoveModifier(1.0f, 683.0f, 683.0f,
				1000.0f, 92.0f, EaseElasticOut.getInstance())));
	}

	//-- Reset the modifiers
	@SuppressWarnings("unchecked")
	protected void resetModifier() {
		// Resets every entry of modifiersTable so each sequence plays again from its start the
		// next time it runs.
		final Enumeration<IEntityModifier> modifierEnumeration = modifiersTable.elements();
		while (modifierEnumeration.hasMoreElements()){
			final IEntityModifier iEntityModifier = modifierEnumeration.nextElement();
			iEntityModifier.reset();
		}
	}
	
	//--Extensive Init
	@Override
	protected void onExtensiveInit() {
		// The load methods use these managers and onSetupScene uses the font, so this has to run
		// before them.
		keyUpTextureManager = new GameTextureManager(context);
		keyDownTextureManager = new GameTextureManager(context);
		uranCoblatTextureManager = new GameTextureManager(context);
		infoButtonTextureManager = new GameTextureManager(context);
		titleLocalizationManager = new GameTextureManager(context);
		// A 256x256 texture backs the bold, 34-size, anti-aliased black font. Both the texture and
		// the font are loaded into the engine before the version text can draw with them.
		Texture fontTexture = new Texture(256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		font = new Font(fontTexture, Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 34, 
				true, Color.BLACK);
		engine.getTextureManager().loadTexture(fontTexture);
		engine.getFontManager().loadFont(font);
	}
}
