// Stand-in for the update service's launcher activity (not served): it starts the package's
// launch activity and finishes.
package com.excelliance.open;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class KXQP extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("KXQP", "launch " + getPackageName());
		startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
		finish();
	}
}
