/*
 * Checks the WeChat bridge through the activity's static entries, with a package named
 * com.tencent.mm installed in Robolectric's package manager so the SDK finds WeChat. Each share
 * shows up as a started activity whose extras carry the message fields. SoundSystemInitFinish is
 * called first, as in the pause test, so later resumes speak to the game.
 */
package com.go.SLGSanGuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WXShareHelperTest {
	@Before
	public void newProcess() throws Exception {
		Host.newProcess();
	}

	@Test
	public void sharesReachWeChatAndTheNextResumeTellsTheGameOnce() throws Exception {
		ActivityController<UnityPlayerNativeActivity> controller = Host.launch();
		UnityPlayerNativeActivity activity = controller.get();
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		// Installing this PackageInfo is what makes IsWXInstalled true; the second test, without
		// it, gets false.
		shadowOf(activity.getPackageManager()).installPackage(weChat);
		UnityPlayerNativeActivity.SoundSystemInitFinish();
		assertTrue(UnityPlayerNativeActivity.IsWXInstalled());

		UnityPlayerNativeActivity.ShareTextToWX("come and play");
		Intent text = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.tencent.mm", text.getComponent().getPackageName());
		assertEquals("come and play", text.getStringExtra("_wxtextobject_text"));
		String textTransaction = text.getStringExtra("_wxapi_basereq_transaction");

		UnityPlayerNativeActivity.ShareWebpageToWX("http://game.example/invite", "SanGuo", "join me");
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.tencent.mm", web.getComponent().getPackageName());
		assertEquals("http://game.example/invite", web.getStringExtra("_wxwebpageobject_webpageUrl"));
		assertEquals("SanGuo", web.getStringExtra("_wxobject_title"));
		assertEquals("join me", web.getStringExtra("_wxobject_description"));
		// Each request carries its own random transaction, so the two sends differ.
		assertFalse(textTransaction.equals(web.getStringExtra("_wxapi_basereq_transaction")));

		// Two pause and resume rounds yet one ShareWXSuccess: the share is reported on the first
		// resume only.
		controller.pause().resume().pause().resume();
		assertEquals(Collections.singletonList("UISystem.ShareWXSuccess()"),
				Host.only("Unity", "UISystem.ShareWXSuccess"));
	}

	@Test
	public void withoutWeChatNothingIsInstalled() throws Exception {
		Host.launch();
		assertFalse(UnityPlayerNativeActivity.IsWXInstalled());
	}
}
