/*
 * Builds the low-resolution information screen: a static background, an artwork and text panel, an
 * exit button, privacy and support links, a contact-by-email button and five language buttons. Its
 * images are packed into five GameTextureManager atlases, which are created in onExtensiveInit,
 * filled and handed to the engine in onLoadTextureResource, and read back by path in
 * onLoadSprites. onLoadSprites stores each sprite in spritesTable under a string key. onSetupScene
 * fetches those keys to attach the sprites and register touch areas, so it needs onLoadSprites to
 * have run first, and the keys in both methods must match exactly. A touch on a button changes
 * scene, opens another activity or switches the language.
 */
package com.vallano.google.astroBoyPiano;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.Hashtable;

import muneris.android.appevent.AppEvents;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.entity.scene.background.AutoParallaxBackground;
import org.anddev.andengine.entity.scene.background.ParallaxBackground;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.TextureOptions;

public class InfoSceneLowRes extends GameScene {
	
	/**
	 * Each manager backs one texture atlas, and regions are looked up by folder plus filename,
	 * e.g. "BabyPiano_IMG/LowRes/InfoScene/" + "info_atom.png".
	 */
	GameTextureManager interfaceTextureManager;
	GameTextureManager contactTextureManager;
	GameTextureManager privacyTextureManager;
	GameTextureManager languageTextureManager;
	GameTextureManager languageGreyTextureManager;

	public InfoSceneLowRes(Engine engine, Context context,
			Hashtable<String, GameScene> scenes, Context mainActivityContext) {
		super(engine, context, scenes, mainActivityContext);
	}
	
	@Override
	protected void onExtensiveInit() {
		
		// onLoadTextureResource dereferences these managers, so this hook must run before it.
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
		
		// Atom and Text have no touch handler and are only attached; every sprite that overrides
		// onAreaTouched is also registered as a touch area, since attaching alone does not route
		// touches to it.
		this.scene.attachChild(this.spritesTable.get("Atom"));
		this.scene.attachChild(this.spritesTable.get("Exit"));
		this.scene.registerTouchArea(this.spritesTable.get("Exit"));
		this.scene.attachChild(this.spritesTable.get("Privacy"));
		this.scene.registerTouchArea(this.spritesTable.get("Privacy"));
		this.scene.attachChild(this.spritesTable.get("Contact"));
		this.scene.registerTouchArea(this.spritesTable.get("Contact"));
		this.scene.attachChild(this.spritesTable.get("Text"));
		this.scene.attachChild(this.spritesTable.get("URL"));
		this.scene.registerTouchArea(this.spritesTable.get("URL"));
		// The five language buttons, whose keys match the ones put into spritesTable in
		// onLoadSprites.
		this.scene.attachChild(this.spritesTable.get("EN"));
		this.scene.registerTouchArea(this.spritesTable.get("EN"));
		this.scene.attachChild(this.spritesTable.get("zh_TW"));
		this.scene.registerTouchArea(this.spritesTable.get("zh_TW"));
		this.scene.attachChild(this.spritesTable.get("zh_CN"));
		this.scene.registerTouchArea(this.spritesTable.get("zh_CN"));
		this.scene.attachChild(this.spritesTable.get("JP"));
		this.scene.registerTouchArea(this.spritesTable.get("JP"));
		this.scene.attachChild(this.spritesTable.get("KR"));
		this.scene.registerTouchArea(this.spritesTable.get("KR"));
	}
	
	@Override
	public void onLoadBackground() {
		// The background image comes from the WelcomeScene folder, so this screen uses the same
		// artwork file as that one.
		backgroundTextureManager.loadImagestoTexture(
				"BabyPiano_IMG/LowRes/WelcomeScene/",
				new String[] { "title_bg.png" },
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		
		// The colour arguments give a black clear colour and the change rate is 5 per second, but
		// the only layer has parallax factor 0, so the picture does not scroll.
		final AutoParallaxBackground autoParallaxBG = new AutoParallaxBackground(0, 0, 0, 5);
		autoParallaxBG.attachParallaxEntity(new ParallaxBackground.ParallaxEntity(0, new Sprite(0, 0, backgroundTextureManager.getTextureRegionByFilename(
						"BabyPiano_IMG/LowRes/WelcomeScene/title_bg.png"))));
		
		// The atlas must be loaded into the engine's texture manager before it can be drawn; the
		// region lookup above only reads from the local manager.
		this.engine.getTextureManager().loadTexture(
				this.backgroundTextureManager.getTexture());
		this.scene.setBackground(autoParallaxBG);
	}

	@Override
	public void onLoadTextureResource() {
		// Each atlas holds one group: general interface art, the contact button and its
		// per-language variants, the privacy button and its variants, and the language buttons in
		// normal and grey form.
		interfaceTextureManager.loadImagestoTexture(
				"BabyPiano_IMG/LowRes/InfoScene/",
				new String[] {
						"info_atom.png", "info_exit.png", "info_text.png", "url.png"
				}, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		
		contactTextureManager.loadImagestoTexture(
				"BabyPiano_IMG/LowRes/InfoScene/",
				new String[] {
						"contact.png", "contact_cn.png", "contact_jp.png", "contact_kr.png", "contact_zh.png"
				}, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		
		privacyTextureManager.loadImagestoTexture(
				"BabyPiano_IMG/LowRes/InfoScene/",
				new String[] {
						"privacy.png", "privacy_cn.png", "privacy_jp.png", "privacy_kr.png", "privacy_zh.png"
				}, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		
		languageTextureManager.loadImagestoTexture(
				"BabyPiano_IMG/LowRes/InfoScene/",
				new String[] {
						"lang_en.png", "lang_cn.png", "lang_jp.png", "lang_kr.png", "lang_zh.png"
				}, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		
		languageGreyTextureManager.loadImagestoTexture(
				"BabyPiano_IMG/LowRes/InfoScene/",
				new String[] {
						"lang_en_grey.png", "lang_cn_grey.png", "lang_jp_grey.png", "lang_kr_grey.png", "lang_zh_grey.png"
				}, TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		// The images must already be placed in the atlases when these calls hand them to the
		// engine. The five textures are loaded in two batches.
		this.engine.getTextureManager().loadTextures(
				this.interfaceTextureManager.getTexture(),
				this.contactTextureManager.getTexture(),
				this.privacyTextureManager.getTexture());
		
		this.engine.getTextureManager().loadTextures(
				this.languageTextureManager.getTexture(),
				this.languageGreyTextureManager.getTexture());
	}

	@Override
	public void onLoadSoundResource() {

	}

	@Override
	public void onLoadSprites() {
		// Positions are fixed pixel coordinates for the low-resolution layout, e.g. the atom
		// artwork at x=162, y=46 and the exit button near the top edge at x=427, y=3.
		spritesTable
		.put("Atom",
				new Sprite(162,46,interfaceTextureManager
						.getTextureRegionByFilename("BabyPiano_IMG/LowRes/InfoScene/info_atom.png")));
		
		final Sprite exit = new Sprite(427,3,interfaceTextureManager
						.getTextureRegionByFilename("BabyPiano_IMG/LowRes/InfoScene/info_exit.png")) {
					public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
							float pTouchAreaLocalX, float pTouchAreaLocalY) {
						// Returning true for every action consumes the touch, while the work runs
						// only on ACTION_DOWN, so one tap acts once and not again on move or
						// release.
						if (pSceneTouchEvent.isActionDown()) {
							// Shows the scene registered under "Welcome"; that key must exist in
							// scenes, or get returns null.
							engine.setScene(scenes.get("Welcome")
									.getScene());
							
							// Requires mainActivityContext to be a BabyPianoFullActivity; any
							// other context throws ClassCastException here. SCREEN_TAG is set to
							// match the scene now shown.
							BabyPianoFullActivity main = (BabyPianoFullActivity)mainActivityContext;
							main.SCREEN_TAG = "Welcome";
							
							HashMap<String,String> evtParams = new HashMap<String,String>();
							
							// An "Information Screen" event is reported when the screen is left,
							// with the current language as its only parameter.
							evtParams.put("Language", AppUtil.getLanguage(main));
							
							AppEvents.report("Information Screen",evtParams, main);
						}
						return true;
					}
				};
				
				
		spritesTable
					.put("Exit", exit);
		
		final Sprite privacy = new Sprite(18,149,privacyTextureManager
				.getTextureRegionByFilename("BabyPiano_IMG/LowRes/InfoScene/privacy.png")) {
		public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
				float pTouchAreaLocalX, float pTouchAreaLocalY) {
			if (pSceneTouchEvent.isActionDown()) {
				String url = "http://www.studio.example/about-2/privacy-policy-android/";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				// resolveActivity guards startActivity, so a tap does nothing, rather than
				// throwing, when no app can view the link.
				if (i.resolveActivity(mainActivityContext.getPackageManager()) != null) {
					mainActivityContext.startActivity(i);
				}
			}
			return true;
		}
	};

	spritesTable
		.put("Privacy", privacy);
		
		
		final Sprite contact = new Sprite(322,149,contactTextureManager
				.getTextureRegionByFilename("BabyPiano_IMG/LowRes/InfoScene/contact.png")) {
		public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
				float pTouchAreaLocalX, float pTouchAreaLocalY) {
			if (pSceneTouchEvent.isActionDown()) {
				// Builds an email with a fixed recipient and subject and an empty body; the
				// message/rfc822 type asks for mail apps, and createChooser lets the user pick
				// one.
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("message/rfc822");
				i.putExtra(Intent.EXTRA_EMAIL,
						new String[] { "support@studio.example" });
				i.putExtra(Intent.EXTRA_SUBJECT, "[AstroBoyPiano]");
				i.putExtra(Intent.EXTRA_TEXT, "");
				// The resolveActivity check and the caught ActivityNotFoundException both keep a
				// device without a mail app from crashing, and the tap is then ignored.
				try {
					if (i.resolveActivity(mainActivityContext.getPackageManager()) != null) {
						mainActivityContext.startActivity(Intent
								.createChooser(i, "Send mail..."));
					}
				} catch (ActivityNotFoundException ex) {
					
				}
			}
			return true;
		}
	};

	spritesTable
		.put("Contact", contact);
		
		// The text panel is static; the link at x=48 on the same row is a separate sprite and is
		// the touchable part.
		spritesTable
				.put("Text",
						new Sprite(8,248,interfaceTextureManager
								.getTextureRegionByFilename("BabyPiano_IMG/LowRes/InfoScene/info_text.png")));
		
		final Sprite url = new Sprite(48,248,interfaceTextureManager
				.getTextureRegionByFilename("BabyPiano_IMG/LowRes/InfoScene/url.png")) {
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (pSceneTouchEvent.isActionDown()) {
					String url = "http://www.publisher.example/en/support/";
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					if (i.resolveActivity(mainActivityContext.getPackageManager()) != null) {
						mainActivityContext.startActivity(i);
					}
				}
				return true;
			}
		};

		spritesTable
			.put("URL", url);
		
		// The language buttons form a grid, three on the top row (x=11, 66, 120 at y=5) and two
		// below at y=58. Each stores a language code first and then passes every scene to
		// updateLanguage, so the refresh runs after the new code is stored.
		final Sprite lang_en = new Sprite(11,5,languageTextureManager
				.getTextureRegionByFilename("BabyPiano_IMG/LowRes/InfoScene/lang_en.png")) {
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (pSceneTouchEvent.isActionDown()) {
					AppUtil.setLanguage(mainActivityContext, "en");
					AppUtil.updateLanguage(mainActivityContext, scenes);
				}
				return true;
			}
		};

		spritesTable
			.put("EN", lang_en);
		
		

		final Sprite lang_zh = new Sprite(66,5,languageTextureManager
				.getTextureRegionByFilename("BabyPiano_IMG/LowRes/InfoScene/lang_zh.png")) {
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (pSceneTouchEvent.isActionDown()) {
					// "zh_TW" and "zh_CN" are full codes, because
					// JSLocalization.getLocalizationFile matches them only with equals.
					AppUtil.setLanguage(mainActivityContext, "zh_TW");
					AppUtil.updateLanguage(mainActivityContext, scenes);
				}
				return true;
			}
		};

		spritesTable
			.put("zh_TW", lang_zh);
		
		final Sprite lang_cn = new Sprite(120,5,languageTextureManager
				.getTextureRegionByFilename("BabyPiano_IMG/LowRes/InfoScene/lang_cn.png")) {
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (pSceneTouchEvent.isActionDown()) {
					AppUtil.setLanguage(mainActivityContext, "zh_CN");
					AppUtil.updateLanguage(mainActivityContext, scenes);
				}
				return true;
			}
		};

		spritesTable
			.put("zh_CN", lang_cn);
		
		
		final Sprite lang_jp = new Sprite(11,58,languageTextureManager
				.getTextureRegionByFilename("BabyPiano_IMG/LowRes/InfoScene/lang_jp.png")) {
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (pSceneTouchEvent.isActionDown()) {
					// The Japanese and Korean buttons store "ja" and "ko", the prefixes
					// getLocalizationFile tests with startsWith, and not the JP and KR keys used
					// in spritesTable.
					AppUtil.setLanguage(mainActivityContext, "ja");
					AppUtil.updateLanguage(mainActivityContext, scenes);
				}
				return true;
			}
		};

		spritesTable
			.put("JP", lang_jp);
		
		
		final Sprite lang_kr = new Sprite(66,58,languageTextureManager
				.getTextureRegionByFilename("BabyPiano_IMG/LowRes/InfoScene/lang_kr.png")) {
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (pSceneTouchEvent.isActionDown()) {
					AppUtil.setLanguage(mainActivityContext, "ko");
					AppUtil.updateLanguage(mainActivityContext, scenes);
				}
				return true;
			}
		};

		spritesTable
			.put("KR", lang_kr);
	}

}
