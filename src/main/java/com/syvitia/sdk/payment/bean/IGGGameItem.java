/*
 * A store item read from and written to one flat JSON object; its price fields share that object
 * with id and title through IGGGameItemPurchase.
 */
package com.syvitia.sdk.payment.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品 (a store card: {"id", "title", "price"}); its id is the store's SKU.
 */
public class IGGGameItem {
    private Integer id;
    private String title;
    private IGGGameItemPurchase purchase;

    public static IGGGameItem createFromJSON(JSONObject json) throws JSONException {
        IGGGameItem item = new IGGGameItem();
        // getInt throws JSONException when id is missing or cannot be converted to an int, which
        // fails the whole item; a missing title becomes an empty string.
        item.id = json.getInt("id");
        item.title = json.optString("title");
        item.purchase = IGGGameItemPurchase.createFromJSON(json);
        return item;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject().put("id", id).put("title", title);
        purchase.putInJSON(json);
        return json;
    }

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public IGGGameItemPurchase getPurchase() {
        return purchase;
    }
}
