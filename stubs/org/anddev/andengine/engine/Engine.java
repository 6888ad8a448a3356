/*
 * Stand-in for AndEngine GLES1, written from this project's callers (no engine source).
 */
package org.anddev.andengine.engine;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.anddev.andengine.audio.sound.SoundManager;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.FontManager;
import org.anddev.andengine.opengl.texture.TextureManager;

/**
 * Holds the scene shown and the managers, turns the view's touches into the scene's touch events
 * and runs the update loop on the main thread's Looper at a fixed frame step, so that the main
 * Looper's clock drives timers and modifiers. Runnables handed in from other threads run on it at
 * the start of the next frame. Nothing is drawn.
 */
public class Engine implements View.OnTouchListener {

	public static final long FRAME_MILLISECONDS = 20;

	private final EngineOptions mEngineOptions;
	private final TextureManager mTextureManager = new TextureManager();
	private final FontManager mFontManager = new FontManager();
	private final SoundManager mSoundManager = new SoundManager();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private volatile Scene mScene;
	private final ConcurrentLinkedQueue<Runnable> mUpdateThreadRunnables = new ConcurrentLinkedQueue<Runnable>();
	private boolean mRunning;

	private final Runnable mFrame = new Runnable() {
		@Override
		public void run() {
			if(Engine.this.mRunning) {
				Engine.this.onUpdate(FRAME_MILLISECONDS / 1000f);
				Engine.this.mHandler.postDelayed(this, FRAME_MILLISECONDS);
			}
		}
	};

	public Engine(final EngineOptions pEngineOptions) {
		this.mEngineOptions = pEngineOptions;
	}

	public Scene getScene() { return this.mScene; }

	public void setScene(final Scene pScene) { this.mScene = pScene; }

	public TextureManager getTextureManager() { return this.mTextureManager; }

	public FontManager getFontManager() { return this.mFontManager; }

	public SoundManager getSoundManager() { return this.mSoundManager; }

	public void start() {
		if(!this.mRunning) {
			this.mRunning = true;
			this.mHandler.postDelayed(this.mFrame, FRAME_MILLISECONDS);
		}
	}

	public void stop() {
		this.mRunning = false;
		this.mHandler.removeCallbacks(this.mFrame);
	}

	public void runOnUpdateThread(final Runnable pRunnable) {
		this.mUpdateThreadRunnables.add(pRunnable);
	}

	public void onUpdate(final float pSecondsElapsed) {
		for(Runnable runnable; (runnable = this.mUpdateThreadRunnables.poll()) != null; ) {
			runnable.run();
		}
		final Scene scene = this.mScene;
		if(scene != null) {
			scene.onUpdate(pSecondsElapsed);
		}
	}

	/**
	 * A down or pointer-down gives one down event for the acting pointer, an up or pointer-up one up
	 * event, a move one move event per pointer; coordinates are taken 1:1 as scene coordinates.
	 */
	@Override
	public boolean onTouch(final View pView, final MotionEvent pMotionEvent) {
		switch(pMotionEvent.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				this.onTouchEvent(pMotionEvent, pMotionEvent.getActionIndex(), TouchEvent.ACTION_DOWN);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				this.onTouchEvent(pMotionEvent, pMotionEvent.getActionIndex(), TouchEvent.ACTION_UP);
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_CANCEL:
				for(int i = 0; i < pMotionEvent.getPointerCount(); i++) {
					this.onTouchEvent(pMotionEvent, i, pMotionEvent.getActionMasked());
				}
				break;
			default:
				return false;
		}
		return true;
	}

	private void onTouchEvent(final MotionEvent pMotionEvent, final int pPointerIndex, final int pAction) {
		final Scene scene = this.mScene;
		if(scene != null) {
			scene.onSceneTouchEvent(new TouchEvent(pMotionEvent.getX(pPointerIndex), pMotionEvent.getY(pPointerIndex), pAction, pMotionEvent.getPointerId(pPointerIndex), pMotionEvent));
		}
	}
}
