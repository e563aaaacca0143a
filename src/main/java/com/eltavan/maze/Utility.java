/*
 * Static helpers that stretch a bitmap to an exact size and turn dp values into whole pixels using
 * the screen density; transform shrinks its value before passing it to dp2px.
 */
package com.eltavan.maze;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.DisplayMetrics;

public class Utility {
	/*
	 * 将bitmap图片缩放到指定宽高
	 */
    public static Bitmap createScaledBitmap(Bitmap inputBitmap, int dstW, int dstH, Bitmap.Config dstFormat) {
    	  Bitmap dst = Bitmap.createBitmap(dstW, dstH, dstFormat);
    	  Canvas canvas = new Canvas(dst);
    	  Paint paint = new Paint();
    	  paint.setDither(true);
    	  Matrix matrix = new Matrix();
    	  // Each axis scales on its own, so aspect ratio is not kept: 100x50 to 200x200 scales by
    	  // 2 and 4.
    	  matrix.postScale((float)dstW/inputBitmap.getWidth(), (float)dstH/inputBitmap.getHeight());
    	  canvas.drawBitmap(inputBitmap, matrix, paint);
    	  return dst;
    	}
    /*
     * 将数值除以1.5后按dp转换为像素值
     */
    public static int transform(Context mContext,float dp){
        // Example: 30 on a density 2.0 screen becomes 20 dp, then 40 px.
        return dp2px(mContext,dp/1.5f);
    }
    
    /***
     * 将dp转成像素值
     */
    public static int dp2px(Context mContext,float dp){//把dp转换成像素值
    DisplayMetrics metric = new DisplayMetrics();
    ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(metric);
    float density = metric.density; // 屏幕密度
    float px = density * dp;
    // Example: density 1.5 times 3 dp is 4.5, which rounds to 5.
    return Math.round(px);//四舍五入取整
    }
}
