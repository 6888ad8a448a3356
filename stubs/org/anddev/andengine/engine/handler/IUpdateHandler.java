/*
 * Stand-in for AndEngine GLES1, written from this project's callers (no engine source): no
 * OpenGL and no drawing, only the state the game reads and changes.
 */
package org.anddev.andengine.engine.handler;

/**
 * Anything the update loop ticks with the seconds elapsed since the last frame.
 */
public interface IUpdateHandler {

	public void onUpdate(float pSecondsElapsed);

	public void reset();
}
