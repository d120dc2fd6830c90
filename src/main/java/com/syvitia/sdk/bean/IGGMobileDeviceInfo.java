/*
 * Immutable holder of the push registration id that a device was registered under.
 */
package com.syvitia.sdk.bean;

/**
 * A device as registered with the push server.
 */
public class IGGMobileDeviceInfo {

	private String regId;

	public IGGMobileDeviceInfo(String regId) {
		this.regId = regId;
	}

	/**
	 * @return the registration id the server knows the device by
	 */
	public String getRegId() {
		return regId;
	}
}
