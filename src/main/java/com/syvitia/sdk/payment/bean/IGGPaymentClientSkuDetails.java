/*
 * Copies one SKU's store price into a common shape from Google Play Billing, the in-app billing v3
 * helper or Samsung IAP; the object is read-only after construction.
 */
package com.syvitia.sdk.payment.bean;

import com.samsung.android.sdk.iap.lib.vo.ProductVo;

/**
 * A store's price of one SKU, whatever the store.
 */
public class IGGPaymentClientSkuDetails {
    private String sku;
    private String price;
    private long priceAmountMicros;
    private String priceCurrencyCode;
    private String originalPrice;

    /** Google Play Billing */
    public IGGPaymentClientSkuDetails(String skuType, com.android.billingclient.api.SkuDetails details) {
        sku = details.getSku();
        price = details.getPrice();
        priceAmountMicros = details.getPriceAmountMicros();
        priceCurrencyCode = details.getPriceCurrencyCode();
        // Only Google Play Billing supplies a separate original price; the other sources repeat
        // the current price.
        originalPrice = details.getOriginalPrice();
    }

    /** In-app billing v3 helper */
    public IGGPaymentClientSkuDetails(com.android.trivialdrives.util.SkuDetails details) {
        sku = details.getSku();
        price = details.getPrice();
        priceAmountMicros = details.getPriceAmountMicros();
        // The helper already reports micros, so they are copied unchanged.
        priceCurrencyCode = details.getPriceCurrencyCode();
        originalPrice = price;
    }

    /** Samsung */
    public IGGPaymentClientSkuDetails(ProductVo product) {
        sku = product.getItemId();
        price = product.getItemPriceString();
        // Samsung gives a decimal price, so micros are computed: 0.99 * 1000000 rounds to 990000
        // even if the double product lands just below it.
        priceAmountMicros = Math.round(product.getItemPrice() * 1000000);
        priceCurrencyCode = product.getCurrencyCode();
        originalPrice = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }
}
