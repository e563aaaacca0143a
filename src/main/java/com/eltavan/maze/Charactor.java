/*
 * Player sprite for the maze: it holds a position and a facing, picks one of four direction
 * bitmaps, and moves only when the area it would sweep is clear on a border bitmap. Each goX
 * method sets the facing and tests the lower half of the swept box against the pixels of the image
 * given to setBorderImage. On success it updates the position and returns a rectangle covering the
 * old and new spots; when blocked it returns null. Without a border image every move is refused.
 */
package com.eltavan.maze;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;

public class Charactor {
	@SuppressWarnings("unused")
	private static final String TAG = Charactor.class.getSimpleName();
	
	private Context mContext;
	
	// public variable
	public int posX;
	public int posY;
	
	public int playerHeight;
	public int playerWidth;
	/**
	 * Order is up, down, left, right, and getBitmap indexes bitmapArray in the same order.
	 */
	private int[] picArray={R.drawable.c_up, R.drawable.c_down, R.drawable.c_left, R.drawable.c_right};
	private Bitmap[] bitmapArray = new Bitmap[4];
	
	private Bitmap borderImage= null;
	
	private Direction direction;

	public Charactor(Context context) {
		mContext= context;
		init(context);
		reset();
	}

	private void init(Context context) {
		for (int i = 0; i < 4; i++) {
			bitmapArray[i]= BitmapFactory.decodeResource(context.getResources(), picArray[i]); 
		}
		// The size comes from the up image and is used as the collision box for every facing.
		playerHeight = bitmapArray[0].getHeight();
		playerWidth = bitmapArray[0].getWidth();
	}
	
	public void reset() {
		// The start point goes through Utility.transform, and the player always restarts facing
		// right.
		posX= Utility.transform(mContext, 18.0F);
		posY= Utility.transform(mContext, 16.0F);
		direction= Direction.RIGHT;
	}
	
	public Bitmap getBitmap() {
		Bitmap map;
		switch (direction) {
			case UP:
				map= bitmapArray[0];
				break;
			case DOWN:
				map= bitmapArray[1];
				break;
			case LEFT:
				map = bitmapArray[2];
				break;
			case RIGHT:
				map = bitmapArray[3];
				break;
			default:
				map= bitmapArray[0];
				break;
		}
		return map;
	}

	//边界图片碰撞检测
	public void setBorderImage(Bitmap image) {
		borderImage= image;
	}
	
	//判断是否越界
	private boolean crossBorder(int left, int top, int right, int bottom) {
		//边界check容限
		final int ALLOWANCE_X= 2;
		final int ALLOWANCE_Y= 2;
		boolean isCross= true;
		if (borderImage == null 
				|| left < -ALLOWANCE_X 
				|| right >= borderImage.getWidth() + ALLOWANCE_X 
				|| top < -ALLOWANCE_Y 
				|| bottom >= borderImage.getHeight() + ALLOWANCE_Y) {
			// no border image or out of range: counts as crossed
		} else {
			for (int i = left + ALLOWANCE_X; i <= right - ALLOWANCE_X; i++) {
				for (int j = top + ALLOWANCE_Y; j <= bottom - ALLOWANCE_Y; j++) {
					int pixel = borderImage.getPixel(i, j);
					int alphaValue = Color.alpha(pixel);
					if (alphaValue != 0) {
						return true;
					}
				}
			}
			isCross= false;
		}
		return isCross;
	}
	
    public Rect goRight(int step) {
    	// The facing changes even when the move is blocked, so the sprite turns in place.
    	direction= Direction.RIGHT;
    	Rect rect= null;
        //碰撞越界check
        if (crossBorder(posX, posY + playerHeight / 2, posX + playerWidth + step, posY + playerHeight) == false) {
        	posX += step;
        	// The rectangle runs from the old left edge to the new right edge, so it covers both
        	// the old and the new sprite areas.
        	rect= new Rect(posX - step, 
        				   posY, 
        			       posX + playerWidth, 
        				   posY + playerHeight);
        }
        
        return rect;
    }
    
	public Rect goLeft(int step) {
		direction= Direction.LEFT;
		Rect rect= null;
        //碰撞越界check
        if (crossBorder(posX - step, posY + playerHeight / 2, posX + playerWidth, posY + playerHeight) == false) {
        	posX -= step;
			rect= new Rect(posX, 
					 	   posY, 
					       posX + step + playerWidth, 
					       posY + playerHeight);
        }
        
        return rect;
	}
	
	public Rect goUp(int step) {
		direction= Direction.UP;
		Rect rect= null;
        //碰撞越界check
        if (crossBorder(posX, posY + playerHeight / 2 - step, posX + playerWidth, posY + playerHeight) == false) {
        	posY -= step;
			rect= new Rect(posX, 
					 	   posY, 
					       posX + playerWidth, 
					       posY + step + playerHeight);
        }
        
        return rect;
	}

	public Rect goDown(int step) {
		direction= Direction.DOWN;
		Rect rect= null;
        //碰撞越界check
        if (crossBorder(posX, posY + playerHeight / 2, posX + playerWidth, posY + playerHeight + step) == false) {
        	posY += step;
			rect= new Rect(posX, 
						   posY - step, 
						   posX + playerWidth, 
						   posY + playerHeight);
        }
        return rect;
	}

	/**
	 * Shifts the position by the deltas with no border check and no change of facing.
	 */
	public void go(int delta_x, int delta_y, int step) {
		posX+= delta_x;
		posY+= delta_y;
	}
}
