package com.syvitia.sdk.payment.service;

import com.syvitia.sdk.service.request.general.IGGDefaultRequestHeaders;

/**
 * The device's identifying headers, sent with every payment request.
 */
public class IGGDeviceInfoHeaderDelegate extends IGGDefaultRequestHeaders {
}
