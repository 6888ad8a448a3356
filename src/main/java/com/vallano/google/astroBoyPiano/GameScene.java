package com.vallano.google.astroBoyPiano;

import android.content.Context;

import java.util.Hashtable;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;

/**
 * Base of every screen: one AndEngine scene with its sprites, modifiers, textures and sounds.
 * The constructor runs the hooks once each, in the order the screens rely on. They run before
 * the subclass's own field initializers, so no hook may need one of those fields.
 */
public abstract class GameScene {

	protected Engine engine;
	protected Context context;
	protected Hashtable<String, GameScene> scenes;
	// The activity, for screen changes, dialogs and events.
	protected Context mainActivityContext;

	protected Scene scene = new Scene();
	protected Hashtable<String, Sprite> spritesTable = new Hashtable<String, Sprite>();
	protected Hashtable<String, IEntityModifier> modifiersTable = new Hashtable<String, IEntityModifier>();
	protected GameTextureManager backgroundTextureManager;
	protected GameTextureManager textureManager;
	protected GameSoundManager soundManager;

	public GameScene(Engine engine, Context context, Hashtable<String, GameScene> scenes, Context mainActivityContext) {
		this.engine = engine;
		this.context = context;
		this.scenes = scenes;
		this.mainActivityContext = mainActivityContext;
		backgroundTextureManager = new GameTextureManager(context);
		textureManager = new GameTextureManager(context);
		soundManager = new GameSoundManager(engine, context);

		// Managers and fonts first; modifiers before the sprites that register them; sprites
		// before the setup that attaches them.
		onExtensiveInit();
		onLoadBackground();
		onLoadTextureResource();
		onLoadSoundResource();
		onLoadModifier();
		onLoadSprites();
		onSetupScene();
	}

	public Scene getScene() {
		return scene;
	}

	/**
	 * Called by the back key while the screen is shown; the piano screens save and return to free
	 * play.
	 */
	public void reset() {
	}

	protected abstract void onExtensiveInit();

	protected abstract void onLoadBackground();

	protected abstract void onLoadTextureResource();

	protected abstract void onLoadSoundResource();

	protected abstract void onLoadModifier();

	protected abstract void onLoadSprites();

	protected abstract void onSetupScene();
}
