package com.vallano.google.astroBoyPiano;

import android.view.KeyEvent;

import java.util.Hashtable;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.EngineOptions.ScreenOrientation;
import org.anddev.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.ui.activity.BaseGameActivity;

/**
 * The launcher: picks the layout from the display, creates the four screens and handles the back
 * key.
 */
public class BabyPianoFullActivity extends BaseGameActivity {

	/* The screen being shown; every scene writes it when it changes screens. */
	public String SCREEN_TAG = "Welcome";

	Hashtable<String, GameScene> scenes = new Hashtable<String, GameScene>();
	private boolean lowRes;

	@Override
	public Engine onLoadEngine() {
		// 1280x800 when the display's longer side has 800 px or more, else 480x320.
		lowRes = AppUtil.isLowRes(this);
		int width = lowRes ? 480 : 1280;
		int height = lowRes ? 320 : 800;
		Camera camera = new Camera(0, 0, width, height);
		return new Engine(new EngineOptions(true, ScreenOrientation.LANDSCAPE,
				new RatioResolutionPolicy(width, height), camera));
	}

	@Override
	public void onLoadResources() {
	}

	@Override
	public Scene onLoadScene() {
		if (lowRes) {
			// No low-res welcome screen exists: the large one is scaled down about its origin.
			WelcomeScene welcome = new WelcomeScene(mEngine, getApplicationContext(), scenes, this);
			welcome.getScene().setScale(480f / 1280f);
			scenes.put("Welcome", welcome);
			scenes.put("Piano", new PianoSceneLowRes(mEngine, getApplicationContext(), scenes, this));
			scenes.put("DualPiano", new DualPianoSceneLowRes(mEngine, getApplicationContext(), scenes, this));
			scenes.put("Info", new InfoSceneLowRes(mEngine, getApplicationContext(), scenes, this));
		}
		else {
			scenes.put("Welcome", new WelcomeScene(mEngine, getApplicationContext(), scenes, this));
			scenes.put("Piano", new PianoScene(mEngine, getApplicationContext(), scenes, this));
			scenes.put("DualPiano", new DualPianoScene(mEngine, getApplicationContext(), scenes, this));
			scenes.put("Info", new InfoScene(mEngine, getApplicationContext(), scenes, this));
		}
		AppUtil.updateLanguage(this, scenes);
		SCREEN_TAG = "Welcome";
		return scenes.get("Welcome").getScene();
	}

	@Override
	public void onLoadComplete() {
	}

	/**
	 * Back from a piano screen saves its recording slot and returns to free play; from it and from
	 * Info the Welcome screen shows; on Welcome the app leaves.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK || SCREEN_TAG.equals("Welcome")) {
			return super.onKeyDown(keyCode, event);
		}
		if (SCREEN_TAG.equals("Piano") || SCREEN_TAG.equals("DualPiano")) {
			scenes.get(SCREEN_TAG).reset();
		}
		mEngine.setScene(scenes.get("Welcome").getScene());
		SCREEN_TAG = "Welcome";
		return true;
	}
}
