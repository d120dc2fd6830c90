package com.syvitia.sdk.push;

/**
 * A push service the device can register with (FCM, ADM, GCM or GeTui).
 */
public interface IIGGPushNotification {

	/**
	 * Initialize the push service and register the device for the given account.
	 */
	void initialize(String iggId);

	/**
	 * Unregister the device and tear the push service down.
	 */
	void uninitialize();

	/**
	 * @return true when this device can use the push service
	 */
	boolean isSupported();
}
