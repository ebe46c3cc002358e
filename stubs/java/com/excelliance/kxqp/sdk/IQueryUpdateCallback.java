// Stand-in for the update service's callback (not served).
package com.excelliance.kxqp.sdk;

public interface IQueryUpdateCallback {
	void onUpdateResult(int result);
}
