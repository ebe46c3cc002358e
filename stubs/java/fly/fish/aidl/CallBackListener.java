// Stand-in for the channel SDK's launch callback (the SDK is not served).
package fly.fish.aidl;

public interface CallBackListener {
	void callback(int code, boolean isHasExitBox);
}
