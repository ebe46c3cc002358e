package com.go.SLGSanGuo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: under Robolectric, as Android would, it launches the activity that the manifest marks
 * MAIN/LAUNCHER through create, start and resume, lets the main looper run until the stand-ins have
 * answered, and prints the log. Run by the README's start command; the test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, intent)
				.create().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		launch();
	}
}
