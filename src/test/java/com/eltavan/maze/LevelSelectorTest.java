/*
 * Starts LevelSelector the way the launcher does, with reach_level written to the preferences file
 * first, and checks which of the ten level buttons open and what clicking them starts.
 */
package com.eltavan.maze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land-hdpi")
public class LevelSelectorTest {
	/**
	 * Button ids in level order; index i is labelled i + 1 once open.
	 */
	private static final int[] LEVELS = { R.id.level_0, R.id.level_1, R.id.level_2, R.id.level_3, R.id.level_4,
			R.id.level_5, R.id.level_6, R.id.level_7, R.id.level_8, R.id.level_9 };

	/** Starts the launcher activity that the manifest names, with reach_level saved first. */
	private LevelSelector launch(int reachLevel) {
		Application app = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the value is in place before onCreate reads it.
		app.getSharedPreferences("preferences", 0).edit().putInt("reach_level", reachLevel).commit();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Fails if the manifest's launcher is some other activity.
		assertEquals(LevelSelector.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(LevelSelector.class, launch).setup().get();
	}

	@Test
	public void opensLevelsUpToReachLevel() {
		LevelSelector selector = launch(2);
		for (int i = 0; i < LEVELS.length; i++) {
			Button level = selector.findViewById(LEVELS[i]);
			int background = shadowOf(level.getBackground()).getCreatedFromResId();
			// reach_level is the highest open index: with 2, indexes 0 to 2 show 1 to 3 on
			// level_icon, and the rest are disabled, blank and drawn locked.
			assertEquals(i <= 2, level.isEnabled());
			assertEquals(i <= 2 ? "" + (i + 1) : "", level.getText().toString());
			assertEquals(i <= 2 ? R.drawable.level_icon : R.drawable.locked, background);
		}
	}

	@Test
	public void reachLevelPastTheButtonsOpensAllTen() {
		// A value past the last index, 9, opens all ten without failing.
		LevelSelector selector = launch(15);
		for (int id : LEVELS)
			assertTrue(selector.findViewById(id).isEnabled());
	}

	@Test
	public void anOpenLevelStartsTheMazeAtItsIndex() {
		LevelSelector selector = launch(3);
		selector.findViewById(R.id.level_4).performClick();
		// level_4 is locked at reach 3, so its click starts nothing.
		assertEquals(null, shadowOf(selector).getNextStartedActivity());
		selector.findViewById(R.id.level_3).performClick();
		Intent maze = shadowOf(selector).getNextStartedActivity();
		assertEquals(MazeActivity.class.getName(), maze.getComponent().getClassName());
		// The extra is the zero-based index, and the selector stays open beneath the maze.
		assertEquals(3, maze.getIntExtra("level", -1));
		assertFalse(selector.isFinishing());
	}
}
