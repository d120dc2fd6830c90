/*
 * Renaming a constant changes the d_type value sent to the server.
 */
package com.syvitia.sdk.push;

/**
 * The push services; the name is sent to the server as d_type.
 */
public enum IGGPushType {
	ADM,
	FCM,
	GCM,
	GETUI
}
