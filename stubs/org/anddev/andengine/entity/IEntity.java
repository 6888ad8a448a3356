/*
 * Stand-in for AndEngine GLES1, written from this project's callers (no engine source).
 */
package org.anddev.andengine.entity;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.modifier.IEntityModifier;

public interface IEntity extends IUpdateHandler {

	public float getX();

	public float getY();

	public void setPosition(float pX, float pY);

	public void setAlpha(float pAlpha);

	public void setRotation(float pRotation);

	public boolean isVisible();

	public void setVisible(boolean pVisible);

	public void setIgnoreUpdate(boolean pIgnoreUpdate);

	public int getZIndex();

	public void setZIndex(int pZIndex);

	public IEntity getParent();

	public void setParent(IEntity pParent);

	public void attachChild(IEntity pEntity);

	public void registerEntityModifier(IEntityModifier pEntityModifier);

	public void clearEntityModifiers();

	/**
	 * Scene coordinates to this entity's own, through every parent's position and scale.
	 */
	public float[] convertSceneToLocalCoordinates(float pX, float pY);
}
