/*
 * Stand-in for AndEngine GLES1, written from this project's callers (no engine source): no
 * OpenGL and no drawing, only the state the game reads and changes.
 */
package org.anddev.andengine.entity;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.modifier.IEntityModifier;

/**
 * Keeps position, scale, visibility, z-index, children, update handlers and modifiers. The lists
 * are copy-on-write, so that an update handler or modifier may change them while they are run.
 */
public class Entity implements IEntity {

	protected float mX;
	protected float mY;
	protected float mScaleX = 1;
	protected float mScaleY = 1;
	protected float mScaleCenterX;
	protected float mScaleCenterY;
	protected float mAlpha = 1;
	protected float mRotation;
	protected boolean mVisible = true;
	protected boolean mIgnoreUpdate;
	protected int mZIndex;
	protected IEntity mParent;
	protected final CopyOnWriteArrayList<IEntity> mChildren = new CopyOnWriteArrayList<IEntity>();
	private final CopyOnWriteArrayList<IUpdateHandler> mUpdateHandlers = new CopyOnWriteArrayList<IUpdateHandler>();
	private final CopyOnWriteArrayList<IEntityModifier> mEntityModifiers = new CopyOnWriteArrayList<IEntityModifier>();

	public Entity() {
		this(0, 0);
	}

	public Entity(final float pX, final float pY) {
		this.mX = pX;
		this.mY = pY;
	}

	public float getX() { return this.mX; }

	public float getY() { return this.mY; }

	public void setPosition(final float pX, final float pY) {
		this.mX = pX;
		this.mY = pY;
	}

	public float getAlpha() { return this.mAlpha; }

	public void setAlpha(final float pAlpha) { this.mAlpha = pAlpha; }

	public void setRotation(final float pRotation) { this.mRotation = pRotation; }

	public void setScale(final float pScale) {
		this.mScaleX = pScale;
		this.mScaleY = pScale;
	}

	public boolean isVisible() { return this.mVisible; }

	public void setVisible(final boolean pVisible) { this.mVisible = pVisible; }

	public void setIgnoreUpdate(final boolean pIgnoreUpdate) { this.mIgnoreUpdate = pIgnoreUpdate; }

	public int getZIndex() { return this.mZIndex; }

	public void setZIndex(final int pZIndex) { this.mZIndex = pZIndex; }

	public IEntity getParent() { return this.mParent; }

	public void setParent(final IEntity pParent) { this.mParent = pParent; }

	public void attachChild(final IEntity pEntity) {
		pEntity.setParent(this);
		this.mChildren.add(pEntity);
	}

	public boolean detachChild(final IEntity pEntity) {
		pEntity.setParent(null);
		return this.mChildren.remove(pEntity);
	}

	public List<IEntity> getChildren() {
		return Collections.unmodifiableList(this.mChildren);
	}

	/**
	 * Stable sort by z-index: children with equal z keep their attach order.
	 */
	public void sortChildren() {
		this.mChildren.sort(new Comparator<IEntity>() {
			@Override
			public int compare(final IEntity pA, final IEntity pB) {
				return Integer.compare(pA.getZIndex(), pB.getZIndex());
			}
		});
	}

	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
		this.mUpdateHandlers.add(pUpdateHandler);
	}

	public void unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) {
		this.mUpdateHandlers.remove(pUpdateHandler);
	}

	public void registerEntityModifier(final IEntityModifier pEntityModifier) {
		this.mEntityModifiers.add(pEntityModifier);
	}

	public void clearEntityModifiers() {
		this.mEntityModifiers.clear();
	}

	/**
	 * Undoes only position and scale and ignores rotation, unlike AndEngine, which also inverts
	 * the rotation.
	 */
	public float[] convertSceneToLocalCoordinates(final float pX, final float pY) {
		float x = pX;
		float y = pY;
		if(this.mParent != null) {
			final float[] parent = this.mParent.convertSceneToLocalCoordinates(pX, pY);
			x = parent[0];
			y = parent[1];
		}
		x = (x - this.mX - this.mScaleCenterX) / this.mScaleX + this.mScaleCenterX;
		y = (y - this.mY - this.mScaleCenterY) / this.mScaleY + this.mScaleCenterY;
		return new float[] {x, y};
	}

	/**
	 * Runs the update handlers, then the modifiers (a finished one is dropped), then the children.
	 */
	@Override
	public void onUpdate(final float pSecondsElapsed) {
		if(this.mIgnoreUpdate) {
			return;
		}
		for(final IUpdateHandler updateHandler : this.mUpdateHandlers) {
			updateHandler.onUpdate(pSecondsElapsed);
		}
		for(final IEntityModifier entityModifier : this.mEntityModifiers) {
			entityModifier.onUpdate(pSecondsElapsed, this);
			if(entityModifier.isFinished()) {
				this.mEntityModifiers.remove(entityModifier);
			}
		}
		for(final IEntity child : this.mChildren) {
			child.onUpdate(pSecondsElapsed);
		}
	}

	/**
	 * Does nothing in this stub, unlike AndEngine, whose Entity.reset restores position, scale,
	 * rotation, colour and visibility and resets modifiers and children.
	 */
	@Override
	public void reset() {
	}
}
