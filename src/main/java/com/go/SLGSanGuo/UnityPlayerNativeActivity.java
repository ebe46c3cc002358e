/*
 * Hosts the Unity player in a native activity and bridges it to the OutFace login and payment SDK
 * and to WX sharing. Unity calls the static Sdk* methods, which post messages to a handler; the
 * handler calls the aSdk* methods, which set a pending-login or pending-pay flag and run out.init,
 * and the initback callback then performs that pending login or payment. Results go back to Unity
 * through UnitySendMessage. activityInstance must be set in onCreate before any static helper
 * runs, and out calls are gated on isOutInited, which InitSDK sets last.
 */
package com.go.SLGSanGuo;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NativeActivity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.dataeye.DCAgent;
import com.excelliance.kxqp.sdk.GameSdk;
import com.excelliance.kxqp.sdk.IQueryUpdateCallback;
import com.excelliance.open.KXQP;
import com.unity3d.player.UnityPlayer;

import fly.fish.aidl.CallBackListener;
import fly.fish.aidl.OutFace;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * State lives mostly in static fields so that static calls from Unity reach the single live
 * instance through activityInstance.
 */
public class UnityPlayerNativeActivity extends NativeActivity {
	
	protected UnityPlayer mUnityPlayer;
	/**
	 * When true, the next onPause pauses the player directly instead of notifying Unity; onPause
	 * clears it again, so it affects one pause at most.
	 */
	private boolean mSplashRequestPause = false;
	
	/**
	 * Time in milliseconds of the last accepted pay request; starts at 0, so the first request
	 * normally passes isValidHits.
	 */
	protected static long lastClickTime;

	/**
	 * Pay parameters are held here between aSdkPay and the initback that passes them to out.pay.
	 */
	static String mGoodsName;
	static String mPrice;
	static String mPayNotifyURL;
	static String mOrderGo;
	
	static boolean showLog = false;
	
	/**
	 * Set by Unity through SoundSystemInitFinish; until then pause, resume and exit-box results
	 * are not sent as Unity messages.
	 */
	private static boolean mIsSoundSystemInited = false;
	
	/**
	 * Filled in by the outInitLaunch callback; CheckHasExitBox reports it as "1" or "0", and it is
	 * false until that callback runs.
	 */
	private static boolean hasExitBox;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that initializes this class, so
	 * Sdk* requests are handled there rather than on the caller's thread.
	 */
	private static Handler uiHandler = new UIHandler();
	
	/**
	 * Message codes read by UIHandler; Constant_Init is accepted but does nothing.
	 */
	public static final int Constant_Init = 0;
	public static final int Constant_Login = 1;
	public static final int Constant_Pay = 2;
	public static final int Constant_Submit_User_Info = 3;
	public static final int Constant_Quit_Game = 4;
	
    private static boolean isinit = false;
	private static boolean isEnterGame = false;
	/**
	 * Set at the end of InitSDK; every forwarding of a lifecycle event or request to out checks it
	 * first.
	 */
	private static boolean isOutInited = false;
	
	public static UnityPlayerNativeActivity activityInstance;
	private static OutFace out;
	/**
	 * Pending-request flags: set by aSdkLogin and aSdkPay, consumed and cleared by initback on
	 * success or failure.
	 */
	static boolean initFromLogin = false;
	static boolean initFromPay = false;
	private static String cpid="YOUR_CP_ID";//游戏cpid
	private static String gameid="YOUR_GAME_ID";//游戏id
	private static String gamekey="YOUR_GAME_KEY";//游戏key，用于渠道方检验
	private static String gamename="小小三国";
	
	/**
	 * Looked up by reflection in onCreate; stays null if OutFace has no such method, and
	 * onConfigurationChanged then skips forwarding.
	 */
	private static Method configurationChangedMethod ;
	
	/**
	 * Set when a share starts; the next resume after sound init reports ShareWXSuccess and clears
	 * it, so any return to the app counts as a finished share.
	 */
	private static boolean hasShared = false;
	
	private WXShareHelper mShareHelper = null;
	
	/**
	 * Reads the WX_APP_ID meta-data from the manifest; if the package lookup fails the helper is
	 * built with an empty id. Relies on activityInstance already being set.
	 */
	private void InitWxShare() {
	    String app_id = "";
	    PackageManager pm = activityInstance.getPackageManager();
	    try {  
	       ApplicationInfo appInfo = pm.getApplicationInfo(activityInstance.getPackageName(), PackageManager.GET_META_DATA);  
	       app_id = appInfo.metaData.getString("WX_APP_ID");
	    } catch (PackageManager.NameNotFoundException e) {  
	       e.printStackTrace();  
	    }
        
	    mShareHelper = new WXShareHelper(app_id, this);
	}
	
	@Override protected void onCreate (Bundle savedInstanceState)
	{
		// Must come first: getChannel, InitSDK and InitWxShare below all reach the activity
		// through this static.
		activityInstance = this;

        // A failed lookup is only logged; configurationChangedMethod stays null and configuration
        // changes are then not forwarded to out.
        try {
            configurationChangedMethod = OutFace.class.getDeclaredMethod("outConfigurationChanged", Configuration.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            System.out.println("configurationChangedMethod Load failed");
        }

		
		// Window features must be requested before any content is set, so this precedes
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		// Releases the window surface from the native-activity callbacks so the UnityPlayer view
		// can render into it.
		getWindow().takeSurface(null);
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		getWindow().setFormat(PixelFormat.RGBX_8888);
		

		mUnityPlayer = new UnityPlayer(this);
		// The player setting defaults to true, so fullscreen applies unless the setting is
		// explicitly false.
		if (mUnityPlayer.getSettings ().getBoolean ("hide_status_bar", true)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
								 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
		// Installed after the player exists; MyCrashHandler captures the previous default handler
		// in its constructor and delegates to it.
		Thread.setDefaultUncaughtExceptionHandler(new MyCrashHandler());
		
		if ("a-mzw".equals(getChannel())) {
			/***
			 * 该渠道下SDK延迟2秒加载
			 */
			new Handler().postDelayed(new Runnable(){
			    public void run() {
			    	InitSDK();
			    }
			}, 2000);
		} else {
			InitSDK();
		}
		checkNetwork();
		InitWxShare();
	}
	
	/**
	 * Returns false when there is no active network (getActiveNetworkInfo gives null) or when it
	 * exists but is not yet connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
	    ConnectivityManager cm = (ConnectivityManager) context
	            .getSystemService(Context.CONNECTIVITY_SERVICE);

	    NetworkInfo info = cm.getActiveNetworkInfo();
	    return info!=null&&info.getState()==NetworkInfo.State.CONNECTED;
	}
	
	/**
	 * The settings button opens system settings with request code 0, and its result reaches out
	 * through onActivityResult; the exit button ends the whole process.
	 */
	public void checkNetwork() {
		if(!isNetworkAvailable(this)){
		    AlertDialog.Builder ab = new AlertDialog.Builder(this);
		    ab.setMessage("网络未连接,请设置网络");
		    ab.setPositiveButton("设置",new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		            Intent intent=new Intent(Settings.ACTION_SETTINGS);
		            startActivityForResult(intent, 0);
		        }
		    });
		 
		    ab.setNegativeButton("退出", new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		            System.exit(0);
		        }
		    });
		    ab.show();
		}
	}
	
	/**
	 * This does not log in directly. It marks a login as pending and re-runs init, and initback
	 * calls out.login when init succeeds. out is only set once InitSDK has run; before that the
	 * login waits for the init that InitSDK's launch callback runs.
	 */
	public static void aSdkLogin() throws RemoteException {
		if (showLog)
			Log.w("xxsg", "aSdkLogin::isinit: " + isinit);
		initFromLogin = true;
		if (isOutInited) {
			out.init(cpid, gameid, gamekey, gamename);
		}
	}
	/**
	 * uid is accepted but not stored. Requests within 3 seconds of an accepted one are dropped
	 * silently and leave the earlier parameters in place.
	 */
	public static void aSdkPay(int uid,String goodsName,String price,String orderGo,String payNotifyURL) throws RemoteException {
		if (isValidHits()) {
			mGoodsName = goodsName;
			mPrice = price;
			mOrderGo = orderGo;
			mPayNotifyURL = payNotifyURL;
			
			initFromPay = true;
			if (isOutInited)
				out.init(cpid, gameid, gamekey, gamename);
		}
	}
	
	/**
	 * Example: last accepted at 10000 ms; a call at 12500 gives 2500, not over 3000, so false and
	 * lastClickTime stays; a call at 13001 gives 3001, so true and lastClickTime becomes 13001.
	 */
	protected static boolean isValidHits(){
		boolean isValid = false;
		if (System.currentTimeMillis()- lastClickTime >3000) {
			lastClickTime =System.currentTimeMillis();
			isValid = true;
		}
		return isValid;
	}
	/**
	 * Dropped without notice if InitSDK has not run.
	 */
	public static void aSdkSubmitUserInfo(String info) {
		if (isOutInited)
			out.outInGame(info);
	}
	
	/**
	 * Only read by QihooQuitProxy when a quit is confirmed; empty until Unity calls
	 * SdkSubmitCachedUserInfo.
	 */
	private static String mCachedUserInfo = "";
	
	public static void SdkSubmitCachedUserInfo(String info) {
		mCachedUserInfo = info;
	}
	
	/**
	 * Posting to uiHandler makes aSdkLogin run on the handler's thread instead of the calling
	 * thread.
	 */
	public static void SdkLogin() throws RemoteException {
		if (showLog)
			Log.w("xxsg", "unity call SdkLogin()");
		Message msg = new Message();
		msg.what = Constant_Login;
		uiHandler.sendMessage(msg);
	}
	/**
	 * The five strings go into the array in a fixed order that UIHandler unpacks by index; uid
	 * must be a decimal integer, since the handler parses it.
	 */
	public static void SdkPay(String uid,String goodsName,String price,String orderGo,String payNotifyURL) throws RemoteException {

		Message msg = new Message();
		msg.what = Constant_Pay;
		String[] store= new String[5];
		store[0]=uid;
		store[1]=goodsName;
		store[2]=price;
		store[3]=orderGo;
		store[4]=payNotifyURL;
		msg.obj=store;
		uiHandler.sendMessage(msg);
	
	}
	public static void SdkSubmitUserInfo(String uid) {
		Message msg = new Message();
		msg.what = Constant_Submit_User_Info;
		msg.obj=uid;
		uiHandler.sendMessage(msg);
	}
	/**
	 * For the one channel checked here, the quit runs immediately on the calling thread through
	 * reflection: a dynamic proxy implements the ExitCallBack interface loaded by name and is
	 * passed to out's outQuitCallBack. Any exception, such as a missing class or method, is
	 * printed and the quit request is dropped. Other channels quit through uiHandler.
	 */
	public static void SdkRequestQuit() {
		System.out.println("call SdkRequestQuit");
		if ("a-qihoo".equals(getChannel())) {
			
			QihooQuitProxy proxy = new QihooQuitProxy();
			try {
				Class<?> exitCallBackClass = Class.forName("fly.fish.othersdk.ExitCallBack");
				Object exitCallBack = Proxy.newProxyInstance(QihooQuitProxy.class.getClassLoader(), new Class[] {exitCallBackClass}, proxy);
				Method method = out.getClass().getMethod("outQuitCallBack", Activity.class, exitCallBackClass);
				method.invoke(out, activityInstance, exitCallBack);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} else {
			Message msg = new Message();
			msg.what = Constant_Quit_Game;
			uiHandler.sendMessage(msg);
		}
	}
	
	private static class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant_Init:
				break;
			case Constant_Login:
				if (showLog)
					Log.w("xxsg", "handleMessage switch case Constant_Login:");
				try {
					UnityPlayerNativeActivity.aSdkLogin();
				} catch (RemoteException e1) {
					e1.printStackTrace();
				}
				break;
			case Constant_Pay:
				String[] store  = (String[]) msg.obj;   
				// A non-numeric uid makes Integer.parseInt throw here, inside handleMessage.
				int iUid = Integer.parseInt(store[0]);   
				String goodsName = store[1];   
				String price = store[2];  
				String orderGo = store[3];
				String payNotifyURL = store[4];
				try {
					UnityPlayerNativeActivity.aSdkPay(iUid, goodsName, price, orderGo, payNotifyURL);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			case Constant_Submit_User_Info:
				String userInfo = (String)msg.obj;
				UnityPlayerNativeActivity.aSdkSubmitUserInfo(userInfo);
				break;
			case Constant_Quit_Game: 
				// The quit request is ignored until InitSDK has run.
				if (isOutInited)
					out.outQuit(activityInstance);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Answers every method of the proxied ExitCallBack; only "callback" has an effect, and each
	 * call returns null.
	 */
	public static class QihooQuitProxy implements InvocationHandler {

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) {
			String methodName = method.getName();
			if ("callback".equals(methodName)) {
				/**
				 * exitCallBack接口的callback方法。
				 * 参数result为true时提交缓存的用户信息并结束游戏，为false时不退出。
				 */
				boolean result = false;
				// With null or empty arguments result stays false, which means "do not quit".
				if (null != args && args.length > 0) {
					result = (Boolean)args[0];
				}
				if (result) {
					try {
						// getDeclaredMethod only finds outInGame if it is declared on out's
						// runtime class itself, not inherited.
						Method sentQihooDataMethod = out.getClass().getDeclaredMethod("outInGame", String.class);
						sentQihooDataMethod.invoke(out, mCachedUserInfo);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Runs after the submit attempt whether or not it succeeded.
					activityInstance.finish();
				}
				return null;
			}
			return null;
		}
		
	}
	
	/**
	 * On success data has the form "sessionID|accountID", built in loginback.
	 */
	public static void LoginSuccess(String data)
	{
		UnityPlayer.UnitySendMessage("InitialUI", "SdkLoginSuccess", data);
	}
	
	public static void LoginFail(String data)
	{
        UnityPlayer.UnitySendMessage("InitialUI", "SdkLoginFail", data);
	}
	
	public static void CheckHasExitBox() {
		UnityPlayer.UnitySendMessage("UISystem", "CheckExitBoxCallback", hasExitBox ? "1" : "0");
	}
	
	/**
	 * Once set, a login callback of type "2" restarts the game instead of only reporting the
	 * failure.
	 */
	public static void SetIsEnterGame() {
		isEnterGame = true;
	}
	
	@Override protected void onStart() {
		super.onStart();
		
		if (isOutInited) {
			out.outOnStart(this);
		}
	}
	
    @Override protected void onStop() {
		super.onStop();
        if (isOutInited) {
			out.outOnStop(this);
		}
	}
	
	/**
	 * Needs InitWxShare to have run in onCreate, since mShareHelper is used directly.
	 */
	public static void ShareTextToWX(String text) {
	    hasShared = true;
	    activityInstance.mShareHelper.ShareTextToWX(text);
	}
	
	public static boolean IsWXInstalled() {
	    return activityInstance.mShareHelper.IsWXInstalled();
	}
	
	public static void ShareWebpageToWX(String url, String title, String text) {
	    hasShared = true;
	    activityInstance.mShareHelper.ShareWebpageToWX(url, title, text);
	}
	
    public static void SoundSystemInitFinish() {
        mIsSoundSystemInited = true;
    }

    /**
     * Once Unity's sound system is up, Unity is told to pause sound and run its own pause handling
     * instead of the player being paused; before that, or when a splash requested the pause, the
     * player itself is paused.
     */
    @Override protected void onPause() {
        super.onPause();
        if (mIsSoundSystemInited && !mSplashRequestPause) {
            UnityPlayer.UnitySendMessage("SoundSystem", "OnSoundPause","");
            UnityPlayer.UnitySendMessage("GameSystem", "OnCustomApplicationPause","pause");
        } else {
            mUnityPlayer.pause();
        }
        mSplashRequestPause = false;
        if (isOutInited) {
            out.outOnPause(this);
        }
    }

    private boolean needRestart = false;
    /**
     * Makes the update query run on the first resume only for this activity instance.
     */
    private boolean queried = false;
	@Override protected void onResume() {
        super.onResume();
        // The player resumes on every resume, even when the matching pause only sent Unity
        // messages.
        mUnityPlayer.resume();
        if(!queried) {
            queried = true;
            IQueryUpdateCallback callBack = new IQueryUpdateCallback() {

                @Override
                public void onUpdateResult(int result) {
                    if (showLog) {
                        Log.d("MainActivity", "onResume result=" + result);
                    }
                }
            };
            GameSdk.queryUpdate(this, callBack);
        }
        // Messages go to Unity only after sound init, matching onPause; a pending share is
        // reported here too.
        if (mIsSoundSystemInited) {
            UnityPlayer.UnitySendMessage("SoundSystem", "OnSoundResume","");
            UnityPlayer.UnitySendMessage("GameSystem", "OnCustomApplicationPause","resume");
            if (hasShared) {
                UnityPlayer.UnitySendMessage("UISystem", "ShareWXSuccess","");
                hasShared = false;
            }
        }
        if (isOutInited) {
			out.outOnResume(this);
		}
	}

	@Override protected void onDestroy ()
	{
		// The player quits before super.onDestroy, and out is notified last.
		mUnityPlayer.quit();
		super.onDestroy();
		if (isOutInited) {
			out.outDestroy(this);
		}
	}

	@Override protected void onRestart() {
        super.onRestart();
        if (isOutInited) {
			out.outRestart(this);
		}
	}

	@Override protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (isOutInited) {
			out.outNewIntent(this, intent);
		}
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
		if (isOutInited) {
			out.outActivityResult(this, requestCode,  resultCode,  data);
		}
	}
	
	@Override public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
		// Invoked by reflection; any access, argument or invocation error is printed and does not
		// stop the configuration change.
		if (isOutInited && configurationChangedMethod != null) {
			try {
                configurationChangedMethod.invoke(out, newConfig);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
		}
	}

	@Override public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	/**
	 * Only ACTION_MULTIPLE goes to the player here; other key events take the normal route to
	 * onKeyDown and onKeyUp, which inject them as well.
	 */
	@Override public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	@Override public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override public boolean onTouchEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	/*API12*/ public boolean onGenericMotionEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	/**
	 * Adds device details to a crash report, sends it through DCAgent and then passes the crash on
	 * to the handler that was the default when this one was built.
	 */
	class MyCrashHandler implements Thread.UncaughtExceptionHandler{
		private final static String TAG="XXSG";
		
		private Thread.UncaughtExceptionHandler defaultUEH;	
		public MyCrashHandler(){
			this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
	    }

	    public void uncaughtException(Thread thread, Throwable ex) {
	        Writer info = new StringWriter();// 这里使用的是字符流，
	        PrintWriter printWriter = new PrintWriter(info);// 是将info包起来，
	        StackTraceElement[] trace = ex.getStackTrace();
	        // Three extra frames follow the real ones: a 10-frame trace becomes 13, with indexes
	        // 10 to 12 holding model, release and fingerprint.
	        StackTraceElement[] trace2 = new StackTraceElement[trace.length + 3];
	        System.arraycopy(trace, 0, trace2, 0, trace.length);
	        //在调用栈末尾附加设备信息
	        trace2[trace.length + 0] = new StackTraceElement("Android", "MODEL", Build.MODEL, -1);
	        trace2[trace.length + 1] = new StackTraceElement("Android", "VERSION", Build.VERSION.RELEASE, -1);
	        trace2[trace.length + 2] = new StackTraceElement("Android", "FINGERPRINT", Build.FINGERPRINT, -1);
	        ex.setStackTrace(trace2);
	        ex.printStackTrace(printWriter);
	        String stacktrace = info.toString();
	        printWriter.close();
	        String fileName = "unKnowError";
	        // The report is only sent when external storage is mounted; the crash is passed on
	        // either way.
	        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

	            DCAgent.reportError(fileName, stacktrace);
	        }
	        // Delegating lets the previous default handler finish the usual crash handling.
	        defaultUEH.uncaughtException(thread, ex);
	    }
	}
	
	/**
	 * Guarded by isOutInited, so later calls, such as the one from _startSplashActivity, do
	 * nothing. Order: build the result callbacks, get out, start launch init, forward onCreate,
	 * register the callbacks with gamekey, then mark init done.
	 */
	public void InitSDK() {
		if (!isOutInited) {
			outCallback = new OutFace.FlyFishSDK() {
				
				@Override
				public void queryback(String type, String out_trade_no,
						String failurl, String costno) throws RemoteException {
					if (showLog)
						Log.w("xxsg", "queryback: " + type);
				}
				
				@Override
				public void payback(String type, String out_trade_no,
						String goodink, String tradeno, String failurl,
						String costno) throws RemoteException {
					if (showLog)
						Log.w("xxsg", "payback: " + type);
				}
				
				@Override
				public void loginback(String sessionID, String accountID,
						String type, String customstring) throws RemoteException {
					if (showLog)
						Log.w("xxsg", "loginback: " + type);
					// Example: sessionID "abc" and accountID "42" produce "abc|42" for Unity.
					if("0".equals(type)){//登陆成功，可以拿到sessionID，到游戏中验证sessionID的合法性。
						String values = sessionID + "|" + accountID;
						LoginSuccess(values);
						Log.w("baidu_r", "zhuxiao status 0: " + type);
						if (needRestart) {
							Log.w("baidu_r", "zhuxiao status 1: " + type);
							needRestart = false;
							new Handler().postDelayed(new Runnable(){
							    public void run() {
							    	restartGame();
							    }
							}, 100);
						}
					}else{
						LoginFail(type);
						// A type "2" result after the game was entered restarts the app 100 ms
						// later; before that it is only reported.
						if ("2".equals(type) && isEnterGame) {
							new Handler().postDelayed(new Runnable(){
							    public void run() {
							    	restartGame();
							    }
							}, 100);
						}
					}
				}
				
				@Override
				public void initback(String type) throws RemoteException {
					if (showLog)
						Log.w("xxsg", "initback: " + type);
					// A pending login and a pending pay are both served if both flags are set. For
					// two channels login is posted to the UI thread; otherwise it runs on the
					// callback's thread.
					if("0".equals(type)){//初始化成功
				        isinit = true;
				        if (showLog)
				        	Log.w("xxsg", "initback, initFromLogin: " + initFromLogin + ", initFromPay: " + initFromPay);
				        if (initFromLogin) {
				        	initFromLogin = false;
				        	if ("a-papa".equals(getChannel()) || "a-tencent".equals(getChannel())) {
				        		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
					                public void run() {
					                	out.login(activityInstance,"myself", gamekey);
					                }
					            });

					            
					        } else {
					        	out.login(activityInstance,"myself", gamekey);
					        }

				        }
				        if (initFromPay) {
				        	initFromPay = false;
					        // The order is placed with the parameters stored by the last accepted
					        // aSdkPay; the empty string fills one argument position.
					        out.pay(activityInstance,mOrderGo, mPayNotifyURL, mPrice, mGoodsName, "", gamekey);
				        }
					}else{
						// On failure both pending flags are cleared; only a pending login is
						// reported to Unity, and a pending pay ends silently.
						isinit = false;
						if (initFromLogin) {
				        	initFromLogin = false;
				        	LoginFail(type);
						}
						if (initFromPay) {
				        	initFromPay = false;
						}
						if("2".equals(type)){//网络异常，提示检查网络
							Toast toast = Toast.makeText(activityInstance, "网络异常，请检查网络连接！", Toast.LENGTH_SHORT);
							toast.show();
						}
					}
				}
			};
			out = OutFace.getInstance(this);
			out.setDebug(true);
		        
			// The listener records whether an exit box exists and tells Unity at once if sound is
			// already up; otherwise Unity must ask through CheckHasExitBox.
			out.outInitLaunch(this, false, new CallBackListener() {
			
				@Override
				public void callback(int code, boolean isHasExitBox) {
					hasExitBox = isHasExitBox;
					if (mIsSoundSystemInited) {
						UnityPlayer.UnitySendMessage("UISystem", "CheckExitBoxCallback", hasExitBox ? "1" : "0");
					}
					if (showLog)
						Log.w("xxsg", "out.outInitLaunch::callback: " + code);
					// A login or pay asked for before InitSDK ran is still pending, and this
					// init's initback serves it.
					if ( code == 0){//启动成功后初始化SDK
						out.init(cpid, gameid, gamekey, gamename);
					}
				}
			});
	        // out receives onCreate and the result callbacks only after the launch request is
	        // made.
	        out.outOnCreate(this);
	        out.callBack(outCallback, gamekey);
	        
	    	isOutInited = true;
		}
	}
	
	/**
	 * Receives the init, login, pay and query results from out; set once, in the first InitSDK
	 * call.
	 */
	public OutFace.FlyFishSDK outCallback = null;

	/**
	 * Static entry for Unity; forwards to the live instance.
	 */
	public static void startSplashActivity() {
		activityInstance._startSplashActivity();
	}
	public void _startSplashActivity() {
		// For this channel the SDK is started here too; this is a no-op if InitSDK already ran.
		if ("a-tencent".equals(getChannel())) {
			InitSDK();
		}
		// A positive Extra_Splash value in the manifest meta-data opens SplashActivity with a fade
		// transition.
		if (getExtraSplash() > 0) {
			Intent mainIntent = new Intent(this, SplashActivity.class);
			startActivity(mainIntent);
			/**
			 * 加入activity切换动画
			 */
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}
	
	/**
	 * Schedules KXQP to launch 100 ms from now, then ends the process; FLAG_CANCEL_CURRENT
	 * replaces any earlier pending intent with the same id.
	 */
	public static void restartGame() {
		Intent mStartActivity = new Intent(activityInstance, KXQP.class);
		int mPendingIntentId = 123456;
		PendingIntent mPendingIntent = PendingIntent.getActivity(activityInstance, mPendingIntentId, mStartActivity,
		        PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager mgr = (AlarmManager) activityInstance.getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
		Log.w("baidu_r", "zhuxiao status 3: ");
		System.exit(0);
	}
	

	
	/**
	 * Reads the DC_CHANNEL meta-data, or returns "" if the package lookup fails; callers compare
	 * with "literal".equals(...), so a non-matching value simply takes the default path.
	 */
	public static String getChannel() {
         String channel = "";
         PackageManager pm = activityInstance.getPackageManager();
         try {  
                ApplicationInfo appInfo = pm.getApplicationInfo(activityInstance.getPackageName(), PackageManager.GET_META_DATA);  
                channel = appInfo.metaData.getString("DC_CHANNEL");
             } catch (PackageManager.NameNotFoundException e) {  
                e.printStackTrace();
             }
         return channel;
	}

    /**
     * Bundle.getInt returns 0 for a missing key, so no Extra_Splash entry means no extra splash.
     */
    public static int getExtraSplash() {
        int extraSplash = 0;
        PackageManager pm = activityInstance.getPackageManager();
        try {  
               ApplicationInfo appInfo = pm.getApplicationInfo(activityInstance.getPackageName(), PackageManager.GET_META_DATA);  
               extraSplash = appInfo.metaData.getInt("Extra_Splash");
            } catch (PackageManager.NameNotFoundException e) {  
               e.printStackTrace();
            }
        return extraSplash;
}
	
	/**
	 * A null or empty versionName becomes "0.0.0"; any exception yields "".
	 */
	public static String getAppVersion() {
		String currentVersion="";
        try{
           PackageManager manager =activityInstance.getPackageManager();
	   PackageInfo info = manager.getPackageInfo(activityInstance.getPackageName(), 0);
           currentVersion = info.versionName;
           if(currentVersion == null || currentVersion.length() <= 0) {
               currentVersion = "0.0.0";
           }
        } catch (Exception e) {
        }
        return currentVersion;
	}
	
	/**
	 * Opens the URL with an ACTION_VIEW intent, started on the UI thread of the current Unity
	 * activity.
	 */
	public static void StartDownload(final String url) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
            public void run() {
                Uri uri = Uri.parse(url);  
                Intent it= new Intent(Intent.ACTION_VIEW, uri);
                UnityPlayer.currentActivity.startActivity(it);
            }
        });
	}
	
	/**
	 * Starts a new CopyAssetBundleTask on each call, passing isSize as its only argument.
	 */
	public static void startCopyAssetBundles(boolean isSize) {
		new CopyAssetBundleTask().execute(isSize);
	}

}
