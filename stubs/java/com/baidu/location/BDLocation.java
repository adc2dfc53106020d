// Stand-in for Baidu location (a device service, not available here): a fix carrying an address.
package com.baidu.location;

public class BDLocation {
	private final String addrStr;

	public BDLocation(String addrStr) {
		this.addrStr = addrStr;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
