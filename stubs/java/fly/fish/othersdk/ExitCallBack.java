// Stand-in for the channel SDK's exit callback (the SDK is not served); the activity loads it by name.
package fly.fish.othersdk;

public interface ExitCallBack {
	void callback(boolean result);
}
