// Stand-in for the update service (not served): it logs the query and answers later, with no update.
package com.excelliance.kxqp.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class GameSdk {
	public static final int NO_UPDATE = 0;

	public static void queryUpdate(Context context, final IQueryUpdateCallback callback) {
		Log.i("GameSdk", "queryUpdate " + context.getPackageName());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Log.i("GameSdk", "answers onUpdateResult(" + NO_UPDATE + "): no update");
				callback.onUpdateResult(NO_UPDATE);
			}
		});
	}
}
