/*
 * Drives Stone's move, stoneWait and stoneExplode one call at a time, with no handler, to check
 * how each motion type turns, waits and resets at its bounds.
 */
package com.eltavan.maze;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land-hdpi")
public class StoneTest {
	/**
	 * Every stone moves between 10 and 100 on both axes, waits 1000 ms and has two frames; step is
	 * not set here, and the moves below go by 5.
	 */
	private static Stone stone(MotionType type, Direction direction, int left, int top) {
		Stone stone = new Stone();
		stone.motionType = type;
		stone.direction = direction;
		stone.status = Stone.StoneStatus.MOVE;
		stone.minX = 10;
		stone.minY = 10;
		stone.maxX = 100;
		stone.maxY = 100;
		stone.left = left;
		stone.top = top;
		stone.waitTime = 1000;
		stone.frames = new int[] { R.drawable.stone0, R.drawable.stone1 };
		return stone;
	}

	@Test
	public void twoWayStonesPassTheirBoundByUnderAStepThenWaitAndTurn() {
		// From top 12 the stone goes to 7, past minY by less than a step, and shows the next
		// frame; the following move leaves it at 7, waiting and turned down.
		Stone up = stone(MotionType.UP_AND_DOWN, Direction.UP, 50, 12);
		up.move();
		assertEquals(7, up.top);
		assertEquals(1, up.frame);
		up.move();
		assertEquals(7, up.top);
		assertEquals(Stone.StoneStatus.WAIT, up.status);
		assertEquals(Direction.DOWN, up.direction);
		assertEquals(1000, up.waitLeftTime);

		Stone right = stone(MotionType.LEFT_AND_RIGHT, Direction.RIGHT, 100, 50);
		// At maxX it stays put and turns left; once back in MOVE it goes to 95 on the same row.
		right.move();
		assertEquals(100, right.left);
		assertEquals(Direction.LEFT, right.direction);
		right.status = Stone.StoneStatus.MOVE;
		right.move();
		assertEquals(95, right.left);
		assertEquals(50, right.top);
	}

	@Test
	public void waitLastsWholeTicks() {
		Stone stone = stone(MotionType.UP_AND_DOWN, Direction.UP, 50, 10);
		// From top 10 a single move starts the wait.
		stone.move();
		int ticks = 0;
		while (stone.status == Stone.StoneStatus.WAIT && ticks < 100) {
			stone.stoneWait();
			ticks++;
		}
		// It takes 13 stoneWait calls to use up the 1000 ms, after which the stone moves again.
		assertEquals(13, ticks);
		assertEquals(Stone.StoneStatus.MOVE, stone.status);
	}

	@Test
	public void oneWayStonesExplodeFadeAndJumpBackToTheirStartEnd() {
		// Each case is motion type, start left and top, then the left and top it jumps back to;
		// the UP direction passed in does not change how a one-way stone moves.
		Object[][] cases = { { MotionType.LEFT_ONLY, 15, 50, 100, 50 }, { MotionType.RIGHT_ONLY, 95, 50, 10, 50 },
				{ MotionType.UP_ONLY, 50, 15, 50, 100 }, { MotionType.DOWN_ONLY, 50, 95, 50, 10 } };
		for (Object[] c : cases) {
			Stone stone = stone((MotionType) c[0], Direction.UP, (Integer) c[1], (Integer) c[2]);
			stone.move();
			assertEquals(Stone.StoneStatus.MOVE, stone.status);
			stone.move();
			assertEquals(Stone.StoneStatus.EXPLODE, stone.status);
			assertEquals(255, stone.getAlpha());
			// Each stoneExplode lowers alpha by 68, and the call after 51 ends the explosion: the
			// stone waits at the far end of its track with full alpha.
			int[] alphas = { 187, 119, 51 };
			for (int alpha : alphas) {
				stone.stoneExplode();
				assertEquals(alpha, stone.getAlpha());
			}
			stone.stoneExplode();
			assertEquals(Stone.StoneStatus.WAIT, stone.status);
			assertEquals(1000, stone.waitLeftTime);
			assertEquals(c[3], stone.left);
			assertEquals(c[4], stone.top);
			assertEquals(255, stone.getAlpha());
		}
	}
}
