/*
 * Builds the information screen: five texture managers created in onExtensiveInit are filled in
 * onLoadTextureResource, onLoadSprites looks up their regions by full asset path and stores
 * sprites under string keys in the inherited spritesTable, and onSetupScene attaches those keys to
 * the scene. Touch handlers act only on action-down: Exit returns to the scene stored under
 * "Welcome" and reports an event, Privacy and URL open web pages, Contact opens a mail chooser,
 * and five language sprites store a language code and ask AppUtil to update the scenes. The hooks
 * depend on that order, since a lookup before loading finds no region.
 */
package com.vallano.google.astroBoyPiano;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;
import java.util.Hashtable;

import muneris.android.appevent.AppEvents;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.entity.scene.background.AutoParallaxBackground;
import org.anddev.andengine.entity.scene.background.ParallaxBackground;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.TextureOptions;

public class InfoScene extends GameScene{

	/**
	 * Each manager holds one texture built from one image list, so the interface, contact,
	 * privacy, normal language and grey language images each get their own texture.
	 */
	GameTextureManager interfaceTextureManager,
	contactTextureManager,
	privacyTextureManager,
	languageTextureManager,
	languageGreyTextureManager;

	
	
	public InfoScene(Engine engine, Context context, Hashtable<String,GameScene> scenes, Context mainActivityContext ) {
		super(engine, context, scenes, mainActivityContext);
	}

	
	@Override
	protected void onExtensiveInit() {
		// These must exist before onLoadTextureResource, which calls into each of them.
		interfaceTextureManager = new GameTextureManager(context);
		contactTextureManager = new GameTextureManager(context);
		privacyTextureManager = new GameTextureManager(context);
		languageTextureManager = new GameTextureManager(context);
		languageGreyTextureManager = new GameTextureManager(context);

	}

	@Override
	protected void onLoadModifier() {
		

	
	
	}
	
	
	@Override
	protected void onSetupScene() {
		
		// Keys here must match the keys put in onLoadSprites; Atom and Text are only attached and
		// so receive no touches, while the rest are also registered as touch areas.
		scene.attachChild(spritesTable.get("Atom"));
		
		scene.attachChild(spritesTable.get("Exit"));
		scene.registerTouchArea(spritesTable.get("Exit"));
		
		scene.attachChild(spritesTable.get("Privacy"));
		scene.registerTouchArea(spritesTable.get("Privacy"));
		scene.attachChild(spritesTable.get("Contact"));
		scene.registerTouchArea(spritesTable.get("Contact"));
		scene.attachChild(spritesTable.get("Text"));
		scene.attachChild(spritesTable.get("URL"));
		scene.registerTouchArea(spritesTable.get("URL"));
		
		scene.attachChild(spritesTable.get("EN"));
		scene.registerTouchArea(spritesTable.get("EN"));
		scene.attachChild(spritesTable.get("zh_TW"));
		scene.registerTouchArea(spritesTable.get("zh_TW"));
		scene.attachChild(spritesTable.get("zh_CN"));
		scene.registerTouchArea(spritesTable.get("zh_CN"));
		scene.attachChild(spritesTable.get("JP"));
		scene.registerTouchArea(spritesTable.get("JP"));
		scene.attachChild(spritesTable.get("KR"));
		scene.registerTouchArea(spritesTable.get("KR"));
	
	}

	
	@Override
	public void onLoadBackground() {
		
		// The manager keys its region as prefix plus name, which is the exact string looked up
		// below.
		backgroundTextureManager.loadImagestoTexture("BabyPiano_IMG/WelcomeScene/", 
				new String[]{"bp_main_title_bg.png"},
			TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		
		// Black base colour with an auto-scroll rate of 5; the entity's parallax factor of 0 keeps
		// the single image still.
		final AutoParallaxBackground autoParallaxBackground = new AutoParallaxBackground(0, 0, 0, 5);
		autoParallaxBackground.attachParallaxEntity(new ParallaxBackground.ParallaxEntity(0.0f, new Sprite(0, 0, 
				backgroundTextureManager.
				getTextureRegionByFilename("BabyPiano_IMG/WelcomeScene/bp_main_title_bg.png"))));
		// The texture is handed to the engine's texture manager so the background sprite can be
		// drawn.
		engine.getTextureManager().loadTexture(backgroundTextureManager.getTexture());
			
		scene.setBackground(autoParallaxBackground);

	}
	
	@Override
	public void onLoadTextureResource() {
		
		interfaceTextureManager.loadImagestoTexture("BabyPiano_IMG/InfoScene/", 
				new String[]{
					"info_atom.png",
					"info_exit.png",
					"info_text.png",
					"url.png"
					}, 
			TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		
		// Localised variants of one button; onLoadSprites picks one by the key that
		// AppUtil.getImagePath returns.
		contactTextureManager.loadImagestoTexture("BabyPiano_IMG/InfoScene/", 
				new String[]{
					"contact.png",
					"contact_cn.png",
					"contact_jp.png",
					"contact_kr.png",
					"contact_zh.png"
					}, 
			TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		
		privacyTextureManager.loadImagestoTexture("BabyPiano_IMG/InfoScene/", 
				new String[]{
					"privacy.png",
					"privacy_cn.png",
					"privacy_jp.png",
					"privacy_kr.png",
					"privacy_zh.png"
					}, 
			TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		
		languageTextureManager.loadImagestoTexture("BabyPiano_IMG/InfoScene/", 
				new String[]{
					"lang_en.png",
					"lang_cn.png",
					"lang_jp.png",
					"lang_kr.png",
					"lang_zh.png"
					}, 
			TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		
		languageGreyTextureManager.loadImagestoTexture("BabyPiano_IMG/InfoScene/", 
				new String[]{
					"lang_en_grey.png",
					"lang_cn_grey.png",
					"lang_jp_grey.png",
					"lang_kr_grey.png",
					"lang_zh_grey.png"
					}, 
			TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		
		// The textures become usable for drawing only after this hand-off; the sprites built next
		// reference regions inside them.
		engine.getTextureManager().loadTextures(interfaceTextureManager.getTexture()
				,contactTextureManager.getTexture()
				,privacyTextureManager.getTexture());
		
		engine.getTextureManager().loadTextures(languageTextureManager.getTexture()
				,languageGreyTextureManager.getTexture());
	}
	
	@Override
	public void onLoadSprites() {
		
		spritesTable.put("Atom",new Sprite(446, 115, 
				interfaceTextureManager.
				getTextureRegionByFilename("BabyPiano_IMG/InfoScene/info_atom.png")));
		
		Sprite exit = new Sprite(1109, 8, 
				interfaceTextureManager.
				getTextureRegionByFilename("BabyPiano_IMG/InfoScene/info_exit.png")){

					// Called for every touch event on the registered area; only action-down acts,
					// and returning true marks every event, including move and up, as handled.
					@Override
					public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
							float pTouchAreaLocalX, float pTouchAreaLocalY) {
						if( pSceneTouchEvent.isActionDown() ){
							
							// Switches the engine to the scene stored under "Welcome" and records
							// that name in SCREEN_TAG, which requires mainActivityContext to be a
							// BabyPianoFullActivity, as the casts here and below assume.
							engine.setScene(scenes.get("Welcome").getScene());
							((BabyPianoFullActivity)mainActivityContext).SCREEN_TAG = "Welcome";
							
							// The reported event carries the current language from
							// AppUtil.getLanguage under the key Language.
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("Language", AppUtil.getLanguage(mainActivityContext) );
							AppEvents.report("Information Screen", params, (BabyPianoFullActivity)mainActivityContext);
						}

						return true;
					}
			
		};
		spritesTable.put("Exit",exit);
		
		// Logs the key used for the privacy lookup; a region is found only if it equals one of the
		// five privacy paths loaded into privacyTextureManager.
		Log.d("localization", AppUtil.getImagePath(mainActivityContext, "privacy"));
		Sprite privacy = new Sprite(85, 373, 
				privacyTextureManager.
				getTextureRegionByFilename( AppUtil.getImagePath(mainActivityContext, "privacy") )){
			
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if( pSceneTouchEvent.isActionDown() ){

					final String url = "http://www.studio.example/about-2/privacy-policy-android/";
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					// The handler check comes first, so nothing is started when no app can view
					// the link.
					if (i.resolveActivity(mainActivityContext.getPackageManager()) != null) {
						mainActivityContext.startActivity(i);
				       
					}
				}

				return true;
			}
		};
		
		spritesTable.put("Privacy",privacy);
		
		Sprite contact = new Sprite(845, 373, 
				contactTextureManager.
				getTextureRegionByFilename( AppUtil.getImagePath(mainActivityContext, "contact") )){
			
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if( pSceneTouchEvent.isActionDown() ){
					// Builds a mail intent addressed to the support address with a fixed subject
					// and an empty body, shown through a chooser.
					Intent i = new Intent(Intent.ACTION_SEND);
					i.setType("message/rfc822");
					i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@studio.example"});
					i.putExtra(Intent.EXTRA_SUBJECT, "[AstroBoyPiano]");
					i.putExtra(Intent.EXTRA_TEXT, "");
					try {
						// Besides the handler check, an ActivityNotFoundException is caught and
						// ignored, so a tap without a mail app does nothing.
						if (i.resolveActivity(mainActivityContext.getPackageManager()) != null) 
							mainActivityContext.startActivity(Intent.createChooser(i, "Send mail..."));
					} catch (android.content.ActivityNotFoundException ex) {
					}
				}

				return true;
			}
		};
		spritesTable.put("Contact",contact);
		
		spritesTable.put("Text",new Sprite(61, 620, 
				interfaceTextureManager.
				getTextureRegionByFilename("BabyPiano_IMG/InfoScene/info_text.png")));
		
		// Placed 100 pixels right of the Text sprite, at the same height of 620.
		Sprite url = new Sprite(161, 620, 
				interfaceTextureManager.
				getTextureRegionByFilename("BabyPiano_IMG/InfoScene/url.png")){
			
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if( pSceneTouchEvent.isActionDown() ){
					
					final String url = "http://www.publisher.example/en/support/";
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					if (i.resolveActivity(mainActivityContext.getPackageManager()) != null) 
						mainActivityContext.startActivity(i);
				}

				return true;
			}
			
		};
		spritesTable.put("URL",url);
		
		
		//English
		Sprite lang_en = new Sprite(68, 13, 
				languageTextureManager.
				getTextureRegionByFilename("BabyPiano_IMG/InfoScene/lang_en.png")){
		
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if( pSceneTouchEvent.isActionDown() ){
					
					// Stores the code first and then passes every scene to AppUtil.updateLanguage;
					// the other four language sprites differ only in the code: zh_TW, zh_CN, ja
					// and ko.
					AppUtil.setLanguage(mainActivityContext, "en");
					
					AppUtil.updateLanguage(mainActivityContext,scenes);

				}

				return true;
			}
		
		};

		// The five language buttons form a grid: x 68, 204 and 341 at y 13, then x 68 and 204 at y
		// 144.
		spritesTable.put("EN",lang_en);
		
		//Chinese Traditional
		Sprite lang_zh = new Sprite(204, 13, 
				languageTextureManager.
				getTextureRegionByFilename("BabyPiano_IMG/InfoScene/lang_zh.png")){
		
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if( pSceneTouchEvent.isActionDown() ){

					AppUtil.setLanguage(mainActivityContext, "zh_TW");
					
					AppUtil.updateLanguage(mainActivityContext,scenes);
				}
				return true;
			}
		
		};
		
		spritesTable.put("zh_TW",lang_zh);
		
		//Chinese Simplified
		Sprite lang_cn = new Sprite(341, 13, 
				languageTextureManager.
				getTextureRegionByFilename("BabyPiano_IMG/InfoScene/lang_cn.png")){
		
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if( pSceneTouchEvent.isActionDown() ){
					
					AppUtil.setLanguage(mainActivityContext, "zh_CN");
					
					AppUtil.updateLanguage(mainActivityContext,scenes);
				}
				return true;
			}
		
		};
		
		spritesTable.put("zh_CN",lang_cn);
		
		//Japanese
		Sprite lang_jp = new Sprite(68, 144, 
				languageTextureManager.
				getTextureRegionByFilename("BabyPiano_IMG/InfoScene/lang_jp.png")){
		
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if( pSceneTouchEvent.isActionDown() ){
					
					AppUtil.setLanguage(mainActivityContext, "ja");
					
					AppUtil.updateLanguage(mainActivityContext,scenes);
					
				}
				return true;
			}
		
		};
		
		spritesTable.put("JP",lang_jp);
		
		//Korean
		Sprite lang_kr = new Sprite(204, 144, 
				languageTextureManager.
				getTextureRegionByFilename("BabyPiano_IMG/InfoScene/lang_kr.png")){
		
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if( pSceneTouchEvent.isActionDown() ){
					
					AppUtil.setLanguage(mainActivityContext, "ko");
					
					AppUtil.updateLanguage(mainActivityContext,scenes);
					
				}
				return true;
			}
		
		};
		
		spritesTable.put("KR",lang_kr);
		


	}

	/**
	 * This scene loads no sounds.
	 */
	@Override
	public void onLoadSoundResource() {
	
	}
	
	

}
