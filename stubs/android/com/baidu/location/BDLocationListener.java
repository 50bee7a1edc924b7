// Stand-in for the location SDK's listener: receives each result from LocationClient on the main thread.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
