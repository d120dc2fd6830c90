/*
 * Reads and writes the price fields of an item's JSON object, so IGGGameItem can keep one flat
 * object. Setters replace the micros and the store fields one at a time.
 */
package com.syvitia.sdk.payment.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The prices of a store item: the server's price and the store's localised price.
 */
public class IGGGameItemPurchase {
    private double price;
    /**
     * Millionths of the store currency unit, so 0.99 is stored as 990000.
     */
    private long googlePlayPriceAmountMicros;
    private String thirdPlatformCurrencyPrice;
    private String thirdPlatformPriceCurrencyCode;
    private String thirdPlatformOriginalCurrencyPrice;

    static IGGGameItemPurchase createFromJSON(JSONObject json) throws JSONException {
        IGGGameItemPurchase purchase = new IGGGameItemPurchase();
        // price is required: getDouble throws if it is missing or not a number, which fails the
        // item; price_amount_micros defaults to 0 when absent.
        purchase.price = json.getDouble("price");
        purchase.googlePlayPriceAmountMicros = json.optLong("price_amount_micros");
        // The null fallback keeps absent store fields null rather than empty, and putOpt below
        // skips null values, so an absent field stays absent through a save and a load.
        purchase.thirdPlatformCurrencyPrice = json.optString("store_price", null);
        purchase.thirdPlatformPriceCurrencyCode = json.optString("store_currency_code", null);
        purchase.thirdPlatformOriginalCurrencyPrice = json.optString("store_original_price", null);
        return purchase;
    }

    void putInJSON(JSONObject json) throws JSONException {
        // price and the micros are always written, so an item read without price_amount_micros is
        // saved with 0.
        json.put("price", price).put("price_amount_micros", googlePlayPriceAmountMicros)
                .putOpt("store_price", thirdPlatformCurrencyPrice)
                .putOpt("store_currency_code", thirdPlatformPriceCurrencyCode)
                .putOpt("store_original_price", thirdPlatformOriginalCurrencyPrice);
    }

    public double getPrice() {
        return price;
    }

    public long getGooglePlayPriceAmountMicros() {
        return googlePlayPriceAmountMicros;
    }

    public void setGooglePlayPriceAmountMicros(long googlePlayPriceAmountMicros) {
        this.googlePlayPriceAmountMicros = googlePlayPriceAmountMicros;
    }

    public String getThirdPlatformCurrencyPrice() {
        return thirdPlatformCurrencyPrice;
    }

    public void setThirdPlatformCurrencyPrice(String thirdPlatformCurrencyPrice) {
        this.thirdPlatformCurrencyPrice = thirdPlatformCurrencyPrice;
    }

    public String getThirdPlatformPriceCurrencyCode() {
        return thirdPlatformPriceCurrencyCode;
    }

    public void setThirdPlatformPriceCurrencyCode(String thirdPlatformPriceCurrencyCode) {
        this.thirdPlatformPriceCurrencyCode = thirdPlatformPriceCurrencyCode;
    }

    public void setThirdPlatformOriginalCurrencyPrice(String thirdPlatformOriginalCurrencyPrice) {
        this.thirdPlatformOriginalCurrencyPrice = thirdPlatformOriginalCurrencyPrice;
    }
}
