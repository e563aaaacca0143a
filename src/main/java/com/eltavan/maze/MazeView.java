/*
 * Draws a maze game and moves its player: the background and shape images scale to the view height
 * and sit centred horizontally, and the treasure, stones and player are drawn on top in image
 * coordinates. The player moves on D-pad keys and on accelerometer tilt. After each move the view
 * checks for the treasure first, then for a stone. Stones advance on a daemon Timer that posts
 * message 1 to a Handler, so playStone runs on the thread that created the view.
 * mGameConfiguration must be set before the first draw, and the Context must be a MazeActivity.
 */
package com.eltavan.maze;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class MazeView extends View implements SensorEventListener {
	private static final String TAG = MazeView.class.getSimpleName();

	private Bitmap mMazeImage = null;
	private Bitmap mMazeImageShape = null;
	private Bitmap mTreasureImage = null;

	/**
	 * Treasure bounds in unscaled image pixels, rebuilt by each initializeMaze call.
	 */
	public Rect mTreasureRect = null;
	public GameConfiguration mGameConfiguration;

	private boolean mIsInitialized = false;
	private Charactor player = null;

	private Context mContext;
	private Timer mTimer;
	public SensorManager mSensorManager;
	private Sensor mAccelerometer;
	/**
	 * Canvas transform set by initializeMaze; both scales are equal because the width is derived
	 * from the height.
	 */
	private float xScale = 0;
	private float yScale = 0;
	private int offsetX = 0;
	private int mPlayerStep;
	/**
	 * The sensor and key steps are kept apart, but both are currently set from mPlayerStep.
	 */
	private int mPlayerStepSensor;
	private int mPlayerStepKey;
	private Display mDisplay;
	
	public int speedPercent = 50;

	/**
	 * Tick length in milliseconds; Stone subtracts it from its wait and explosion countdowns on
	 * each tick.
	 */
	public static final int mStoneTimerPeriod = 80;
	public static final int mSensorSpeed = 4;
	public static final int mKeySpeed = 12;
	public static final int mMaxSpeed = 30;
	public static final int mMinSpeed = 1;

	public MazeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mSensorManager = (SensorManager) mContext
				.getSystemService(Context.SENSOR_SERVICE);
		mAccelerometer = mSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		player = new Charactor(mContext);
		SharedPreferences setting = mContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		speedPercent = setting.getInt("speed", 50);
		// Maps 0..100 percent onto mMinSpeed..mMaxSpeed: 50 gives round(1 + 29 * 0.5) =
		// round(15.5) = 16 before Utility.transform.
		mPlayerStep = Utility.transform(context, Math.round(mMinSpeed+(mMaxSpeed-mMinSpeed)*speedPercent*0.01));
		mPlayerStepSensor = mPlayerStep;
		mPlayerStepKey = mPlayerStep;
		// The cast requires an Activity context; the display rotation later remaps the
		// accelerometer axes.
		mDisplay = ((Activity) mContext).getWindowManager().getDefaultDisplay();
		
	}
	
	public void changeSpeedStep (int speedPercent ) {
		this.speedPercent = speedPercent;
		mPlayerStep = Utility.transform(mContext, Math.round(mMinSpeed+(mMaxSpeed-mMinSpeed)*this.speedPercent*0.01));
		mPlayerStepSensor = mPlayerStep;
		mPlayerStepKey = mPlayerStep;
	}

	/**
	 * Every player move from tilt depends on this registration; stopSimulation removes this
	 * listener.
	 */
	public void startSimulation() {
		mSensorManager.registerListener(this, mAccelerometer,
				SensorManager.SENSOR_DELAY_GAME);
	}

	public void stopSimulation() {
		mSensorManager.unregisterListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			movePlayer(Direction.UP, mPlayerStepKey);
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			movePlayer(Direction.DOWN, mPlayerStepKey);
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			movePlayer(Direction.LEFT, mPlayerStepKey);
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			movePlayer(Direction.RIGHT, mPlayerStepKey);
			break;
		}

		// The key is still passed to super, and super's result is returned whether or not the
		// player moved.
		return super.onKeyDown(keyCode, event);
	}

	// stone play.
	public void playStone() {
		// While the activity blocks movement, stones freeze too and no collision is checked.
		MazeActivity mazeActivity = (MazeActivity) this.mContext;
		if (mazeActivity.mCannotMove)
			return;

		for (int i = 0; i < mGameConfiguration.mStones.length; i++) {
			Stone stone = mGameConfiguration.mStones[i];
			if (stone.status == Stone.StoneStatus.MOVE)
				stone.move();
			else if (stone.status == Stone.StoneStatus.WAIT)
				stone.stoneWait();
			else if (stone.status == Stone.StoneStatus.EXPLODE)
				stone.stoneExplode();
		}
		if (this.isStoneReached()) {
			mazeActivity.showGameOverDialog();
		}
		this.invalidate();
	}

	/**
	 * Bridges the Timer thread to this handler's thread, so stones and invalidate are touched only
	 * there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				playStone();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Stopping first keeps at most one timer; the first tick fires at once, then every 80 ms.
	 */
	public void startTimer() {
		this.stopTimer();
		mTimer = new Timer(true);
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		}, 0, mStoneTimerPeriod);
	}

	public void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	// Initialize
	public void initializeMaze() {
		int height = this.getHeight();
		int width = this.getWidth();

		if (mMazeImage != null && mMazeImage.isRecycled() == false) {
			Log.d(TAG, "recycle maze image");
			mMazeImage.recycle();
			mMazeImage = null;
		}

		if (mMazeImageShape != null && mMazeImageShape.isRecycled() == false) {
			Log.d(TAG, "recycle maze shape image");
			mMazeImageShape.recycle();
			mMazeImageShape = null;
		}

		// load background
		mMazeImage = BitmapFactory.decodeResource(this.getResources(),
				mGameConfiguration.mBackgroundResId);
		mMazeImageShape = BitmapFactory.decodeResource(this.getResources(),
				mGameConfiguration.mShapeResId);
		
		// Scale the image to the view height and center it horizontally.
		float scaledHeight = height;
		float scaledWidth = scaledHeight * mMazeImage.getWidth()
				/ mMazeImage.getHeight();
		xScale = scaledWidth / mMazeImage.getWidth();
		yScale = scaledHeight / mMazeImage.getHeight();
		offsetX = Math.round(0.5f * (width - scaledWidth));

		player.reset();
		player.setBorderImage(mMazeImageShape);

		// The image is decoded once per view; mTreasureRect follows the current configuration.
		if (mTreasureImage == null) {
			mTreasureImage = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.treasure);
		}
		mTreasureRect = new Rect(mGameConfiguration.mTreasureLeft,
				mGameConfiguration.mTreasureTop,
				mGameConfiguration.mTreasureLeft
						+ mTreasureImage.getWidth(),
				mGameConfiguration.mTreasureTop
						+ mTreasureImage.getHeight());

		mGameConfiguration.resetConfig();
		mIsInitialized = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Initialization waits for the first draw, because getWidth and getHeight are only
		// meaningful after layout.
		if (mIsInitialized == false) {
			this.initializeMaze();
		}
		// The translate comes first, so offsetX is in screen pixels and every later coordinate is
		// in image pixels.
		canvas.translate(offsetX, 0);
		canvas.scale(xScale, yScale);

		Paint paint = new Paint();
		// Fills the image area first, so transparent parts of the maze image show this colour.
		paint.setColor(0xffdbcca8);
		canvas.drawRect(0, 0, mMazeImage.getWidth(), mMazeImage.getHeight(),
				paint);
		canvas.drawBitmap(mMazeImage, 0, 0, null);
		canvas.drawBitmap(mTreasureImage, mTreasureRect.left, mTreasureRect.top,
				null);

		int stoneCount = mGameConfiguration.mStones.length;
		for (int i = 0; i < stoneCount; i++) {
			// The shared paint carries each stone's alpha, so only an exploding stone fades.
			paint.setAlpha(mGameConfiguration.mStones[i].getAlpha());
			canvas.drawBitmap(mGameConfiguration.mStones[i].getBitmap(),
					mGameConfiguration.mStones[i].left,
					mGameConfiguration.mStones[i].top, paint);
		}

		canvas.drawBitmap(player.getBitmap(), player.posX, player.posY, null);
	}

	/**
	 * The player must cover at least half of the treasure on both axes. For a treasure spanning
	 * 100..140 horizontally, the player's right edge must reach 120 while its left edge stays at
	 * or below 140.
	 */
	private boolean isTreasureReached() {
		if (player.posX <= mTreasureRect.right
				&& (player.posX + player.playerWidth >= 0.5 * (mTreasureRect.left + mTreasureRect.right))) {
			if (player.posY <= mTreasureRect.bottom
					&& ((player.posY + player.playerHeight) >= 0.5 * (mTreasureRect.top + mTreasureRect.bottom))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Each edge is shrunk by 5 pixels, and vertically only the lower half of the player counts, so
	 * a graze does not end the game.
	 */
	private boolean isStoneReached() {
		int offset = 5;

		for (int i = 0; i < mGameConfiguration.mStones.length; i++) {
			Stone stone = mGameConfiguration.mStones[i];
			if (player.posX <= stone.left + stone.width - offset
					&& (player.posX + player.playerWidth - offset >= stone.left)) {
				if (player.posY + player.playerHeight / 2 <= stone.top
						+ stone.height - offset
						&& (player.posY + player.playerHeight - offset >= stone.top)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Repaints and checks outcomes only when the Charactor returns a rect; the treasure is tested
	 * first, so touching both at once advances the level.
	 */
	private void movePlayer(Direction direction, int step) {
		MazeActivity mazeActivity = (MazeActivity) this.mContext;
		if (mazeActivity.mCannotMove)
			return;

		Rect rect = null;
		switch (direction) {
		case UP:
			rect = player.goUp(step);
			break;
		case DOWN:
			rect = player.goDown(step);
			break;
		case LEFT:
			rect = player.goLeft(step);
			break;
		default:
			rect = player.goRight(step);
			break;
		}

		if (rect != null) {
			this.invalidate(rect);
			if (this.isTreasureReached()) {
				mazeActivity.showNextLevelDialog();
			} else if (this.isStoneReached()) {
				mazeActivity.showGameOverDialog();
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER)
			return;

		if (player == null)
			return;
		// These defaults match the ROTATION_90 mapping and stay in force below FROYO, where
		// rotation is not read.
		float sensorX = -event.values[1];
		float sensorY = event.values[0];
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			switch (mDisplay.getRotation()) {
	           case Surface.ROTATION_0:
	        	   sensorX = event.values[0];
	               sensorY = event.values[1];
	               break;
	           case Surface.ROTATION_90:
	        	   sensorX = -event.values[1];
	               sensorY = event.values[0];
	               break;
	           case Surface.ROTATION_180:
	               sensorX = -event.values[0];
	               sensorY = -event.values[1];
	               break;
	           case Surface.ROTATION_270:
	               sensorX = event.values[1];
	               sensorY = -event.values[0];
	               break;
	           }
		}
		// Readings within ±1 are ignored, and the smaller axis moves first. The step is 0.1 *
		// reading * step size, so a reading of 5 with step 16 moves (int)8.0 = 8 pixels.
		if (Math.abs(sensorX) > Math.abs(sensorY)) {
			if (sensorY > 1.0f) {
				movePlayer(Direction.DOWN, (int) (0.1 * sensorY * mPlayerStepSensor));
			} else if (sensorY < -1.0f) {
				movePlayer(Direction.UP, (int) (-0.1 * sensorY * mPlayerStepSensor));
			}
			if (sensorX > 1.0f) {
				movePlayer(Direction.LEFT, (int) (0.1 * sensorX * mPlayerStepSensor));
			} else if (sensorX < -1.0f) {
				movePlayer(Direction.RIGHT, (int) (-0.1 * sensorX * mPlayerStepSensor));
			}
		} else {
			if (sensorX > 1.0f) {
				movePlayer(Direction.LEFT, (int) (0.1 * sensorX * mPlayerStepSensor));
			} else if (sensorX < -1.0f) {
				movePlayer(Direction.RIGHT, (int) (-0.1 * sensorX * mPlayerStepSensor));
			}
			if (sensorY > 1.0f) {
				movePlayer(Direction.DOWN, (int) (0.1 * sensorY * mPlayerStepSensor));
			} else if (sensorY < -1.0f) {
				movePlayer(Direction.UP, (int) (-0.1 * sensorY * mPlayerStepSensor));
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
