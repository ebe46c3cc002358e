package com.go.SLGSanGuo;

import android.content.res.AssetManager;
import android.os.AsyncTask;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the game's bundles from the APK's assets folder "AssetBundles" to the same path under the
 * app's files folder, then tells the game how many were copied. With isSize true a bundle whose
 * copy already has the same length is kept.
 */
public class CopyAssetBundleTask extends AsyncTask<Boolean, Void, Integer> {
	static final String ASSET_BUNDLES = "AssetBundles";

	private IOException mError;

	@Override
	protected Integer doInBackground(Boolean... isSize) {
		AssetManager assets = UnityPlayerNativeActivity.activityInstance.getAssets();
		File filesDir = UnityPlayerNativeActivity.activityInstance.getFilesDir();
		try {
			return copyFolder(assets, ASSET_BUNDLES, filesDir, isSize[0]);
		} catch (IOException e) {
			mError = e;
			return 0;
		}
	}

	/** An entry whose list is empty is a bundle; any other is a folder. */
	private int copyFolder(AssetManager assets, String folder, File filesDir, boolean isSize) throws IOException {
		int copied = 0;
		for (String name : assets.list(folder)) {
			String path = folder + "/" + name;
			copied += assets.list(path).length > 0 ? copyFolder(assets, path, filesDir, isSize)
					: copyBundle(assets, path, filesDir, isSize);
		}
		return copied;
	}

	private int copyBundle(AssetManager assets, String path, File filesDir, boolean isSize) throws IOException {
		File target = new File(filesDir, path);
		InputStream in = assets.open(path);
		try {
			// An asset's stream tells its whole length before it is read.
			if (isSize && target.length() == in.available()) {
				return 0;
			}
			target.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
			}
			return 1;
		} finally {
			in.close();
		}
	}

	@Override
	protected void onPostExecute(Integer copied) {
		if (mError != null) {
			UnityPlayer.UnitySendMessage("InitialUI", "CopyAssetBundleFail", mError.getMessage());
		} else {
			UnityPlayer.UnitySendMessage("InitialUI", "CopyAssetBundleSuccess", String.valueOf(copied));
		}
	}
}
