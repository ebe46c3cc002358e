// Stand-in for DataEye's error reports (not served): it logs each report.
package com.dataeye;

import android.util.Log;

public class DCAgent {
	public static void reportError(String name, String stack) {
		Log.e("DCAgent", "reportError " + name + "\n" + stack);
	}
}
