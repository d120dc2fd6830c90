/*
 * Turns the payment service's JSON reply into two lists of game items, subscription cards and
 * in-app cards, plus a purchase-limit bit mask, and hands them to a listener. Subclasses supply
 * loadItems. parseResult either delivers a Result or an error with a null result.
 * IGGServiceResultListener adapts the service's PaymentItemsListener callback: a successful
 * reply's JSON goes to onFinish, and an error is routed by its numeric code to a network,
 * response-data or unknown-error handler.
 */
package com.syvitia.sdk.payment.flow.composing;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentPurchaseLimitation;
import com.syvitia.sdk.service.IGGPaymentService;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付 卡信息 加载器的 基类
 */
public abstract class BasePaymentCardsLoader {

    private static final String TAG = "BasePaymentCardsLoader";

    /**
     * Protected so subclasses can read the identity and channel and call the service when they
     * load; each loader builds its own service instance.
     */
    protected String IGGID;
    protected String channelName;
    protected IGGPaymentService service = new IGGPaymentService();

    /**
     * 创建 支付卡信息加载器
     * @param IGGID 全平台id
     * @param channelName 渠道名称
     */
    public BasePaymentCardsLoader(String IGGID, String channelName) {
        this.IGGID = IGGID;
        this.channelName = channelName;
    }

    /**
     * 加载 支付 卡信息
     * @param listener 加载监听器
     */
    public abstract void loadItems(IGGPaymentCardsLoadedListener listener);

    /**
     * 解析 支付卡信息 结果
     * @param jsonResult 支付 支付卡信息的 回调 JSON对象
     * @param listener 回调监听
     */
    protected void parseResult(String jsonResult, IGGPaymentCardsLoadedListener listener) {
        try {
            JSONObject jsonObj = new JSONObject(jsonResult);

            // A non-zero server code is wrapped with prefix 120104/10 and reported at once, and
            // "data" is never read.
            int errorCode = jsonObj.getJSONObject("error").getInt("code");
            if (errorCode != 0) {
                listener.onPaymentCardsLoaded(IGGExceptionUtils.instantiatedIGGException("120104", "10", errorCode), null);
            } else {
                JSONObject jsonData = jsonObj.getJSONObject("data");

                // All three parts must parse before the listener is called, so one missing key
                // discards the whole reply rather than giving a partial Result.
                int purchaseLimit = parseLimitation(jsonData);
                ArrayList<IGGGameItem> gameSubItemArray = parseSubsItems(jsonData);
                ArrayList<IGGGameItem> gameItemArray = parseInAppItems(jsonData);

                listener.onPaymentCardsLoaded(IGGException.noneException(), new Result(gameSubItemArray, gameItemArray, purchaseLimit));
            }

        } catch (Exception e) {
            LogUtils.e(TAG, "load items!", e);
            listener.onPaymentCardsLoaded(IGGExceptionUtils.instantiatedIGGException("120103", "20"), null);
        }
    }

    private ArrayList<IGGGameItem> parseSubsItems(JSONObject jsonData) throws JSONException {
        String subCardList = jsonData.getString("sub_card");
        return parseCards(subCardList);
    }

    private ArrayList<IGGGameItem> parseInAppItems(JSONObject jsonData) throws JSONException {
        String cardList = jsonData.getString("card_data");
        return parseCards(cardList);
    }

    /**
     * Parses the string as a JSON array and builds one item per element in array order. An empty
     * array gives an empty list, never null.
     */
    private ArrayList<IGGGameItem> parseCards(String jsonString) throws JSONException {
        JSONArray cardListJson = new JSONArray(jsonString);

        ArrayList<IGGGameItem> gameItemList = new ArrayList<>();
        for (int i = 0; i < cardListJson.length(); i++) {
            JSONObject cardJson = cardListJson.getJSONObject(i);
            gameItemList.add(IGGGameItem.createFromJSON(cardJson));
        }

        return gameItemList;
    }

    /**
     * Starts from the None value and ORs in the User and Device flags. When both booleans are
     * false the result is just None, and when both are true it carries both flags. Both keys are
     * required, and either one missing throws and fails the parse.
     */
    private int parseLimitation(JSONObject jsonData) throws JSONException {
        int result = IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationNone.getValue();

        boolean ifUserLimit = jsonData.getBoolean("user_limit");
        if (ifUserLimit) {
            result |= IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationUser.getValue();
        }
        LogUtils.i(TAG, "user_limit=>" + ifUserLimit);

        boolean ifDeviceLimit = jsonData.getBoolean("device_limit");
        if (ifDeviceLimit) {
            result |= IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationDevice.getValue();
        }
        LogUtils.i(TAG, "ifDeviceLimit=>" + ifDeviceLimit);

        return result;
    }

    /**
     * 加载完成后的结果
     */
    public class Result {
        private ArrayList<IGGGameItem> gameSubsItems;
        private ArrayList<IGGGameItem> gameInAppItems;
        private int purchaseLimit;

        public Result(ArrayList<IGGGameItem> gameSubsItems, ArrayList<IGGGameItem> gameInAppItems, int purchaseLimit) {
            this.gameSubsItems = gameSubsItems;
            this.gameInAppItems = gameInAppItems;
            this.purchaseLimit = purchaseLimit;
        }

        public ArrayList<IGGGameItem> getIGGGameSubItems() {
            return gameSubsItems;
        }

        public ArrayList<IGGGameItem> getIGGGameItems() {
            return gameInAppItems;
        }

        public int getPurchaseLimit() {
            return purchaseLimit;
        }
    }

    public interface IGGPaymentCardsLoadedListener {
        public void onPaymentCardsLoaded(IGGException error, Result result);
    }

    /**
     * Static, so subclasses can be created without a loader instance. They only implement the four
     * outcome hooks.
     */
    protected abstract static class IGGServiceResultListener implements IGGPaymentService.PaymentItemsListener {

        @Override
        public void onPaymentItemsLoadFinished(IGGException error, String jsonResult) {
            if (error.isOccurred()) {
                parseException(error);
            } else {
                onFinish(jsonResult);
            }
        }

        /**
         * If the code cannot be read as an integer, errorCode stays 0 and falls to onUnknownError.
         * For example, 4000 or 6000 goes to onNetError, and 5000 or 5001 goes to
         * onResponseDataError.
         */
        private void parseException(IGGException error) {
            int errorCode = 0;
            try {
                errorCode = error.getCodeInteger();
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }
            switch (errorCode) {
                case 4000:
                case 6000:
                    onNetError(error);
                    break;
                case 5000:
                case 5001:
                    onResponseDataError(error);
                    break;
                default:
                    onUnknownError(error);
            }
        }

        public abstract void onFinish(String jsonResult);

        public abstract void onUnknownError(IGGException error);

        public abstract void onNetError(IGGException error);

        public abstract void onResponseDataError(IGGException error);
    }
}
