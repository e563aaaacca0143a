/*
 * Runs a timed maze level around MazeView. onCreate wires the play, pause and settings buttons,
 * picks the starting level from the intent extra and shortly afterwards calls play(false).
 * play(false) resets the clock and shows a one-second level intro, then play(true) starts a Timer
 * whose ticks go through the handler; each tick advances mUsedTime, redraws the countdown and
 * progress bar, and raises the timeout dialog once the level's mTimeout is reached. pause()
 * cancels that Timer and sets mCannotMove, which showFinishDialog checks before acting. Level
 * results, speed and audio settings live in the "preferences" SharedPreferences, and the level
 * configurations sit in a static array shared by every instance.
 */
package com.eltavan.maze;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.youmi.android.appoffers.YoumiOffersManager;

public class MazeActivity extends Activity {
	private static final String TAG = MazeActivity.class.getSimpleName();

	/**
	 * Milliseconds between clock ticks. It is both the Timer period and the amount added to
	 * mUsedTime per tick, so the shown time counts ticks rather than wall time.
	 */
	private int mTimerInterval = 80;
	private MazeView mMazeView;
	private TextView mTimeLabel;
	private TextView mLevelLabel;
	private ImageView mProgressFgView;
	/**
	 * Milliseconds used in the current level. play(false) resets it, and it feeds the countdown,
	 * saved best times and the share text.
	 */
	private int mUsedTime = 0;
	private Timer mTimer;
	/**
	 * Built on first use and kept across activity instances because it is static; indexed by level
	 * number.
	 */
	public static GameConfiguration[] mGameConfigurations = null;

	public SharedPreferences preferences;
	public SharedPreferences.Editor editor;
	/**
	 * True while the clock is stopped: play(true) clears it and pause() sets it, so
	 * showFinishDialog ignores a finish that arrives after the clock has been stopped.
	 */
	public boolean mCannotMove = true;
	/**
	 * Marks a user pause. The play button then resumes with play(true); otherwise it restarts the
	 * level with play(false).
	 */
	private boolean mGamePause;
	private Intent musicIntent = new Intent("com.eltavan.maze.MUSIC").setPackage("com.eltavan.maze");
	private int initLevel = 0;

	/**
	 * The Timer ticks on a background thread, so they reach the views as messages with what == 1
	 * handled here on the main thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mUsedTime += mTimerInterval;

				// Can go below zero on the last tick because mUsedTime grows in whole steps of
				// mTimerInterval.
				int remainTime = mMazeView.mGameConfiguration.mTimeout
						- mUsedTime;
				mTimeLabel.setText(timeDisplayText(remainTime));

				ViewGroup.LayoutParams parms = mProgressFgView.getLayoutParams();
				// Bar width grows from 0 to 96 dp as used time nears the timeout. For example,
				// with a 30000 ms timeout and 15000 ms used, it is 48 dp converted to pixels.
				int w = Math.round(Utility.dp2px(MazeActivity.this, 96.0f)
						* mUsedTime * 1.0f
						/ mMazeView.mGameConfiguration.mTimeout);
				parms.width = w;
				mProgressFgView.setLayoutParams(parms);
				// Ticks keep coming until pause() cancels the Timer; showFinishDialog calls
				// pause(true), and its mCannotMove check ignores ticks already queued.
				if (mUsedTime >= mMazeView.mGameConfiguration.mTimeout) {
					showTimeOutDialog();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		mMazeView = findViewById(R.id.mazeView);
		mTimeLabel = findViewById(R.id.time_label);
		mLevelLabel = findViewById(R.id.level_label);
		mProgressFgView = findViewById(R.id.progress_fg);
		mGamePause = false;

		preferences = getSharedPreferences("preferences", MODE_PRIVATE);
		editor = preferences.edit();
		findViewById(R.id.play)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Resumes a user pause without resetting the clock; otherwise the current
						// level starts over with its intro.
						if (!mGamePause) {
							play(false);
						} else {
							play(true);
						}
					}
				});
		findViewById(R.id.pause)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pause(false);
					}
				});

		// One settings dialog is built here and reused; the setting button reloads its controls
		// from preferences before each show.
		final Dialog dialog = new Dialog(this, R.style.dialog) {
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dismiss();
					return true;
				}
				return super.onKeyDown(keyCode, event);
			}
		};
		dialog.setContentView(R.layout.setting);
		final SeekBar speedBar = dialog.findViewById(R.id.speed_bar);

		dialog.findViewById(R.id.setting_confirm)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ToggleButton audio_button = dialog.findViewById(R.id.audio_button);
						// Saved before the view is updated so the next opening of the dialog shows
						// the chosen values.
						editor.putInt("speed", speedBar.getProgress());
						editor.putBoolean("audio", audio_button.isChecked());
						editor.commit();
						mMazeView.changeSpeedStep(speedBar.getProgress());
						dialog.dismiss();
						// Both settings buttons resume with play(true), keeping the used time from
						// before the dialog opened.
						play(true);
					}
				});
		dialog.findViewById(R.id.setting_cancel)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						play(true);
					}
				});
		findViewById(R.id.setting)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pause(false);
						// Defaults are speed 50 out of 100 and audio on.
						int speedPercent = preferences.getInt("speed", 50);
						speedBar.setMax(100);
						speedBar.setProgress(speedPercent);
						ToggleButton audio_button = dialog.findViewById(R.id.audio_button);
						if (preferences.getBoolean("audio", true)) {
							audio_button.setChecked(true);
						} else {
							audio_button.setChecked(false);
						}
						dialog.show();
					}
				});
		// A level at or beyond the number of configurations falls back to level 0 in
		// initGameConfig.
		initLevel = getIntent().getIntExtra("level", 0);
		initGameConfig();
		// The first start is posted 50 ms later, so the intro dialog opens after onCreate has
		// returned.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				play(false);
			}
		}, 50);
	}

	private void initGameConfig() {
		if (mGameConfigurations == null) {
			mGameConfigurations = new GameConfiguration[10];
			for (int i = 0; i < mGameConfigurations.length; i++) {
				mGameConfigurations[i] = new GameConfiguration(this, i);
			}
		}
		// For example, level 12 with ten configurations selects level 0.
		if (initLevel < mGameConfigurations.length) {
			mMazeView.mGameConfiguration = mGameConfigurations[initLevel];
		} else {
			mMazeView.mGameConfiguration = mGameConfigurations[0];
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The view's simulation follows the activity's visible lifecycle: it stops here and
		// restarts in onResume.
		mMazeView.stopSimulation();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		// Leaving the screen counts as a user pause, so on return the play button resumes with the
		// clock kept.
		pause(false);
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMazeView.startSimulation();
	}

	/**
	 * With showMenu false the stop is recorded as a user pause. With true, used for result
	 * dialogs, mGamePause is left as it was.
	 */
	public void pause(boolean showMenu) {
		if (mTimer != null)
			mTimer.cancel();
		mMazeView.stopTimer();
		if (!showMenu)
			mGamePause = true;
		mCannotMove = true;
		findViewById(R.id.play).setVisibility(View.VISIBLE);
		findViewById(R.id.pause).setVisibility(View.GONE);

		// Stops the music service that play(true) starts under the same audio setting.
		if (preferences.getBoolean("audio", true))
			stopService(musicIntent);
	}

	/**
	 * Splits milliseconds into seconds and hundredths; for example, 12345 gives "12.34".
	 */
	private String timeDisplayText(int millis) {
		int second = millis / 1000;
		int hundredths = (millis % 1000) / 10;
		return String.format("%02d.%02d", second, hundredths);
	}

	/**
	 * With needStartLevel false the level restarts from zero used time behind the intro dialog.
	 * With true only the clock is started, keeping mUsedTime.
	 */
	public void play(boolean needStartLevel) {
		if (!needStartLevel) {
			mUsedTime = 0;
			mLevelLabel.setText((mMazeView.mGameConfiguration.mLevel + 1) + "");

            Map<String, String> params = new HashMap<String, String>();
            params.put("level", (mMazeView.mGameConfiguration.mLevel + 1) + "");
            FlurryAgent.logEvent("play", params);
			final Dialog dialog = showStartLevelDialog();
			// The level intro stays up for one second and then the clock starts. The dismiss is
			// guarded because the dialog's Back handler may already have dismissed it and finished
			// the activity; a finishing activity does not start the level.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						dialog.dismiss();
					} catch (Exception e) {}
					if (!isFinishing())
						play(true);
				}
			}, 1000);
		} else {
			// Each call makes a new daemon Timer that fires at once and then every mTimerInterval
			// ms; pause() cancels it.
			mTimer = new Timer(true);
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}, 0, mTimerInterval);
			mMazeView.startTimer();
			mCannotMove = false;
			findViewById(R.id.play).setVisibility(View.GONE);
			findViewById(R.id.pause).setVisibility(View.VISIBLE);
			if (preferences.getBoolean("audio", true))
				startService(musicIntent);
			mGamePause = false;
		}
	}

	/**
	 * Returns the shown dialog so play(false) can dismiss it after one second. Back both dismisses
	 * it and finishes the activity.
	 */
	public Dialog showStartLevelDialog() {
		final Dialog dialog = new Dialog(this, R.style.dialog) {
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dismiss();
					finish();
					return true;
				}
				return super.onKeyDown(keyCode, event);
			}
		};
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.startlevel);
		// The current_level string has one placeholder, filled with the one-based level number.
		String startLevelText = String.format(
				getResources().getString(R.string.current_level), (mMazeView.mGameConfiguration.mLevel + 1) + "");
		((TextView) dialog.findViewById(R.id.startlevel)).setText(startLevelText);
		
		
		dialog.show();
		return dialog;
	}

	/**
	 * Its start button dismisses the dialog and begins the current level with play(false); Back
	 * closes the activity.
	 */
	public void showStartGameDialog() {
		final Dialog dialog = new Dialog(this, R.style.dialog) {
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dismiss();
					finish();
					return true;
				}
				return super.onKeyDown(keyCode, event);
			}
		};
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.startgame);
		dialog.findViewById(R.id.start)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						play(false);
					}
				});
		dialog.show();
	}

	/**
	 * Records progress for the level just passed. For example, with reach_level 2, passing index 3
	 * stores 4, while passing index 0 leaves 2.
	 */
	public void savePassLevelResult() {
		editor = preferences.edit();
		int reachLevel = preferences.getInt("reach_level", 0);
		int curLevel = mMazeView.mGameConfiguration.mLevel;
		if (curLevel >= reachLevel) {
			editor.putInt("reach_level", curLevel + 1);
		}
		// A stored 0 means no time yet, so the first pass always saves; later passes save only a
		// strictly lower mUsedTime.
		int oldUsedTime = preferences.getInt("level" + curLevel + "_time", 0);
		if (oldUsedTime == 0 || mUsedTime < oldUsedTime) {
			editor.putInt("level" + curLevel + "_time", mUsedTime);
		}
		editor.commit();
	}

	/**
	 * After the last configuration, play wraps to index 0.
	 */
	public void playNextLevel() {
		int nextLevel = mMazeView.mGameConfiguration.mLevel + 1;
		if (nextLevel >= mGameConfigurations.length)
			nextLevel = 0;
		mMazeView.mGameConfiguration = mGameConfigurations[nextLevel];
		// The maze is rebuilt for the new configuration and redrawn before the intro and clock
		// start.
		mMazeView.initializeMaze();
		mMazeView.invalidate();
		play(false);
	}

	public void showNextLevelDialog() {
		// The clock is stopped first so mUsedTime is final before it is saved and shown.
		pause(true);
		savePassLevelResult();
		final Dialog dialog = new Dialog(this, R.style.dialog) {
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dismiss();
					finish();
					return true;
				}
				return super.onKeyDown(keyCode, event);
			}
		};
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.nextlevel);
		((TextView) dialog.findViewById(R.id.dialog_time))
				.setText(timeDisplayText(mUsedTime));
		dialog.findViewById(R.id.next_level)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						playNextLevel();
					}
				});
		// The roll is made once per dialog, so the button's label and its click action always
		// agree.
		final int type = (Math.random() < 0.8 ? 1 : 0); // 0:广告, 1:评分提示
		if (type == 1)
			((Button) dialog.findViewById(R.id.more_app)).setText(R.string.rate);
		dialog.findViewById(R.id.more_app)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Exceptions from either branch are printed rather than thrown, for
							// example when no app can handle the store intent.
							if (type == 0) {
                                YoumiOffersManager.showOffers(MazeActivity.this, 1);
							} else {
								Intent i = new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("market://details?id=com.eltavan.maze"));
								startActivity(i);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		dialog.findViewById(R.id.share_app)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						shareIntent.putExtra(
								Intent.EXTRA_SUBJECT,
								MazeActivity.this.getResources().getText(
										R.string.app_name));
						// share_level_text is formatted with the one-based level and the finished
						// time.
						int level = mMazeView.mGameConfiguration.mLevel + 1;
						String useTime = timeDisplayText(mUsedTime);
						String shareText = MazeActivity.this.getResources()
								.getString(R.string.share_level_text, level,
										useTime);
						shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
						shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						MazeActivity.this.startActivity(Intent.createChooser(
								shareIntent, MazeActivity.this.getResources()
										.getText(R.string.share_button)));
					}
				});
		dialog.show();

        // 统计通关率
        Map<String, String> params = new HashMap<String, String>();
        params.put("level", (mMazeView.mGameConfiguration.mLevel + 1) + "");
        FlurryAgent.logEvent("pass", params);
	}

	/**
	 * Shows the timeout layout and logs a "timeout" event with the one-based level.
	 */
	public void showTimeOutDialog() {
		showFinishDialog(true);

        Map<String, String> params = new HashMap<String, String>();
        params.put("level", (mMazeView.mGameConfiguration.mLevel + 1) + "");
        FlurryAgent.logEvent("timeout", params);
	}

	public void showGameOverDialog() {
		showFinishDialog(false);

        Map<String, String> params = new HashMap<String, String>();
        params.put("level", (mMazeView.mGameConfiguration.mLevel + 1) + "");
        FlurryAgent.logEvent("gameover", params);
	}

	/**
	 * Returns with no dialog while the clock is already stopped. Replay rebuilds the same level's
	 * maze and restarts it with play(false).
	 */
	public void showFinishDialog(boolean isTimeOut) {
		if (mCannotMove)
			return;
		pause(true);
		final Dialog dialog = new Dialog(this, R.style.dialog) {
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dismiss();
					finish();
					return true;
				}
				return super.onKeyDown(keyCode, event);
			}
		};
		dialog.setCanceledOnTouchOutside(false);
		if (isTimeOut) {
			dialog.setContentView(R.layout.timeout);
		} else {
			dialog.setContentView(R.layout.gameover);
		}
		dialog.findViewById(R.id.replay)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMazeView.initializeMaze();
						mMazeView.invalidate();
						dialog.dismiss();
						play(false);
					}
				});
		dialog.findViewById(R.id.more_app)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// About 30% of taps open a store page and the rest open the offers
							// wall.
							if (Math.random() < 0.3) {
								Intent i = new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("market://details?id=com.eltavan.pets"));
								startActivity(i);
							} else {
                                YoumiOffersManager.showOffers(MazeActivity.this, 1);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		// A failing show() is swallowed, for example when the activity window is already gone.
		try {
			dialog.show();
		} catch (Exception e) {}
	}

	/**
	 * Pauses as a user pause first, so cancelling the exit prompt leaves the play button ready to
	 * resume.
	 */
	@Override
	public void onBackPressed() {
		pause(false);
		Resources resource = getResources();
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setMessage(resource.getString(R.string.exit_confirm))
				.setPositiveButton(resource.getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						})
				.setNegativeButton(resource.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		dialog.show();
	}

	// 方向键交给迷宫视图处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (mMazeView != null
				&& keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
						|| keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			// The view's return value reports whether the arrow key was consumed.
			return mMazeView.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
