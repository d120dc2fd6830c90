/*
 * Adds store prices to game items. It builds a payment client proxy for the given payment type,
 * turns each item id into a SKU string, queries the client for subscription and in-app SKU
 * details, and copies the price fields of every matching SKU onto the item's purchase object. The
 * lists are updated in place and the same list objects are then handed to the composed listener.
 * The query callback's error is not inspected, and the listener is always given noneException, so
 * items with no matching SKU keep whatever price fields they already had. destroy releases the
 * client.
 */
package com.syvitia.sdk.payment.flow.composing;

import android.app.Activity;
import android.text.TextUtils;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentClientSkuDetails;
import com.syvitia.sdk.payment.flow.client.IGGPaymentClientProxy;
import com.syvitia.sdk.payment.flow.client.google.GoogleBillingPaymentClient;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientInitializeListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientQuerySkuDetailsResponseListener;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付项 组装器
 */
public class IGGPaymentItemsComposer implements IGGPaymentClientInitializeListener {

    private static final String TAG = "IGGPaymentItemsComposer";

    private IGGPaymentClientProxy paymentClient;

    /**
     * The client is initialized only when the proxy wraps a GoogleBillingPaymentClient.
     * onInitialized does nothing, so compose does not wait for initialization to finish.
     */
    public IGGPaymentItemsComposer(Activity context, IGGSDKConstant.PaymentType paymentType) {
        paymentClient = new IGGPaymentClientProxy(context, paymentType);

        if (paymentClient.getPaymentClient() instanceof GoogleBillingPaymentClient) {
            paymentClient.init(this);
        }
    }

    @Override
    public void onInitialized(IGGException error) {

    }

    /**
     * 组合 支付项
     * @param gameSubsItems 支付订阅项
     * @param gameInAppItems 支付项
     * @param listener 组合监听器
     */
    public void compose(ArrayList<IGGGameItem> gameSubsItems, ArrayList<IGGGameItem> gameInAppItems,
                        final IGGPaymentCardsComposedListener listener) {
        querySkuDetails(gameSubsItems, gameInAppItems, listener);
    }

    /**
     * 加载sku详情
     * @param gameSubsItems 订阅项
     * @param gameInAppItems 内购项
     * @param listener 查询sku详情后的监听
     */
    private void querySkuDetails(final ArrayList<IGGGameItem> gameSubsItems, final ArrayList<IGGGameItem> gameInAppItems,
                                 final IGGPaymentCardsComposedListener listener) {
        // Null item lists are allowed and yield empty SKU lists, which are still passed to the
        // query. Ids become SKUs through String.valueOf, so an id of 1001 is queried as "1001".
        final ArrayList<String> subsSkus = new ArrayList<String>();
        final ArrayList<String> inAppSkus = new ArrayList<String>();

        if (gameSubsItems != null) {
            StringBuilder iggSkuIds = new StringBuilder();
            iggSkuIds.append("Sub item ID:");
            for (IGGGameItem item : gameSubsItems) {
                iggSkuIds.append(" ");
                iggSkuIds.append(item.getId());
                subsSkus.add(String.valueOf(item.getId()));
            }
            LogUtils.i(TAG, iggSkuIds.toString());
        }

        if (gameInAppItems != null) {
            StringBuilder iggSkuIds = new StringBuilder();
            iggSkuIds.append("InApp item ID:");
            for (IGGGameItem item : gameInAppItems) {
                iggSkuIds.append(" ");
                iggSkuIds.append(item.getId());
                inAppSkus.add(String.valueOf(item.getId()));
            }
            LogUtils.i(TAG, iggSkuIds.toString());
        }

        // The in-app SKUs come first and the subscriptions second, which is the reverse of this
        // method's parameter order.
        paymentClient.querySkuDetails(inAppSkus, subsSkus, new IGGPaymentClientQuerySkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(IGGException error, List<IGGPaymentClientSkuDetails> skuDetailsList) {

                // Both lists are filled from the same detail list. A SKU present in both would
                // therefore set the price on items in each list.
                fillThirdPlatformPrice(skuDetailsList, gameSubsItems);
                fillThirdPlatformPrice(skuDetailsList, gameInAppItems);

                onPaymentCardsComposed(IGGException.noneException(), listener, gameSubsItems, gameInAppItems);
            }
        });

    }

    /**
     * Checks every detail against every item, which costs details × items comparisons. If either
     * list is null, nothing is changed.
     */
    private void fillThirdPlatformPrice(List<IGGPaymentClientSkuDetails> skuDetailsList, List<IGGGameItem> items) {
        if (items != null && skuDetailsList != null) {
            for (IGGPaymentClientSkuDetails skuDetails : skuDetailsList) {
                LogUtils.i(TAG, "SkuDetails ID:" + skuDetails.getSku()
                        + ", SkuDetails Price:" + skuDetails.getPrice()
                        + ", SkuDetails Price Currency Code:" + skuDetails.getPriceCurrencyCode()
                        + ", SkuDetails OriginalPrice： " + skuDetails.getOriginalPrice());

                for (IGGGameItem item : items) {
                    fillThirdPlatformPrice(skuDetails, item);
                }
            }
        }
    }

    private void fillThirdPlatformPrice(IGGPaymentClientSkuDetails skuDetails, IGGGameItem item) {
        try {
            // Matching compares the item id's toString with the SKU string. An exception here,
            // such as a null id or null purchase, is logged and skipped so the remaining items are
            // still filled.
            if (TextUtils.equals(item.getId().toString(), skuDetails.getSku())) {
                item.getPurchase().setGooglePlayPriceAmountMicros(skuDetails.getPriceAmountMicros());
                item.getPurchase().setThirdPlatformCurrencyPrice(skuDetails.getPrice());
                item.getPurchase().setThirdPlatformPriceCurrencyCode(skuDetails.getPriceCurrencyCode());
                item.getPurchase().setThirdPlatformOriginalCurrencyPrice(skuDetails.getOriginalPrice());
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "fillThirdPlatformPrice", e);
        }
    }

    /**
     * 组装支付项 结束
     * @param error 错误信息
     * @param listener 组装监听器
     * @param subItems 订阅项列表
     * @param inAppItems 项列表
     */
    private void onPaymentCardsComposed(IGGException error, final IGGPaymentCardsComposedListener listener,
                                        final List<IGGGameItem> subItems, final List<IGGGameItem> inAppItems) {
        // A null listener is tolerated, and the composed lists are then simply dropped.
        if (listener != null) {
            listener.onPaymentCardsComposed(error, subItems, inAppItems);
        }
    }

    /**
     * 释放 组装器的 spdk 资源
     */
    public void destroy() {
        if (paymentClient != null) {
            LogUtils.i(TAG, "IGGPaymentItemsComposer destroy:" + paymentClient);
            paymentClient.destroy();
        }
    }

    /**
     * 项 组合监听器
     */
    public interface IGGPaymentCardsComposedListener {

        /**
         * 组合项已完成
         * @param error 错误信息
         * @param gameSubsItems 订阅项列表
         * @param gameInAppItems 项列表
         */
        public void onPaymentCardsComposed(IGGException error, List<IGGGameItem> gameSubsItems, List<IGGGameItem> gameInAppItems);
    }
}
