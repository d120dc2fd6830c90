/*
 * Receives loaded game items with the exception of the load, and separately the items read from a
 * cache.
 */
package com.syvitia.sdk.payment.flow.listener;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;

import java.util.List;

public interface IIGGLoadItemsListener {

    void onPaymentItemsLoadFinished(IGGException exception, List<IGGGameItem> items);

    void onLoadCachePaymentItemsFinished(List<IGGGameItem> items);
}
