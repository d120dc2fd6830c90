/*
 * Wraps IGGPaymentService to list MyCard items and to fetch an order serial number. loadItems
 * creates the payment service and keeps it in a field; getOrderNumber reuses that field, so
 * loadItems must run first on the same instance. Item results arrive as JSON text that is parsed
 * into IGGGameItem objects, while serial results are passed on as plain strings.
 */
package com.syvitia.sdk.service;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理MyCard订单信息
 * 通过包装IGGPaymentService的loadItems和getOrdersSerialNumber服务，拿到自己的订单号
 */
public class IGGMycardOrderInfoService {

    public interface PaymentItemsListener{
        public void onPaymentItemsLoadFinished(IGGException exception, List<IGGGameItem> itemList);
    }

    public interface PaymentItemsOrdersSerialListener{
        public void onPaymentItemsOrdersSerialFinished(String serialID);
    }

    private IGGPaymentService paymentService;
    private final static String TAG = "IGGMycardOrderInfoService";

    public IGGMycardOrderInfoService(){
    }


    /**
     * 加载可用mycard列表
     * @param iggId
     * @param channelName
     * @param paymentItemsListener
     */
    public void loadItems(String iggId, String channelName, final PaymentItemsListener paymentItemsListener){
        // Each loadItems call replaces any payment service created earlier.
        this.paymentService = new IGGPaymentService();
        this.paymentService.loadItems(iggId, channelName, new IGGPaymentService.PaymentItemsListener() {
            @Override
            public void onPaymentItemsLoadFinished(IGGException exception, String result) {
                // An error reported by the payment service is forwarded as it is, with a null
                // list.
                if (exception.isOccurred()){
                    paymentItemsListener.onPaymentItemsLoadFinished(exception, null);
                    return;
                }

                ArrayList<IGGGameItem> rstList = new ArrayList<IGGGameItem>();

                try {
                    JSONObject resultJson = new JSONObject(result);
                    // Expects an "error" object with an integer code; a non-zero code becomes an
                    // exception built from its decimal text, for example 5 becomes "5".
                    int code = resultJson.getJSONObject("error").getInt("code");
                    if (code != 0){
                        paymentItemsListener.onPaymentItemsLoadFinished(IGGException.exception(code + ""), null);
                        return;
                    }
                    // card_data is read as a string and then parsed again as a JSON array of item
                    // objects.
                    JSONArray rstArray = new JSONArray(resultJson.getJSONObject("data").getString("card_data"));
                    for (int i = 0; i < rstArray.length(); i++) {
                        rstList.add(IGGGameItem.createFromJSON(rstArray.getJSONObject(i)));
                    }
                }catch (JSONException e){
                    LogUtils.e(TAG, "", e);
                    // Any missing key or malformed JSON, including inside one item, reports this
                    // fixed exception and drops the items already parsed.
                    paymentItemsListener.onPaymentItemsLoadFinished(IGGExceptionUtils.instantiatedIGGException("120101", "10", 301), null);
                    return;
                }



                // On success the original, non-occurred exception is passed with the list; an
                // empty card_data array yields an empty list.
                paymentItemsListener.onPaymentItemsLoadFinished(exception, rstList);
            }
        });
    }

    /**
     * 从mycard获取相应订单号
     * @param channelId
     * @param userId
     * @param itemId
     * @param amount
     * @param payload
     * @param paymentItemsOrdersSerialListener
     */
    public void getOrderNumber(String channelId, String userId, int itemId, int amount, String payload, final PaymentItemsOrdersSerialListener paymentItemsOrdersSerialListener) {
        // Delegates with an empty card number and an empty card key.
        getOrderNumber(channelId, userId, itemId, amount, "", "", payload, paymentItemsOrdersSerialListener);
    }

    /**
     * 从mycard获取相应订单号
     * @param channelId
     * @param userId
     * @param itemId
     * @param amount
     * @param card_number
     * @param card_sn_ps_key
     * @param payload
     * @param paymentItemsOrdersSerialListener
     */
    public void getOrderNumber(String channelId, String userId, int itemId, int amount, String card_number,String card_sn_ps_key,String payload, final PaymentItemsOrdersSerialListener paymentItemsOrdersSerialListener) {
        // The fifth argument (the currency) is always sent as an empty string.
        paymentService.getOrdersSerialNumber(channelId, userId, itemId, amount, "", card_number, card_sn_ps_key, payload, new IGGPaymentService.PaymentItemsOrdersSerialListener() {
            @Override
            public void onPaymentItemsOrdersSerialFinished(IGGException exception, String result){
                // The exception is not passed on; the listener receives only the serial text, with
                // null turned into an empty string.
                String rstString = result == null? "" : result;
                paymentItemsOrdersSerialListener.onPaymentItemsOrdersSerialFinished(rstString);
            }
        });
    }
}
