/*
 * Stand-in for AndEngine GLES1, written from this project's callers (no engine source).
 */
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.ease.IEaseFunction;

/**
 * Moves an entity through the path's points, an equal share of the duration for each leg.
 */
public class PathModifier extends EntityModifier {

	private final Path mPath;
	private final IPathModifierListener mPathListener;
	private int mWaypoint = -1;

	public PathModifier(final float pDuration, final Path pPath, final IEntityModifierListener pListener, final IPathModifierListener pPathListener, final IEaseFunction pEaseFunction) {
		super(pDuration, pListener, pEaseFunction);
		this.mPath = pPath;
		this.mPathListener = pPathListener;
	}

	@Override
	public void reset() {
		super.reset();
		this.mWaypoint = -1;
	}

	@Override
	protected void onStarted(final IEntity pItem) {
		if(this.mPathListener != null) {
			this.mPathListener.onPathStarted(this, pItem);
		}
	}

	@Override
	protected void onApply(final IEntity pItem, final float pPercentage) {
		// Each leg gets an equal share of the duration whatever its length, whereas the engine's
		// PathModifier gives each leg a time in proportion to its length, so the path is covered
		// at one speed.
		final int legs = this.mPath.mCount - 1;
		final float position = Math.max(0, Math.min(1, pPercentage)) * legs;
		final int leg = Math.min((int) position, legs - 1);
		if(leg != this.mWaypoint && this.mPathListener != null) {
			if(this.mWaypoint >= 0) {
				this.mPathListener.onPathWaypointFinished(this, pItem, this.mWaypoint);
			}
			this.mPathListener.onPathWaypointStarted(this, pItem, leg);
		}
		this.mWaypoint = leg;
		final float share = position - leg;
		pItem.setPosition(between(this.mPath.mX[leg], this.mPath.mX[leg + 1], share), between(this.mPath.mY[leg], this.mPath.mY[leg + 1], share));
		if(pPercentage >= 1 && this.mPathListener != null) {
			this.mPathListener.onPathWaypointFinished(this, pItem, leg);
			this.mPathListener.onPathFinished(this, pItem);
		}
	}

	public static class Path {

		private final float[] mX;
		private final float[] mY;
		private int mCount;

		public Path(final int pLength) {
			this.mX = new float[pLength];
			this.mY = new float[pLength];
		}

		public Path to(final float pX, final float pY) {
			this.mX[this.mCount] = pX;
			this.mY[this.mCount] = pY;
			this.mCount++;
			return this;
		}
	}

	public static interface IPathModifierListener {

		public void onPathStarted(PathModifier pPathModifier, IEntity pEntity);

		public void onPathWaypointStarted(PathModifier pPathModifier, IEntity pEntity, int pWaypointIndex);

		public void onPathWaypointFinished(PathModifier pPathModifier, IEntity pEntity, int pWaypointIndex);

		public void onPathFinished(PathModifier pPathModifier, IEntity pEntity);
	}
}
