/*
 * Checks the bundle copy through the activity's static starter, with the AsyncTask executor
 * swapped so doInBackground runs at once on the calling thread and only onPostExecute waits for
 * the main looper to idle. The first test follows the counts sent to the game over a full copy, a
 * rerun with matching sizes and a rerun after one copy was shrunk; the second puts a plain file
 * where a bundle folder belongs and expects the failure to name the path.
 */
package com.go.SLGSanGuo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class CopyAssetBundleTaskTest {
	@Before
	public void newProcess() throws Exception {
		Host.newProcess();
		// Runnable::run runs each executed task on the spot, so each following idle only has
		// onPostExecute left to deliver.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@Test
	public void bundlesAreCopiedThenOnlyThoseWhoseCopyDiffersInLength() throws Exception {
		Context context = Host.launch().get();
		String[] bundles = {"AssetBundles/common.unity3d", "AssetBundles/ui/main.unity3d"};
		// With isSize false every bundle is written whatever is on disk, so the first message
		// counts both: 2.
		UnityPlayerNativeActivity.startCopyAssetBundles(false);
		shadowOf(Looper.getMainLooper()).idle();
		for (String bundle : bundles) {
			try (InputStream asset = context.getAssets().open(bundle)) {
				assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(new File(context.getFilesDir(), bundle).toPath()));
			}
		}

		// Every copy now has its asset's length, so the size check skips both and the game is told
		// 0.
		UnityPlayerNativeActivity.startCopyAssetBundles(true);
		shadowOf(Looper.getMainLooper()).idle();
		// A one-byte file gives this copy a length that differs from its asset's, so the next run
		// rewrites just it and reports 1.
		Files.write(new File(context.getFilesDir(), bundles[1]).toPath(), new byte[] {1});
		UnityPlayerNativeActivity.startCopyAssetBundles(true);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList("InitialUI.CopyAssetBundleSuccess(2)", "InitialUI.CopyAssetBundleSuccess(0)",
				"InitialUI.CopyAssetBundleSuccess(1)"), Host.only("Unity", "InitialUI.CopyAssetBundle"));
	}

	@Test
	public void aCopyThatCannotBeWrittenTellsTheGameWhy() throws Exception {
		Context context = Host.launch().get();
		File folder = new File(context.getFilesDir(), "AssetBundles/ui");
		folder.getParentFile().mkdirs();
		// mkdirs then quietly fails for ui/main.unity3d, and opening the FileOutputStream throws
		// with the target path at the start of its message, which onPostExecute passes on as
		// CopyAssetBundleFail.
		Files.write(folder.toPath(), new byte[0]); // a file where the folder should be
		UnityPlayerNativeActivity.startCopyAssetBundles(false);
		shadowOf(Looper.getMainLooper()).idle();

		String sent = Host.only("Unity", "InitialUI.CopyAssetBundle").get(0);
		assertTrue(sent, sent.startsWith("InitialUI.CopyAssetBundleFail(" + folder + "/main.unity3d"));
	}
}
