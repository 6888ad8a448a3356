/*
 * Stand-in for AndEngine GLES1, written from this project's callers (no engine source).
 */
package org.anddev.andengine.entity.scene;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.background.ParallaxBackground;
import org.anddev.andengine.input.touch.TouchEvent;

/**
 * The root of what is shown. A touch is offered to the registered areas that contain its point,
 * in the traversal order last set, until one takes it; with binding on, an area that takes a down
 * gets that pointer's later moves and its up. A touch no area takes goes to the scene listener.
 */
public class Scene extends Entity {

	private ParallaxBackground mBackground;
	private final CopyOnWriteArrayList<ITouchArea> mTouchAreas = new CopyOnWriteArrayList<ITouchArea>();
	private final HashMap<Integer, ITouchArea> mTouchAreaBindings = new HashMap<Integer, ITouchArea>();
	private boolean mTouchAreaBindingEnabled;
	private boolean mOnAreaTouchTraversalBackToFront = true;
	private IOnSceneTouchListener mOnSceneTouchListener;

	public ParallaxBackground getBackground() {
		return this.mBackground;
	}

	public void setBackground(final ParallaxBackground pBackground) {
		this.mBackground = pBackground;
	}

	public void registerTouchArea(final ITouchArea pTouchArea) {
		this.mTouchAreas.add(pTouchArea);
	}

	public void setTouchAreaBindingEnabled(final boolean pTouchAreaBindingEnabled) {
		this.mTouchAreaBindingEnabled = pTouchAreaBindingEnabled;
	}

	public void setOnAreaTouchTraversalBackToFront() {
		this.mOnAreaTouchTraversalBackToFront = true;
	}

	public void setOnAreaTouchTraversalFrontToBack() {
		this.mOnAreaTouchTraversalBackToFront = false;
	}

	public void setOnSceneTouchListener(final IOnSceneTouchListener pOnSceneTouchListener) {
		this.mOnSceneTouchListener = pOnSceneTouchListener;
	}

	/**
	 * Unlike the engine's Scene, there is no child scene to pass the touch to first and no
	 * scene-wide area-touch listener, so a matching area's own onAreaTouched is called directly.
	 */
	public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
		final int pointerID = pSceneTouchEvent.getPointerID();
		final int action = pSceneTouchEvent.getAction();
		if(this.mTouchAreaBindingEnabled && action != TouchEvent.ACTION_DOWN) {
			final ITouchArea bound = (action == TouchEvent.ACTION_UP || action == TouchEvent.ACTION_CANCEL)
					? this.mTouchAreaBindings.remove(pointerID) : this.mTouchAreaBindings.get(pointerID);
			if(bound != null && offer(bound, pSceneTouchEvent)) {
				return true;
			}
		}
		final List<ITouchArea> areas = new ArrayList<ITouchArea>(this.mTouchAreas);
		final int count = areas.size();
		for(int i = 0; i < count; i++) {
			final ITouchArea area = areas.get(this.mOnAreaTouchTraversalBackToFront ? i : count - 1 - i);
			if(area.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()) && offer(area, pSceneTouchEvent)) {
				if(this.mTouchAreaBindingEnabled && action == TouchEvent.ACTION_DOWN) {
					this.mTouchAreaBindings.put(pointerID, area);
				}
				return true;
			}
		}
		return this.mOnSceneTouchListener != null && this.mOnSceneTouchListener.onSceneTouchEvent(this, pSceneTouchEvent);
	}

	private static boolean offer(final ITouchArea pTouchArea, final TouchEvent pSceneTouchEvent) {
		final float[] local = pTouchArea.convertSceneToLocalCoordinates(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
		return pTouchArea.onAreaTouched(pSceneTouchEvent, local[0], local[1]);
	}

	public static interface ITouchArea {

		public boolean contains(float pX, float pY);

		public float[] convertSceneToLocalCoordinates(float pX, float pY);

		public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY);
	}

	public static interface IOnSceneTouchListener {

		public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent);
	}
}
