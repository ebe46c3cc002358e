/*
 * Covers the splash from both ends: the game activity's static starter, whose choice depends on
 * the manifest meta-data Extra_Splash and DC_CHANNEL, and the splash activity itself, whose
 * delayed finish is reached by advancing the main looper's clock.
 */
package com.go.SLGSanGuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	@Before
	public void newProcess() throws Exception {
		Host.newProcess();
	}

	@Test
	public void scriptsStartTheSplashOnlyWhenExtraSplashIsAboveZero() throws Exception {
		Activity game = Host.launch().get();
		UnityPlayerNativeActivity.startSplashActivity();
		assertEquals(SplashActivity.class.getName(),
				shadowOf(game).getNextStartedActivity().getComponent().getClassName());

		// Changing the package's meta-data Bundle in place is read by the next call with no
		// relaunch; 0 means no splash.
		Host.metaData().putInt("Extra_Splash", 0);
		UnityPlayerNativeActivity.startSplashActivity();
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void onTencentTheSplashStartsTheSdkWhenItWasNotYet() throws Exception {
		Host.launch();
		// Resetting the static flags after launch makes the channel SDK look unstarted, so any
		// outInitLaunch after the clear comes from the splash starter.
		Host.newProcess(); // the channel SDK not started yet
		ShadowLog.clear();
		UnityPlayerNativeActivity.startSplashActivity();
		assertEquals(Collections.emptyList(), Host.only("OutFace", "outInitLaunch"));

		Host.metaData().putString("DC_CHANNEL", "a-tencent");
		UnityPlayerNativeActivity.startSplashActivity();
		// Two calls yet one expected outInitLaunch: the second call must find the SDK already
		// started by the first.
		UnityPlayerNativeActivity.startSplashActivity();
		assertEquals(Collections.singletonList("outInitLaunch"), Host.only("OutFace", "outInitLaunch"));
	}

	@Test
	public void splashShowsItsImageAndFinishesAfterTwoSeconds() {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		ImageView image = splash.findViewById(R.id.splash_image);
		assertNotNull(image.getDrawable());

		// 100 ms short of SPLASH_MILLIS the delayed finish has not run; the last 100 ms reaches
		// 2000 ms and runs it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SPLASH_MILLIS - 100));
		assertFalse(splash.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(splash.isFinishing());
	}
}
