package com.go.SLGSanGuo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import fly.fish.aidl.OutFace;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** What the tests share: a new process, the launch as the start does it, and what the log shows. */
final class Host {
	/**
	 * The activity keeps its SDK state in static fields, which outlive a test in Robolectric's
	 * sandbox: this sets its flags and its last pay time back to their first values.
	 */
	static void newProcess() throws IllegalAccessException {
		for (Field field : UnityPlayerNativeActivity.class.getDeclaredFields()) {
			int modifiers = field.getModifiers();
			if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)
					&& (field.getType() == boolean.class || field.getType() == long.class)) {
				field.setAccessible(true);
				field.set(null, field.getType() == boolean.class ? (Object) false : (Object) 0L);
			}
		}
	}

	@SuppressWarnings("unchecked")
	static ActivityController<UnityPlayerNativeActivity> launch() throws Exception {
		return (ActivityController<UnityPlayerNativeActivity>) Start.launch();
	}

	static Bundle metaData() {
		Application app = RuntimeEnvironment.getApplication();
		return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData;
	}

	static List<String> log(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	/** What the tag logged, of the messages that begin with one of the prefixes. */
	static List<String> only(String tag, String... prefixes) {
		List<String> calls = new ArrayList<>();
		for (String call : log(tag)) {
			for (String prefix : prefixes) {
				if (call.startsWith(prefix)) {
					calls.add(call);
				}
			}
		}
		return calls;
	}

	/** The messages that reached the game's scripts. */
	static List<String> unity() {
		return log("Unity");
	}

	/** The calls that reached the channel SDK, and its answers. */
	static List<String> sdk() {
		return log("OutFace");
	}

	/** The callback that the activity registered with the channel SDK. */
	static OutFace.FlyFishSDK sdkCallback() throws Exception {
		Field field = OutFace.class.getDeclaredField("mCallback");
		field.setAccessible(true);
		return (OutFace.FlyFishSDK) field.get(OutFace.getInstance(null));
	}

	interface Step {
		void run() throws Exception;
	}

	/** Runs the step with System.exit kept from ending the test JVM; gives the exit status, or null. */
	static Integer exitStatus(Step step) throws Exception {
		final Integer[] status = {null};
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit " + code);
			}
		});
		try {
			step.run();
		} catch (SecurityException e) {
			// the exit, stopped
		} finally {
			System.setSecurityManager(null);
		}
		return status[0];
	}
}
