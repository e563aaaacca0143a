/*
 * Loads level index 4 through GameConfiguration and checks how its data becomes fields. Positions
 * and stone bounds pass through Utility.transform, the timeout stays in milliseconds, image names
 * resolve to drawable ids and stone frames keep their written order. A wrapped Resources shows
 * that a name with no drawable stores 0, and the last test pins the exact-name parsing of
 * Direction and MotionType.
 */
package com.eltavan.maze;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land-hdpi")
public class GameConfigurationTest {
	/** Finds no drawable named stone2, as if the level data named one the game doesn't have. */
	public static class WithoutStone2 extends Activity {
		/**
		 * Returns a Resources that shares the real assets, metrics and configuration, so only
		 * getIdentifier differs: every stone2 inside a requested name becomes no_stone, which the
		 * lookup then fails to find.
		 */
		@Override
		public Resources getResources() {
			Resources resources = super.getResources();
			return new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
				@Override
				public int getIdentifier(String name, String type, String defPackage) {
					return super.getIdentifier(name.replace("stone2", "no_stone"), type, defPackage);
				}
			};
		}
	}

	@Test
	public void levelDataIsReadInImagePixelsWithFramesInDocumentOrder() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GameConfiguration level = new GameConfiguration(activity, 4);
		// Coordinates are compared after Utility.transform, while the timeout and waitTime are raw
		// numbers and width is a plain 24.
		assertEquals(52000, level.mTimeout);
		assertEquals(Utility.transform(activity, 440), level.mTreasureLeft);
		assertEquals(Utility.transform(activity, 260), level.mTreasureTop);
		assertEquals(R.drawable.maze4, level.mBackgroundResId);
		assertEquals(R.drawable.maze4_shape, level.mShapeResId);
		assertEquals(2, level.mStones.length);
		Stone stone = level.mStones[0];
		assertEquals(MotionType.RIGHT_ONLY, stone.motionType);
		assertEquals(Direction.RIGHT, stone.direction);
		assertArrayEquals(new int[] { Utility.transform(activity, 260), Utility.transform(activity, 150),
				Utility.transform(activity, 440), Utility.transform(activity, 150), Utility.transform(activity, 5) },
				new int[] { stone.minX, stone.minY, stone.maxX, stone.maxY, stone.step });
		assertEquals(400, stone.waitTime);
		assertArrayEquals(new int[] { R.drawable.stone1, R.drawable.stone2 }, stone.frames);
		assertEquals(24, stone.width);
	}

	@Test
	public void anUnknownDrawableNameStoresZero() {
		Activity activity = Robolectric.buildActivity(WithoutStone2.class).setup().get();
		GameConfiguration level = new GameConfiguration(activity, 4);
		// The missing second frame keeps its slot as 0 rather than being dropped, so the array
		// still has length 2.
		assertArrayEquals(new int[] { R.drawable.stone1, 0 }, level.mStones[0].frames);
	}

	@Test
	public void directionAndMotionTypeNamesAreExactWithAFallback() {
		// Matching is case-sensitive: Left and the empty string both fall back to UP.
		String[] directions = { "up", "down", "left", "right", "Left", "" };
		Direction[] expected = { Direction.UP, Direction.DOWN, Direction.LEFT, Direction.RIGHT, Direction.UP,
				Direction.UP };
		for (int i = 0; i < directions.length; i++)
			assertEquals(expected[i], Direction.fromString(directions[i]));
		// An unknown motion name such as diagonal falls back to UP_AND_DOWN.
		String[] motions = { "up_and_down", "up_only", "down_only", "left_and_right", "left_only", "right_only",
				"diagonal" };
		MotionType[] types = { MotionType.UP_AND_DOWN, MotionType.UP_ONLY, MotionType.DOWN_ONLY,
				MotionType.LEFT_AND_RIGHT, MotionType.LEFT_ONLY, MotionType.RIGHT_ONLY, MotionType.UP_AND_DOWN };
		for (int i = 0; i < motions.length; i++)
			assertEquals(types[i], MotionType.fromString(motions[i]));
	}
}
