// Stand-in for the Baidu location SDK (a device): the options the app sets.
package com.baidu.location;

public class LocationClientOption {

	boolean needAddress;
	int scanSpan;

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	/** Milliseconds between reports; 0 or less reports once. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	/**
	 * Ignored; in Baidu, "all" requests address fields.
	 */
	public void setAddrType(String addrType) {
	}
}
