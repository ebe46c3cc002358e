/*
 * Drives the game activity's static script entries and its lifecycle under Robolectric, and checks
 * what each log tag read through Host shows: Unity for messages to scripts, OutFace for the
 * channel SDK, UnityPlayer for the player, GameSdk for update queries and DCAgent for crash
 * reports. Each test starts from Host.newProcess so static flags and the last pay time left by an
 * earlier test do not leak in, then Host.launch runs create, start and resume and idles the main
 * looper until the SDK's init has answered. Most entries post their work, so a test idles the
 * looper before reading the log.
 */
package com.go.SLGSanGuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.excelliance.open.KXQP;

import fly.fish.othersdk.ExitCallBack;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerNativeActivityTest {
	/**
	 * Posted work on the main looper runs only when a test idles it or runs a task, which lets the
	 * tests step through the SDK's answers.
	 */
	private final ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());

	@Before
	public void newProcess() throws Exception {
		Host.newProcess();
	}

	@Test
	public void loginSendsSessionAndAccountToTheGame() throws Exception {
		Host.launch();
		UnityPlayerNativeActivity.SdkLogin();
		mainLooper.idle();

		assertTrue(Host.sdk().contains("login myself"));
		String last = Host.unity().get(Host.unity().size() - 1);
		// The last script message must be SdkLoginSuccess with two non-empty fields joined by one
		// bar, such as SdkLoginSuccess(session|account).
		assertTrue(last, last.matches("InitialUI\\.SdkLoginSuccess\\([^|)]+\\|[^|)]+\\)"));
	}

	@Test
	public void failedLoginOrInitTellsTheGame() throws Exception {
		Host.launch();
		// A loginback with code 1 reaches the game as SdkLoginFail(1) at once, before any login is
		// asked for.
		Host.sdkCallback().loginback("", "", "1", "");
		for (String type : Arrays.asList("3", "2")) {
			UnityPlayerNativeActivity.SdkLogin();
			// runOneTask runs only the first posted task, leaving the test to answer init by hand;
			// init types 3 and 2 each end as a login failure, and no login call ever reaches the
			// SDK.
			mainLooper.runOneTask();
			Host.sdkCallback().initback(type);
			mainLooper.idle();
		}

		assertEquals(Arrays.asList("InitialUI.SdkLoginFail(1)", "InitialUI.SdkLoginFail(3)",
				"InitialUI.SdkLoginFail(2)"), Host.unity());
		// Three failures but one toast: only one of these failure paths shows the network message.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("网络异常，请检查网络连接！", ShadowToast.getTextOfLatestToast());
		assertFalse(Host.sdk().contains("login myself"));
	}

	@Test
	public void loginFromAnotherThreadRunsOnTheUiThreadOnPapa() throws Exception {
		Host.launch();
		for (String channel : Arrays.asList("a-default", "a-papa")) {
			Host.metaData().putString("DC_CHANNEL", channel);
			ShadowLog.clear();
			UnityPlayerNativeActivity.SdkLogin();
			mainLooper.runOneTask();
			// initback arrives on a thread other than main; on a-default the login runs there at
			// once, while on a-papa it is posted and appears only after the looper idles.
			Thread sdkThread = new Thread(() -> {
				try {
					Host.sdkCallback().initback("0");
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			sdkThread.start();
			sdkThread.join();
			assertEquals(channel, "a-default".equals(channel), Host.sdk().contains("login myself"));
			mainLooper.idle();
			assertTrue(channel, Host.sdk().contains("login myself"));
		}
	}

	@Test
	public void payTakesOneCallInThreeSecondsAndComesBackUnpaid() throws Exception {
		Host.launch();
		UnityPlayerNativeActivity.SdkPay("42", "gold", "6", "order-1", "http://pay.example/notify");
		mainLooper.idle();
		UnityPlayerNativeActivity.SdkPay("42", "gold", "6", "order-2", "http://pay.example/notify");
		mainLooper.idle();
		// The second pay, made at once, is dropped; moving lastClickTime back 3001 ms puts the
		// third call past the three-second window, so it goes through, and each accepted order
		// comes back as payback code 1.
		UnityPlayerNativeActivity.lastClickTime -= 3001; // three seconds later
		UnityPlayerNativeActivity.SdkPay("42", "silver", "1", "order-3", "http://pay.example/notify");
		mainLooper.idle();

		assertEquals(Arrays.asList("pay order-1 http://pay.example/notify 6 gold", "answers payback(1, order-1)",
				"pay order-3 http://pay.example/notify 1 silver", "answers payback(1, order-3)"),
				Host.only("OutFace", "pay", "answers payback"));
	}

	@Test
	public void userInfoReachesTheSdk() throws Exception {
		Host.launch();
		UnityPlayerNativeActivity.SdkSubmitUserInfo("role=1|level=9");
		mainLooper.idle();

		assertTrue(Host.sdk().contains("outInGame role=1|level=9"));
	}

	@Test
	public void quitGoesThroughTheSdksExitBox() throws Exception {
		UnityPlayerNativeActivity activity = Host.launch().get();
		// With the default channel, quit goes to outQuit and the activity finishes.
		UnityPlayerNativeActivity.SdkRequestQuit();
		mainLooper.idle();

		assertTrue(Host.sdk().contains("outQuit"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void qihooQuitSendsTheCachedInfoAndFinishesOnlyWhenConfirmed() throws Exception {
		Host.metaData().putString("DC_CHANNEL", "a-qihoo");
		UnityPlayerNativeActivity activity = Host.launch().get();
		UnityPlayerNativeActivity.SdkSubmitCachedUserInfo("cached-info");
		// Calling the proxy directly with false, a declined exit, must leave the activity running.
		new UnityPlayerNativeActivity.QihooQuitProxy().invoke(null,
				ExitCallBack.class.getMethod("callback", boolean.class), new Object[] {false});
		assertFalse(activity.isFinishing());

		UnityPlayerNativeActivity.SdkRequestQuit();
		mainLooper.idle();
		List<String> sdk = Host.sdk();
		// A confirmed exit through outQuitCallBack is followed by the info cached earlier going to
		// outInGame, and the activity finishes.
		assertEquals(Arrays.asList("outQuitCallBack", "answers exit callback(true)", "outInGame cached-info"),
				sdk.subList(sdk.size() - 3, sdk.size()));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void exitBoxIsToldAsTheLaunchAnswered() throws Exception {
		UnityPlayerNativeActivity.CheckHasExitBox();
		UnityPlayerNativeActivity.SoundSystemInitFinish();
		Host.launch();
		// Two direct calls yield three messages: the call before launch gets 0, and the two 1s
		// come once the launch has answered, one of them without a direct call.
		UnityPlayerNativeActivity.CheckHasExitBox();

		assertEquals(Arrays.asList("UISystem.CheckExitBoxCallback(0)", "UISystem.CheckExitBoxCallback(1)",
				"UISystem.CheckExitBoxCallback(1)"), Host.only("Unity", "UISystem.CheckExitBoxCallback"));
	}

	@Test
	public void pauseStopsThePlayerUntilTheSoundSystemIsReadyThenOnlyTellsTheGame() throws Exception {
		ActivityController<UnityPlayerNativeActivity> controller = Host.launch();
		controller.pause().resume();
		// Until SoundSystemInitFinish, pause and resume reach the player: the launch's resume,
		// then pause and resume.
		assertEquals(Arrays.asList("resume", "pause", "resume"), Host.log("UnityPlayer"));
		assertEquals(Collections.emptyList(), Host.unity());

		UnityPlayerNativeActivity.SoundSystemInitFinish();
		ShadowLog.clear();
		controller.pause().resume();
		assertEquals(Collections.singletonList("resume"), Host.log("UnityPlayer"));
		// After it, a pause no longer reaches the player; the game gets sound and application
		// pause messages instead, and only the resume reaches the player.
		assertEquals(Arrays.asList("SoundSystem.OnSoundPause()", "GameSystem.OnCustomApplicationPause(pause)",
				"SoundSystem.OnSoundResume()", "GameSystem.OnCustomApplicationPause(resume)"), Host.unity());
	}

	@Test
	public void logoutInTheGameRestartsThroughKxqp() throws Exception {
		UnityPlayerNativeActivity activity = Host.launch().get();
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		Host.sdkCallback().loginback("", "", "2", "");
		mainLooper.idleFor(Duration.ofMillis(200));
		// Code 2 before SetIsEnterGame schedules no alarm and does not exit.
		assertNull(shadowOf(alarms).getNextScheduledAlarm());

		UnityPlayerNativeActivity.SetIsEnterGame();
		Host.sdkCallback().loginback("", "", "2", "");
		assertNull(Host.exitStatus(() -> mainLooper.idleFor(Duration.ofMillis(99))));
		long before = System.currentTimeMillis();
		// After entering the game, code 2 waits 100 ms: at 99 ms there is no exit, and at 100 ms
		// the process exits with 0.
		assertEquals((Integer) 0, Host.exitStatus(() -> mainLooper.idleFor(Duration.ofMillis(1))));
		long after = System.currentTimeMillis();

		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.getType());
		// Before exiting it sets an RTC alarm 100 ms ahead, so its trigger lies between before +
		// 100 and after + 100, and the alarm's intent starts KXQP.
		assertTrue(alarm.getTriggerAtMs() >= before + 100 && alarm.getTriggerAtMs() <= after + 100);
		assertEquals(KXQP.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void lifecycleReachesTheSdk() throws Exception {
		ActivityController<UnityPlayerNativeActivity> controller = Host.launch();
		ShadowLog.clear();
		// Each lifecycle step after launch is forwarded as one OutFace call in order;
		// onActivityResult is called directly since the controller has no step for it.
		controller.pause().stop().restart().resume().newIntent(new Intent("again"));
		controller.get().onActivityResult(7, 1, null);
		controller.configurationChange(new Configuration());
		controller.pause().stop().destroy();

		assertEquals(Arrays.asList("outOnPause", "outOnStop", "outRestart", "outOnStart", "outOnResume",
				"outNewIntent Intent { act=again }", "outActivityResult 7 1",
				"outConfigurationChanged", "outOnPause", "outOnStop", "outDestroy"),
				Host.only("OutFace", "out"));
	}

	@Test
	public void mzwStartsTheSdkTwoSecondsLateAndForwardsNothingBefore() throws Exception {
		Host.metaData().putString("DC_CHANNEL", "a-mzw");
		ActivityController<UnityPlayerNativeActivity> controller = Host.launch();
		controller.pause();
		UnityPlayerNativeActivity.SdkLogin();
		UnityPlayerNativeActivity.SdkPay("42", "gold", "6", "order-1", "http://pay.example/notify");
		UnityPlayerNativeActivity.SdkSubmitUserInfo("role=1|level=9");
		UnityPlayerNativeActivity.SdkRequestQuit();
		// On a-mzw the SDK starts 2000 ms after launch: at 1999 ms OutFace has logged nothing, not
		// even the pause or the four requests.
		mainLooper.idleFor(Duration.ofMillis(1999));
		assertEquals(Collections.emptyList(), Host.sdk());

		mainLooper.idleFor(Duration.ofMillis(1));
		controller.resume();
		// The pause, user info and quit made before the start are not forwarded; only the start's
		// own calls and the resume appear.
		assertEquals(Arrays.asList("outInitLaunch", "outOnCreate", "outOnResume"), Host.only("OutFace", "out"));
		// The login and the pay asked for before the SDK started wait for its first init.
		assertEquals(Arrays.asList("login myself", "pay order-1 http://pay.example/notify 6 gold"),
				Host.only("OutFace", "login", "pay"));
	}

	@Test
	public void updateIsAskedOnTheFirstResumeOfEachActivity() throws Exception {
		Host.launch().pause().resume();
		Host.launch();

		// Two launches, the first with an extra pause and resume, give two queryUpdate calls: a
		// second resume of the same activity asks nothing.
		assertEquals(2, Host.log("GameSdk").stream().filter(m -> m.startsWith("queryUpdate")).count());
	}

	@Test
	public void inputReachesThePlayer() throws Exception {
		UnityPlayerNativeActivity activity = Host.launch().get();
		ShadowLog.clear();
		// KeyEvent(0, "chars", 0, 0) builds an ACTION_MULTIPLE event with characters; all five
		// dispatches must return true and log one line each at the player.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(0, "chars", 0, 0)));
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
		assertTrue(activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
		assertTrue(activity.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_SCROLL, 1, 1, 0)));

		List<String> events = Host.log("UnityPlayer");
		assertEquals(5, events.size());
		assertTrue(events.get(0).contains("ACTION_MULTIPLE"));
		assertTrue(events.get(4).contains("ACTION_SCROLL"));
	}

	@Test
	public void crashIsReportedWhenStorageIsMountedAndAlwaysPassedOn() throws Exception {
		List<Throwable> passedOn = new ArrayList<>();
		// The test's handler is set before launch so the activity's crash handler, installed while
		// launching, has it to pass exceptions on to; it is then fetched and the default cleared.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
		Host.launch();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(null);

		handler.uncaughtException(Thread.currentThread(), new IllegalStateException("unmounted"));
		// With storage not mounted nothing is reported, yet the exception is still passed on.
		assertEquals(Collections.emptyList(), Host.log("DCAgent"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

		assertEquals(2, passedOn.size());
		String report = Host.log("DCAgent").get(0);
		assertTrue(report.startsWith("reportError unKnowError\njava.lang.IllegalStateException: boom"));
		String[] lines = report.trim().split("\n");
		assertTrue(lines[lines.length - 3].trim().startsWith("at Android.MODEL("));
		assertTrue(lines[lines.length - 2].trim().startsWith("at Android.VERSION("));
		// The report holds the stack trace ending in three frames that give the device model, the
		// OS version and the build fingerprint.
		assertTrue(lines[lines.length - 1].trim().startsWith("at Android.FINGERPRINT("));
	}

	@Test
	public void withoutNetworkTheDialogOpensSettingsOrExits() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the launch shows the dialog.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		UnityPlayerNativeActivity activity = Host.launch().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络未连接,请设置网络", shadowOf(dialog).getMessage());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		mainLooper.idle();
		assertEquals(Settings.ACTION_SETTINGS,
				shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The positive button opens system settings for a result; the negative one exits with
		// status 0 once the looper runs.
		assertEquals((Integer) 0, Host.exitStatus(mainLooper::idle));
	}

	@Test
	public void scriptsReadChannelSplashAndVersionFromTheManifest() throws Exception {
		Host.launch();
		// These come from the test manifest's meta-data: channel a-default, Extra_Splash 1 and
		// version 1.0.0.
		assertEquals("a-default", UnityPlayerNativeActivity.getChannel());
		assertEquals(1, UnityPlayerNativeActivity.getExtraSplash());
		assertEquals("1.0.0", UnityPlayerNativeActivity.getAppVersion());
	}

	@Test
	public void downloadOpensTheUrl() throws Exception {
		UnityPlayerNativeActivity activity = Host.launch().get();
		// StartDownload hands the URL to an ACTION_VIEW intent, leaving the download to whatever
		// app opens it.
		UnityPlayerNativeActivity.StartDownload("http://cdn.example/game.apk");

		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(Uri.parse("http://cdn.example/game.apk"), opened.getData());
	}
}
