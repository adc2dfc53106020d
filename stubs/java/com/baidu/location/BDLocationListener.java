// Stand-in for Baidu location (a device service, not available here): receives a fix.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
