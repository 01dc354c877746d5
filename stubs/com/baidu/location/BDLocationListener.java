// Stand-in for the Baidu location SDK, which no registry serves: the listener LocationClient
// delivers each fix to, on the main thread.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
