// Stand-in for the channel's sign-in and billing SDK (not served; sign-in and billing are not
// rebuilt). It logs every call under the tag "OutFace" and answers later on the main looper:
// the launch and init succeed, each login is a new session of this device's account, and each
// payment comes back unpaid. outQuit finishes the activity, as the SDK's exit box confirmed would.
package fly.fish.aidl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import fly.fish.othersdk.ExitCallBack;

import java.util.UUID;

public class OutFace {
	private static final String TAG = "OutFace";
	/** The payback type of a payment that was not made; "0" would be paid. */
	public static final String PAY_UNPAID = "1";

	public interface FlyFishSDK {
		void initback(String type) throws RemoteException;

		void loginback(String sessionID, String accountID, String type, String customstring) throws RemoteException;

		void payback(String type, String out_trade_no, String goodink, String tradeno, String failurl,
				String costno) throws RemoteException;

		void queryback(String type, String out_trade_no, String failurl, String costno) throws RemoteException;
	}

	private interface Answer {
		void run() throws RemoteException;
	}

	private static OutFace sInstance;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final String mAccountID = UUID.randomUUID().toString();
	private FlyFishSDK mCallback;

	public static synchronized OutFace getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new OutFace();
		}
		return sInstance;
	}

	private void log(String call) {
		Log.i(TAG, call);
	}

	private void later(final String what, final Answer answer) {
		mHandler.post(new Runnable() {
			public void run() {
				log("answers " + what);
				try {
					answer.run();
				} catch (RemoteException e) {
					Log.e(TAG, "callback failed", e);
				}
			}
		});
	}

	public void setDebug(boolean debug) {
		log("setDebug " + debug);
	}

	public void callBack(FlyFishSDK callback, String key) {
		log("callBack");
		mCallback = callback;
	}

	public void outInitLaunch(Activity activity, boolean landscape, final CallBackListener listener) {
		log("outInitLaunch");
		later("callback(0, true)", new Answer() {
			public void run() {
				listener.callback(0, true);
			}
		});
	}

	public void init(String cpid, String gameid, String gamekey, String gamename) {
		log("init " + cpid + " " + gameid + " " + gamename);
		later("initback(0)", new Answer() {
			public void run() throws RemoteException {
				mCallback.initback("0");
			}
		});
	}

	public void login(Activity activity, String type, String key) {
		log("login " + type);
		final String sessionID = UUID.randomUUID().toString();
		later("loginback(" + sessionID + ", " + mAccountID + ", 0)", new Answer() {
			public void run() throws RemoteException {
				mCallback.loginback(sessionID, mAccountID, "0", "");
			}
		});
	}

	public void pay(Activity activity, final String order, String notifyURL, final String price,
			final String goods, String custom, String key) {
		log("pay " + order + " " + notifyURL + " " + price + " " + goods);
		later("payback(" + PAY_UNPAID + ", " + order + ")", new Answer() {
			public void run() throws RemoteException {
				mCallback.payback(PAY_UNPAID, order, goods, "", "", price);
			}
		});
	}

	public void outInGame(String info) {
		log("outInGame " + info);
	}

	public void outQuit(Activity activity) {
		log("outQuit");
		activity.finish();
	}

	public void outQuitCallBack(Activity activity, final ExitCallBack exitCallBack) {
		log("outQuitCallBack");
		later("exit callback(true)", new Answer() {
			public void run() {
				exitCallBack.callback(true);
			}
		});
	}

	public void outOnCreate(Activity activity) {
		log("outOnCreate");
	}

	public void outOnStart(Activity activity) {
		log("outOnStart");
	}

	public void outOnStop(Activity activity) {
		log("outOnStop");
	}

	public void outOnPause(Activity activity) {
		log("outOnPause");
	}

	public void outOnResume(Activity activity) {
		log("outOnResume");
	}

	public void outDestroy(Activity activity) {
		log("outDestroy");
	}

	public void outRestart(Activity activity) {
		log("outRestart");
	}

	public void outNewIntent(Activity activity, Intent intent) {
		log("outNewIntent " + intent);
	}

	public void outActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		log("outActivityResult " + requestCode + " " + resultCode);
	}

	public void outConfigurationChanged(Configuration newConfig) {
		log("outConfigurationChanged");
	}
}
