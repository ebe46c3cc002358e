package com.go.SLGSanGuo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

/**
 * Shows the splash image over the game for two seconds, then fades back to the game below it.
 */
public class SplashActivity extends Activity {
	static final long SPLASH_MILLIS = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		}, SPLASH_MILLIS);
	}
}
