/*
 * Stand-in for the Youmi ad offers wall (an ad service, not rebuilt here): it shows no offers and
 * only writes the call to the log.
 */
package net.youmi.android.appoffers;

import android.content.Context;
import android.util.Log;

public final class YoumiOffersManager {
	private static final String TAG = YoumiOffersManager.class.getSimpleName();

	public static void showOffers(Context context, int type) {
		Log.i(TAG, "showOffers " + type);
	}
}
