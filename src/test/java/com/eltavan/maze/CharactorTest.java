/*
 * Checks Charactor's moves against a border bitmap. Each goX call returns non-null when the move
 * is taken and null when it is refused, and posX and posY show the result. faces() compares the
 * current sprite pixel for pixel with a decoded drawable. Every test starts from a fresh player at
 * (18, 16) on an empty 100x100 border.
 */
package com.eltavan.maze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The player is 24x24 at (18, 16) on a 100x100 border image. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land-hdpi")
public class CharactorTest {
	private Activity activity;
	private Charactor player;
	private Bitmap border;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		player = new Charactor(activity);
		border = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		player.setBorderImage(border);
	}

	private boolean faces(int drawable) {
		return BitmapFactory.decodeResource(activity.getResources(), drawable).sameAs(player.getBitmap());
	}

	@Test
	public void aWallPixelBlocksOnlyInsideTheAllowanceAndTheLowerHalf() {
		// Neither (51, 30) nor (50, 29) blocks a step of 10 from x 18; adding (50, 30) does, and
		// the refused move still turns the sprite right.
		border.setPixel(18 + 24 + 10 - 1, 30, Color.BLACK);
		border.setPixel(50, 16 + 13, Color.BLACK);
		assertTrue(player.goRight(10) != null);
		assertEquals(28, player.posX);
		player.reset();
		border.setPixel(18 + 24 + 10 - 2, 30, Color.BLACK);
		player.goDown(0);
		assertNull(player.goRight(10));
		assertEquals(18, player.posX);
		assertTrue(faces(R.drawable.c_right));
	}

	@Test
	public void theImageEdgeBlocksPastTheAllowance() {
		// From x 18 a step of 59 puts the right edge at 101 and is taken; 60 reaches 102 and is
		// refused, as is a step down to a bottom edge of 102.
		assertTrue(player.goRight(59) != null);
		player.reset();
		assertNull(player.goRight(60));
		assertNull(player.goDown(62));
		assertTrue(faces(R.drawable.c_down));
		assertTrue(player.goUp(16) != null);
		assertEquals(0, player.posY);
		assertNull(player.goUp(15));
		// Left may go 2 pixels past the image, to -2, but no further; with no border image every
		// move is refused.
		assertTrue(player.goLeft(20) != null);
		assertNull(player.goLeft(1));
		assertTrue(faces(R.drawable.c_left));
		player.setBorderImage(null);
		assertNull(player.goRight(1));
	}
}
