/*
 * Launches the app as the launcher would and checks the result: the manifest's launcher is the
 * game activity, its first content view is a UnityPlayer, the window is fullscreen, no dialog is
 * up, and the channel SDK receives its calls in the listed order, with init sent only after the
 * callback has answered.
 */
package com.go.SLGSanGuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void newProcess() throws Exception {
		Host.newProcess();
	}

	@Test
	public void launcherHostsThePlayerFullscreenAndStartsTheChannelSdk() throws Exception {
		Activity activity = Start.launch().get();

		assertTrue(activity instanceof UnityPlayerNativeActivity);
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof UnityPlayer);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// The no-network dialog shows only when the active network is cleared first, as the dialog
		// test does.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Order matters here: lifecycle calls reach the SDK before its callback answers, and init
		// with the ids and game name follows that answer.
		assertEquals(Arrays.asList("setDebug true", "outInitLaunch", "outOnCreate", "callBack", "outOnStart",
				"outOnResume", "answers callback(0, true)", "init YOUR_CP_ID YOUR_GAME_ID 小小三国",
				"answers initback(0)"), Host.sdk());
	}
}
