/*
 * Plays MazeActivity under Robolectric much as a user would and checks the game's rules. open()
 * starts a level with the same level extra LevelSelector sends, draws the window once so MazeView
 * lays out, and pulls the private player out by reflection; start() then lets the looper run the
 * intro. Tests move the player with key presses and accelerometer events, click views in the
 * activity and its dialogs, and drive the clock (activity.handler) and the stones (maze.handler)
 * by calling handleMessage directly. The static level cache is cleared before each test and the
 * activity torn down after it, while the preferences file holds the saved progress the tests
 * inspect.
 */
package com.eltavan.maze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

/**
 * The maze screen's jobs, run as a player would: keys, tilt, clicks on the dialogs, and the
 * clock's and stones' ticks sent to their handlers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land-hdpi")
public class MazeActivityTest {
	private Application app;
	private SharedPreferences preferences;
	private Sensor accelerometer;
	private ActivityController<MazeActivity> controller;
	private MazeActivity activity;
	private MazeView maze;
	/**
	 * Taken from MazeView's private field after the first draw; it is the object that keys and
	 * tilt move.
	 */
	private Charactor player;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		preferences = app.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// Registers an accelerometer with the shadow SensorManager so the maze has a sensor to
		// listen to; tilt() sends its events to the same manager.
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
		// mGameConfigurations is static, so without this the levels and bitmaps loaded by an
		// earlier test would carry over.
		MazeActivity.mGameConfigurations = null;
	}

	@After
	public void tearDown() {
		// Skipped when a test has already destroyed the activity and set controller to null.
		if (controller != null)
			controller.pause().stop().destroy();
	}

	/** Opens the level with the intent LevelSelector sends, draws it once and runs the intro. */
	private void start(int level) throws Exception {
		open(level);
		// 50 ms lets the intro dialog appear; the further 1000 ms lets it close and the level
		// begin.
		idle(50);
		idle(1000);
	}

	/** Opens the level and draws it once, which lays the maze out. */
	private void open(int level) throws Exception {
		controller = Robolectric.buildActivity(MazeActivity.class,
				new Intent(app, MazeActivity.class).putExtra("level", level)).setup();
		activity = controller.get();
		maze = activity.findViewById(R.id.mazeView);
		View screen = activity.getWindow().getDecorView();
		// Drawing into a throwaway bitmap of the window's size gives MazeView its size and loads
		// the maze before any move.
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		Field field = MazeView.class.getDeclaredField("player");
		field.setAccessible(true);
		player = (Charactor) field.get(maze);
	}

	private void idle(int millis) {
		// Advances the paused main looper's clock and runs every message due within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private void press(int keyCode, int times) {
		for (int i = 0; i < times; i++)
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	private void tilt(float x, float y) {
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { x, y, 9.8f }).build());
	}

	/**
	 * Both handlers are fed this message directly, so a tick runs at once without any looper time
	 * passing.
	 */
	private static Message tick() {
		Message message = new Message();
		message.what = 1;
		return message;
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	private static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
	}

	/**
	 * Collects every TextView's text under the view in tree order, each followed by |, so a test
	 * can check a dialog's wording without knowing its ids; other leaf views add nothing.
	 */
	private static String texts(View view) {
		if (view instanceof TextView)
			return ((TextView) view).getText() + "|";
		StringBuilder texts = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			texts.append(texts(((ViewGroup) view).getChildAt(i)));
		return texts.toString();
	}

	private static String texts(Dialog dialog) {
		return texts(dialog.getWindow().getDecorView());
	}

	private String label(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private boolean faces(int drawable) {
		return BitmapFactory.decodeResource(app.getResources(), drawable).sameAs(player.getBitmap());
	}

	/** From the start down under the wall, right, and up the right-hand side. */
	private void walkToRightSide() {
		press(KeyEvent.KEYCODE_DPAD_DOWN, 13);
		press(KeyEvent.KEYCODE_DPAD_RIGHT, 25);
	}

	@Test
	public void levelStartShowsItsNumberThenRunsTheClock() throws Exception {
		open(2);
		idle(50);
		Dialog intro = dialog();
		assertTrue(intro.isShowing());
		assertEquals("Level 3", ((TextView) intro.findViewById(R.id.startlevel)).getText().toString());
		// The intro and the level label are one-based: index 2 reads Level 3 and 3.
		assertEquals("3", label(R.id.level_label));
		idle(1000);
		assertFalse(intro.isShowing());
		// By the time the level runs, stone frame bitmaps are loaded for all ten levels, not just
		// the one being played.
		for (int i = 0; i < 10; i++)
			assertNotNull(MazeActivity.mGameConfigurations[i].mStones[0].frameBitmaps);
		// The first tick sets a baseline; the next one lowers the time shown by 0.08 seconds.
		activity.handler.handleMessage(tick());
		String before = label(R.id.time_label);
		activity.handler.handleMessage(tick());
		assertEquals(Float.parseFloat(before) - 0.08f, Float.parseFloat(label(R.id.time_label)), 0.001f);
		assertTrue(activity.findViewById(R.id.progress_fg).getLayoutParams().width > 0);
	}

	@Test
	public void levelPastTheLastFallsBackToTheFirst() throws Exception {
		// Index 12 is past the last level, 9, so level 1 is played instead.
		start(12);
		assertEquals("1", label(R.id.level_label));
	}

	@Test
	public void keysMoveThePlayerUntilTheWallOrTheEdge() throws Exception {
		start(0);
		// One key moves 16 pixels at the default speed: y goes from 16 to 32, three ups stop at 0,
		// twenty rights stop at 194, and twenty lefts come back twelve steps to 2, since a further
		// step to -14 is refused.
		press(KeyEvent.KEYCODE_DPAD_DOWN, 1);
		assertEquals(32, player.posY);
		assertTrue(faces(R.drawable.c_down));
		press(KeyEvent.KEYCODE_DPAD_UP, 3);
		assertEquals(0, player.posY);
		assertTrue(faces(R.drawable.c_up));
		press(KeyEvent.KEYCODE_DPAD_RIGHT, 20);
		assertEquals(194, player.posX);
		press(KeyEvent.KEYCODE_DPAD_LEFT, 20);
		assertEquals(2, player.posX);
		assertTrue(faces(R.drawable.c_left));
	}

	@Test
	public void tiltMovesThePlayerByTheDisplayRotation() throws Exception {
		start(0);
		// Expected moves for a tilt of x 5 under each rotation: left at 0, down at 90, right at
		// 180, up at 270, each by 8 pixels.
		int[][] moves = { { -8, 0 }, { 0, 8 }, { 8, 0 }, { 0, -8 } };
		int[] rotations = { Surface.ROTATION_0, Surface.ROTATION_90, Surface.ROTATION_180, Surface.ROTATION_270 };
		// First moves the player from (18, 16) to (82, 80), away from the start corner.
		press(KeyEvent.KEYCODE_DPAD_DOWN, 4);
		press(KeyEvent.KEYCODE_DPAD_RIGHT, 4);
		for (int i = 0; i < 4; i++) {
			shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(rotations[i]);
			int x = player.posX, y = player.posY;
			tilt(5f, 0f);
			assertEquals(x + moves[i][0], player.posX);
			assertEquals(y + moves[i][1], player.posY);
		}
		int x = player.posX, y = player.posY;
		// A tilt this small moves nothing.
		tilt(1f, -1f);
		assertEquals(x, player.posX);
		assertEquals(y, player.posY);
	}

	@Test
	public void touchingAStoneEndsTheGameAndReplayRestartsTheLevel() throws Exception {
		start(2);
		Stone stone = maze.mGameConfiguration.mStones[0];
		// Stone ticks run until a stone reaches the player or 60 ticks pass; mCannotMove turns
		// true when the game ends.
		for (int i = 0; i < 60 && !activity.mCannotMove; i++)
			maze.handler.handleMessage(tick());
		Dialog over = dialog();
		assertTrue(texts(over).contains("Game over"));
		// Replay closes the dialog, puts the stone back at left 200 and the player at x 18, and
		// shows the level 3 intro again.
		click(over, R.id.replay);
		assertFalse(over.isShowing());
		assertEquals(200, stone.left);
		assertEquals(18, player.posX);
		assertTrue(texts(dialog()).contains("Level 3"));
	}

	@Test
	public void reachingTheTreasureSavesTheLevelAndOffersTheNext() throws Exception {
		start(0);
		walkToRightSide();
		// After the walk, ten ups leave the player short of the treasure and the eleventh reaches
		// it.
		press(KeyEvent.KEYCODE_DPAD_UP, 10);
		assertFalse(activity.mCannotMove);
		press(KeyEvent.KEYCODE_DPAD_UP, 1);
		Dialog pass = dialog();
		assertTrue(texts(pass).contains("Treasure found!"));
		// The pass stores reach_level as the next index and the time used, in milliseconds, under
		// level0_time.
		assertEquals(1, preferences.getInt("reach_level", 0));
		int used = preferences.getInt("level0_time", 0);
		// The dialog shows seconds and hundredths: 12345 ms would read 12.34.
		String time = String.format("%02d.%02d", used / 1000, used % 1000 / 10);
		assertEquals(time, ((TextView) pass.findViewById(R.id.dialog_time)).getText().toString());

		click(pass, R.id.share_app);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		// The shared text uses the one-based level and the same formatted time.
		assertEquals(app.getString(R.string.share_level_text, 1, time), share.getStringExtra(Intent.EXTRA_TEXT));

		click(pass, R.id.next_level);
		assertEquals("2", label(R.id.level_label));
		// The next level reuses the cached configuration for index 1 rather than loading a new
		// one.
		assertSame(MazeActivity.mGameConfigurations[1], maze.mGameConfiguration);
		// The next level's treasure is where its own data puts it.
		idle(1000);
		walkToRightSide();
		press(KeyEvent.KEYCODE_DPAD_UP, 4);
		assertFalse(activity.mCannotMove);
		press(KeyEvent.KEYCODE_DPAD_UP, 1);
		assertTrue(texts(dialog()).contains("Treasure found!"));
		assertEquals(2, preferences.getInt("reach_level", 0));
	}

	@Test
	public void rateOrOffersLeaveTheGameByTheirOwnWay() throws Exception {
		start(0);
		boolean market = false, offers = false;
		// The more_app button reads Rate on some showings and not on others, so the pass dialog is
		// shown up to 40 times until both ways have run.
		for (int i = 0; i < 40 && !(market && offers); i++) {
			activity.showNextLevelDialog();
			Dialog pass = dialog();
			boolean rate = ((TextView) pass.findViewById(R.id.more_app)).getText().toString().equals("Rate");
			// Clearing the log first makes get(0) the entry from this click.
			ShadowLog.clear();
			click(pass, R.id.more_app);
			Intent store = shadowOf(activity).getNextStartedActivity();
			if (rate) {
				// Rate opens the store page for the game's package; the other label starts no
				// activity and only logs a showOffers call.
				assertEquals("market://details?id=com.eltavan.maze", store.getDataString());
				market = true;
			} else {
				assertEquals(null, store);
				assertTrue(ShadowLog.getLogsForTag("YoumiOffersManager").get(0).msg.contains("showOffers"));
				offers = true;
			}
			pass.dismiss();
		}
		assertTrue(market && offers);
	}

	@Test
	public void clockRunningOutShowsTheTimeOutDialogOnce() throws Exception {
		start(0);
		int dialogs = ShadowDialog.getShownDialogs().size();
		// Ticks until one more dialog has been shown, up to 1000 ticks.
		for (int i = 0; i < 1000 && ShadowDialog.getShownDialogs().size() == dialogs; i++)
			activity.handler.handleMessage(tick());
		// At zero the time stays at 00.00 and the progress bar is at its full 96 dp.
		assertEquals("00.00", label(R.id.time_label));
		assertEquals(Utility.dp2px(activity, 96), activity.findViewById(R.id.progress_fg).getLayoutParams().width);
		Dialog timeout = dialog();
		assertTrue(texts(timeout).contains("Time out"));
		assertNotNull(timeout.findViewById(R.id.more_app));
		// A further tick and a game-over call after the time-out add no second dialog.
		activity.handler.handleMessage(tick());
		activity.showGameOverDialog();
		assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
		click(timeout, R.id.replay);
		// Replay from the time-out dialog restarts level 1 with its intro.
		assertTrue(texts(dialog()).contains("Level 1"));
	}

	@Test
	public void pauseStopsClockStonesAndMusicAndPlayResumes() throws Exception {
		start(0);
		// Cleared so that the started service found after play comes from that click.
		shadowOf(app).clearStartedServices();
		click(R.id.pause);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.pause).getVisibility());
		assertEquals("com.eltavan.maze.MUSIC", shadowOf(app).getNextStoppedService().getAction());
		// The clock and stones are checked over real time: each sleep is followed by idle(0),
		// which runs what was queued meanwhile; the first 100 ms passes before the baseline is
		// read.
		Thread.sleep(100);
		idle(0);
		String time = label(R.id.time_label);
		int top = maze.mGameConfiguration.mStones[0].top;
		Thread.sleep(300);
		idle(0);
		assertEquals(time, label(R.id.time_label));
		assertEquals(top, maze.mGameConfiguration.mStones[0].top);
		press(KeyEvent.KEYCODE_DPAD_DOWN, 1);
		// While paused a key press does not move the player, who stays at y 16.
		assertEquals(16, player.posY);

		click(R.id.play);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
		assertEquals("com.eltavan.maze.MUSIC", shadowOf(app).getNextStartedService().getAction());
		Thread.sleep(300);
		idle(0);
		// After play both the time and the stone position change again.
		assertNotEquals(time, label(R.id.time_label));
		assertNotEquals(top, maze.mGameConfiguration.mStones[0].top);

		activity.showGameOverDialog();
		dialog().dismiss();
		// Play after a dismissed game-over dialog restarts level 1 rather than resuming.
		click(R.id.play);
		assertTrue(texts(dialog()).contains("Level 1"));
	}

	@Test
	public void settingsSaveSpeedAndAudioOnConfirmOnly() throws Exception {
		start(0);
		click(R.id.setting);
		Dialog settings = dialog();
		SeekBar speed = settings.findViewById(R.id.speed_bar);
		ToggleButton audio = settings.findViewById(R.id.audio_button);
		// The dialog opens with speed 50 and audio on when nothing has been saved.
		assertEquals(50, speed.getProgress());
		assertTrue(audio.isChecked());
		speed.setProgress(100);
		audio.setChecked(false);
		click(settings, R.id.setting_cancel);
		// Cancel saves nothing and resumes the game.
		assertFalse(preferences.contains("speed"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());

		click(R.id.setting);
		speed.setProgress(100);
		audio.setChecked(false);
		// Back closes the dialog without saving but leaves the game paused, with play shown.
		settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(settings.isShowing());
		assertFalse(preferences.contains("speed"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());

		click(R.id.setting);
		// The same dialog is shown again, reset to the saved values, so the earlier change is
		// gone.
		assertEquals(50, speed.getProgress());
		speed.setProgress(100);
		audio.setChecked(false);
		click(settings, R.id.setting_confirm);
		// Only confirm writes speed and audio, and it resumes the game.
		assertEquals(100, preferences.getInt("speed", 0));
		assertFalse(preferences.getBoolean("audio", true));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
		press(KeyEvent.KEYCODE_DPAD_DOWN, 1);
		// At speed 100 a step is 30 pixels: y goes from 16 to 46, against 16 per key at speed 50.
		assertEquals(46, player.posY);
	}

	@Test
	public void backAsksBeforeLeaving() throws Exception {
		start(0);
		// Back is sent down and up; the confirm dialog shows and the game stops taking moves.
		press(KeyEvent.KEYCODE_BACK, 1);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		assertTrue(activity.mCannotMove);
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		// The negative button keeps the activity open but paused; the positive one after
		// onBackPressed finishes it.
		assertFalse(activity.isFinishing());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
		activity.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backOnTheIntroLeavesBeforeTheLevelStarts() throws Exception {
		open(0);
		idle(50);
		// Back on the intro dialog finishes the activity before the level starts.
		dialog().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
		controller = null;
		shadowOf(app).clearStartedServices();
		// After the activity is destroyed, the intro's delay runs out without starting the music
		// or letting the player move.
		idle(1000);
		assertNull(shadowOf(app).getNextStartedService());
		assertTrue(activity.mCannotMove);
	}

	@Test
	public void musicServicePlaysWhileTheLevelRuns() throws Exception {
		// Gives the shadow MediaPlayer a one-second track for the raw resource URI so it can
		// prepare it, and records the player that MediaPlayer.create returns.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.eltavan.maze/" + R.raw.ct4_3),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		MediaPlayer[] created = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((player, shadow) -> created[0] = player);
		start(0);
		Intent music = shadowOf(app).getNextStartedService();
		// The service intent carries only an action; the manifest resolves it to MusicService.
		assertEquals(MusicService.class.getName(),
				app.getPackageManager().resolveService(music, 0).serviceInfo.name);
		ServiceController<MusicService> service = Robolectric.buildService(MusicService.class, music).create()
				.startCommand(0, 1);
		assertTrue(created[0].isPlaying());
		assertTrue(created[0].isLooping());
		click(R.id.pause);
		// Pause stops a service with an intent equal to the one that started it.
		assertTrue(music.filterEquals(shadowOf(app).getNextStoppedService()));
		service.destroy();
		// Destroying the service stops and releases the player, leaving it in the END state.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(created[0]).getState());
	}

	@Test
	public void startGameDialogStartsTheLevel() throws Exception {
		start(0);
		activity.showStartGameDialog();
		Dialog welcome = dialog();
		// Start on the welcome dialog closes it and runs the level 1 intro.
		click(welcome, R.id.start);
		assertFalse(welcome.isShowing());
		assertTrue(texts(dialog()).contains("Level 1"));
	}

	@Test
	public void lifecycleFollowsTheSensorAndTheGameAndAnalyticsAreLogged() throws Exception {
		start(0);
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The maze view listens to the sensor only between resume and pause.
		assertTrue(shadowOf(sensors).hasListener(maze));
		controller.pause();
		assertFalse(shadowOf(sensors).hasListener(maze));
		controller.stop();
		// Stopping freezes the game and shows play.
		assertTrue(activity.mCannotMove);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
		controller.restart().resume();
		assertTrue(shadowOf(sensors).hasListener(maze));
		StringBuilder flurry = new StringBuilder();
		// Analytics calls are checked through what the FlurryAgent tag logs: a session start and
		// end, and a play event with the one-based level.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent"))
			flurry.append(item.msg).append('\n');
		assertTrue(flurry.toString().contains("onStartSession MazeActivity"));
		assertTrue(flurry.toString().contains("logEvent play {level=1}"));
		assertTrue(flurry.toString().contains("onEndSession MazeActivity"));
	}

	@Test
	public void passingSavesReachLevelAndTheBestTimeOnly() throws Exception {
		start(3);
		// One tick so that the time used is above zero.
		activity.handler.handleMessage(tick());
		preferences.edit().putInt("reach_level", 7).putInt("level3_time", 1).commit();
		// A higher reach_level and a better time already stored are both kept.
		activity.savePassLevelResult();
		assertEquals(7, preferences.getInt("reach_level", 0));
		assertEquals(1, preferences.getInt("level3_time", 0));
		preferences.edit().putInt("reach_level", 3).putInt("level3_time", 0).commit();
		// From reach 3 the pass at index 3 stores 4, and a stored time of 0 is replaced by the
		// time used.
		activity.savePassLevelResult();
		assertEquals(4, preferences.getInt("reach_level", 0));
		int used = preferences.getInt("level3_time", 0);
		assertTrue(used > 0);
		preferences.edit().putInt("level3_time", used + 1).commit();
		activity.savePassLevelResult();
		// A stored time 1 ms worse than this one is replaced.
		assertEquals(used, preferences.getInt("level3_time", 0));
	}

	@Test
	public void nextLevelWrapsAfterTheLast() throws Exception {
		start(9);
		// Next from the last index wraps to index 0 and its cached configuration.
		activity.playNextLevel();
		assertSame(MazeActivity.mGameConfigurations[0], maze.mGameConfiguration);
		assertEquals("1", label(R.id.level_label));
	}

	@Test
	public void treasureCountsFromItsCentreAndStonesFromTheirShrunkBoxes() throws Exception {
		start(0);
		press(KeyEvent.KEYCODE_DPAD_DOWN, 5);
		press(KeyEvent.KEYCODE_DPAD_RIGHT, 5);
		// The player is at (98, 96) and moves right by 16 to 114.
		maze.mTreasureRect = new Rect(123, 96, 155, 128);
		// After the step the player spans x 114 to 138; this rect's centre is at 139, so the
		// treasure is not reached.
		press(KeyEvent.KEYCODE_DPAD_RIGHT, 1);
		assertFalse(activity.mCannotMove);
		press(KeyEvent.KEYCODE_DPAD_LEFT, 1);
		maze.mTreasureRect = new Rect(122, 96, 154, 128);
		// This rect's centre is at 138, the player's right edge, which counts as reached.
		press(KeyEvent.KEYCODE_DPAD_RIGHT, 1);
		assertTrue(activity.mCannotMove);
	}

	@Test
	public void stonesHitOnlyWithinTheirShrunkBoxesAndThePlayersLowerHalf() throws Exception {
		start(0);
		// An empty treasure rect keeps the treasure from ending the game.
		maze.mTreasureRect = new Rect(0, 0, 0, 0);
		Stone stone = maze.mGameConfiguration.mStones[0];
		int x = player.posX, y = player.posY;
		// Offsets from the player: 20 to either side or below, or 8 above, miss; 19 to either side
		// or below, or 7 above, hit.
		int[][] misses = { { x - 20, y }, { x + 20, y }, { x, y - 8 }, { x, y + 20 } };
		int[][] hits = { { x - 19, y }, { x + 19, y }, { x, y - 7 }, { x, y + 19 } };
		for (int i = 0; i < 4; i++) {
			// WAIT with a long waitLeftTime keeps the stone where it is placed while playStone
			// checks for a hit.
			stone.status = Stone.StoneStatus.WAIT;
			stone.waitLeftTime = 10000;
			stone.left = misses[i][0];
			stone.top = misses[i][1];
			maze.playStone();
			assertFalse(activity.mCannotMove);
			stone.left = hits[i][0];
			stone.top = hits[i][1];
			maze.playStone();
			assertTrue(activity.mCannotMove);
			// Reset by hand so the next case starts with a running game.
			activity.mCannotMove = false;
		}
	}
}
