/*
 * Animates one moving hazard through the states MOVE, WAIT and EXPLODE, with one step for each
 * MazeView timer tick. The fields are filled in by the caller, then init loads the bitmaps and
 * sets the start state. Two-way stones wait at each end and turn back. One-way stones explode at
 * the far end, fade, jump back to their start edge, wait and run again.
 */
package com.eltavan.maze;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.util.HashMap;
import java.util.Map;

public class Stone {
	public static final int explosionTime = 300;
	static enum StoneStatus {
		MOVE, WAIT, EXPLODE
	}
	
	/**
	 * Travel limits: minX/maxX bound left, and minY/maxY bound top.
	 */
	int width, height;
	int initTop;
	int initLeft;
	int minX, minY;
	int maxX, maxY;
	Direction initDirection;
	Direction direction;
	int top, left;
	/**
	 * Pixels moved per tick; the bounds are checked before each step, so a stone can pass a limit
	 * by up to step - 1 pixels.
	 */
	int step = 5;
	StoneStatus status;

	int frame; // current frame index
	int[] frames = null; // frame drawable id
	Bitmap[] frameBitmaps; // frame bitmap
	int waitTime;
	int waitLeftTime;
	int explosionLeftTime;
	Bitmap explosionBitmap;
	int explosionImageAlpha = 255;
	MotionType motionType;
	
	/**
	 * Shared by every Stone and keyed by drawable id, so each frame image is decoded once per
	 * process.
	 */
	private static Map<Integer, Bitmap> stoneBitmap = new HashMap<Integer, Bitmap>(); 

	/**
	 * frames, the initial position, the direction and the bounds must be set before this call, and
	 * frames must be non-empty, since frame 0 gives the size.
	 */
	public void init(Context c) {
		frameBitmaps = new Bitmap[frames.length];
		for(int i=0; i<frames.length;i++) {
			if(stoneBitmap.containsKey(frames[i])) {
				frameBitmaps[i] = stoneBitmap.get(frames[i]);
			} else {
				frameBitmaps[i] = BitmapFactory.decodeResource(c.getResources(), frames[i]);
				stoneBitmap.put(frames[i], frameBitmaps[i]);
			}
		}
		if(stoneBitmap.containsKey(R.drawable.explosion)) {
			explosionBitmap = stoneBitmap.get(R.drawable.explosion);
		} else {
			explosionBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.explosion);
		}
		height = frameBitmaps[0].getHeight();
		width = frameBitmaps[0].getWidth();
		waitLeftTime = 0;
		explosionLeftTime = 0;
		top = initTop;
		left = initLeft;
		direction = initDirection;
		status = StoneStatus.MOVE;
	}

	public Bitmap getBitmap() {
		if (status == StoneStatus.EXPLODE)
			return explosionBitmap;
		return frameBitmaps[frame];
	}

	public int getAlpha() {
		if (status == StoneStatus.EXPLODE)
			return explosionImageAlpha;
		return 255;
	}

	// stone stop for a while
	public void stoneWait() {
		// Counts down by one tick: with waitTime 200 the count goes 200, 120, 40, then 0, and the
		// stone moves again.
		if (waitLeftTime > MazeView.mStoneTimerPeriod)
			waitLeftTime -= MazeView.mStoneTimerPeriod;
		else {
			waitLeftTime = 0;
			status = StoneStatus.MOVE;
		}
	}

	// stone explosion
	public void stoneExplode() {
		// The alpha follows the remaining time: 300 goes to 220 (alpha 187), 140 (alpha 119) and
		// 60 (alpha 51), then the stone switches to WAIT.
		if (explosionLeftTime > MazeView.mStoneTimerPeriod) {
			explosionLeftTime -= MazeView.mStoneTimerPeriod;
			explosionImageAlpha = Math.round(explosionLeftTime * 255f
					/ explosionTime);
		} else {
			explosionLeftTime = 0;
			status = StoneStatus.WAIT;
			waitLeftTime = waitTime;
			// Puts a one-way stone back at the edge opposite its end point, so its next run starts
			// over; two-way stones never reach EXPLODE.
			if (motionType == MotionType.LEFT_ONLY)
				left = maxX;
			else if (motionType == MotionType.RIGHT_ONLY)
				left = minX;
			else if (motionType == MotionType.UP_ONLY)
				top = maxY;
			else if (motionType == MotionType.DOWN_ONLY)
				top = minY;
		}
	}

	/**
	 * Returns the union of the old and new bounds, so the caller can repaint both.
	 */
	public Rect move() {
		Rect rect = new Rect(left, top, left + width, top + height);
		if (motionType == MotionType.UP_AND_DOWN) {
			if (direction == Direction.UP) {
				if (top > minY)
					top -= step;
				else {
					status = StoneStatus.WAIT;
					waitLeftTime = waitTime;
					direction = Direction.DOWN;
				}
			} else {
				if (top < maxY)
					top += step;
				else {
					status = StoneStatus.WAIT;
					waitLeftTime = waitTime;
					direction = Direction.UP;
				}
			}
		} else if (motionType == MotionType.LEFT_AND_RIGHT) {
			if (direction == Direction.LEFT) {
				if (left > minX)
					left -= step;
				else {
					status = StoneStatus.WAIT;
					waitLeftTime = waitTime;
					direction = Direction.RIGHT;
				}
			} else {
				if (left < maxX)
					left += step;
				else {
					status = StoneStatus.WAIT;
					waitLeftTime = waitTime;
					direction = Direction.LEFT;
				}
			}
		} else if (motionType == MotionType.LEFT_ONLY) {
			if (left > minX)
				left -= step;
			else {
				status = StoneStatus.EXPLODE;
				explosionImageAlpha = 255;
				explosionLeftTime = explosionTime;
			}
		} else if (motionType == MotionType.RIGHT_ONLY) {
			if (left < maxX)
				left += step;
			else {
				status = StoneStatus.EXPLODE;
				explosionImageAlpha = 255;
				explosionLeftTime = explosionTime;
			}
		} else if (motionType == MotionType.DOWN_ONLY) {
			if (top < maxY) {
				top += step;
			} else {
				status = StoneStatus.EXPLODE;
				explosionImageAlpha = 255;
				explosionLeftTime = explosionTime;
			}
		} else if (motionType == MotionType.UP_ONLY) {
			if (top > minY)
				top -= step;
			else {
				status = StoneStatus.EXPLODE;
				explosionImageAlpha = 255;
				explosionLeftTime = explosionTime;
			}
		}

		// The frame advances even on ticks when the stone stops; with 3 frames it cycles 0, 1, 2,
		// 0.
		this.frame = (frame + 1) % frames.length;
		return new Rect(Math.min(rect.left, left), Math.min(rect.top, top),
				Math.max(rect.right, left + width),
				Math.max(rect.bottom, top + height));
	}

}
