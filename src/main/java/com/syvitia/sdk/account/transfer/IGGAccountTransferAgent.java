/*
 * Runs an account transfer as three POST requests to the UMS service: registerForTransfer uploads
 * the sender's profile and gets back a transfer key, registrationOf fetches that profile by key on
 * the receiving side, and transfer commits it. Each public method fills a parameter map with the
 * game id and the participator's access key. It then builds a request whose finish listener parses
 * the JSON reply and sends it through an IGGServiceCall set up from the IGGSDKFundamental
 * singleton. Results reach callers only through listener callbacks, never as return values.
 * Request-level errors are mapped to status codes by the three private helpers at the end, and
 * reply-level errors are mapped inline.
 */
package com.syvitia.sdk.account.transfer;

import android.text.TextUtils;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.request.cgi.IGGCGIServiceLegacyRequest;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.service.request.prefixe.IGGServiceCall;
import com.syvitia.sdk.utils.common.IGGRuleType;
import com.syvitia.sdk.utils.common.IGGServiceURLBuilderManager;
import com.syvitia.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Transfer Agent of IGG account SDK. Used to transfer account data to an other account.
 */
public class IGGAccountTransferAgent {

    private static final String TAG = "IGGAccountTransferAgent";

    /**
     * Sent as m_game_id in every request; the IGGServiceCall itself is built with the game id held
     * by IGGSDKFundamental, not with this field.
     */
    private String gameId;
    /**
     * Written only inside the registerForTransfer callback, on success and on both failure
     * branches, and read only by stop(). It stays null until the first registration reply arrives,
     * and each later reply replaces it.
     */
    private IGGAccountTransferRegistration transferRegistration;

    /**
     * Creates a new {@code IGGAccountTransferAgent} object.
     *
     * @param gameId IGG game ID.
     */
    public IGGAccountTransferAgent(String gameId) {
        // No check is made here; a null gameId goes into every parameter map as is.
        this.gameId = gameId;
    }

    /**
     * Register for transferring account data among different IGG participators. This method will call {@code IGGAccountTransferRegistrationProfile
     * toJson()} use to format data for transferring.
     *
     * @param participator         Who opened request for transferring is referred to as <i>participator</i>.
     * @param registrationProfile  Data is selected specially for transferring.
     * @param registrationListener Account information listener. It will be returns if register finish.
     */
    public void registerForTransfer(IGGAccountTransferParticipator participator, final IGGAccountTransferRegistrationProfile registrationProfile,
                                    final IGGAccountTransferRegistrationListener registrationListener) {
        // create request parameters
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("m_game_id", gameId);
        LogUtils.i(TAG, "registerForTransfer m_game_id:" + gameId);

        // The participator must be non-null, since its access key is read before any request is
        // built.
        parameters.put("access_key", participator.getAccessKey());

        // toJson returns null when it cannot build the JSON, and that null is then stored as the
        // parameter value unchanged.
        String transferData = registrationProfile.toJson();
        parameters.put("m_transfer_data", transferData);
        LogUtils.i(TAG, "registerForTransfer m_transfer_data:" + transferData);
        // create request
        IGGServiceRequest.Builder requestBuilder = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.UMS,
                        "/public/getTransferKey" + "?short_code=1"))
                .heads(null)
                .parameters(parameters)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException error, String dataString) {
                        // On a request-level error the listener gets a mapped 11180x exception and
                        // a null registration, so callers must accept null on this path.
                        if (error.isOccurred()) {
                            registrationListener.onCompleted(getTransferKeyExceptionWithError(error), null);
                        } else {
                            LogUtils.i("registerForTransfer", dataString);
                            // parse json
                            try {
                                // The reply is expected to look like
                                // {"shortErrCode":"0","result":{"0":{"return":key,"period_of_validity":seconds}}}.
                                // A missing key or wrong type throws JSONException and lands in
                                // the catch below.
                                JSONObject jsonObject = new JSONObject(dataString);
                                String result = jsonObject.getString("shortErrCode");
                                // shortErrCode is compared as a string. Any value other than "0"
                                // is reported as 111804, with the code parsed by parseIntSafety as
                                // the third argument; for example, "22" gives 111804 with 22.
                                if (TextUtils.equals(result, "0")) {
                                    jsonObject = jsonObject.getJSONObject("result");
                                    jsonObject = jsonObject.getJSONObject("0");
                                    // transferKey
                                    String transferKey = jsonObject.getString("return");
                                    // validity period in seconds
                                    long periodOfValidity = jsonObject.getLong("period_of_validity");
                                    // The expiry comes from the device clock when the reply is
                                    // handled, not from a server timestamp. For example, a period
                                    // of 600 seconds gives now + 600000 ms, ten minutes ahead.
                                    long expireTime = System.currentTimeMillis() + periodOfValidity * 1000;
                                    Date date = new Date(expireTime);
                                    // The formatted date is used only for logging; the
                                    // registration keeps the Date object.
                                    LogUtils.i(TAG, "registerForTransfer expire date:" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));

                                    // The same object is stored in the field and handed to the
                                    // listener, so a later stop() acts on this registration.
                                    transferRegistration = new IGGAccountTransferRegistration(transferKey, date, registrationProfile);
                                    registrationListener.onCompleted(IGGException.noneException(), transferRegistration);
                                } else {
                                    // Unlike the request-error path, a refused registration still
                                    // passes a registration object, with an empty key and a null
                                    // date.
                                    transferRegistration = new IGGAccountTransferRegistration("", null, registrationProfile);
                                    registrationListener.onCompleted(IGGExceptionUtils.instantiatedIGGException("111804", "10", com.syvitia.util.safelang.Integer.parseIntSafety(result)), transferRegistration);
                                }
                            } catch (JSONException e) {
                                LogUtils.e("", "", e);
                                transferRegistration = new IGGAccountTransferRegistration("", null, registrationProfile);
                                // This parse failure uses 111803 with category "20", the same code
                                // that getTransferKeyExceptionWithError gives for request errors
                                // 5000 and 5001.
                                registrationListener.onCompleted(IGGExceptionUtils.instantiatedIGGException("111803", "20", 301), transferRegistration);
                            }
                        }
                    }
                });

        // call
        new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey()).call(requestBuilder.build(),
                new IGGCGIServiceLegacyRequest());

    }

    /**
     * Stops the current transfer registration, if any.
     */
    public void stop() {
        // This does nothing until a registration reply has arrived. No request handle is kept, so
        // it cannot affect a request that is still in flight.
        if (transferRegistration != null) {
            transferRegistration.stop();
        }
    }

    /**
     * As a receiver device, input transferToken to finding profile for transferring.
     *
     * @param transferToken        Transfer token issued on registration.
     * @param participator         Who opened request for transferring is referred to as <i>receiver</i>.
     * @param registrationListener Result of getting profile.
     */
    public void registrationOf(final String transferToken, IGGAccountTransferParticipator participator, final IGGAccountTransferRegistrationListener registrationListener) {
        // create request parameters
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("m_game_id", gameId);
        parameters.put("access_key", participator.getAccessKey());
        // The key is the transfer token that the sending side got from registerForTransfer.
        parameters.put("m_key", transferToken);
        // create request
        IGGServiceRequest.Builder requestBuilder = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.UMS,
                        "public/getTransferData" + "?short_code=1"))
                .heads(null)
                .parameters(parameters)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException error, String dataString) {
                        if (error.isOccurred()) {
                            // As with registration, request-level errors give a null registration
                            // to the listener.
                            registrationListener.onCompleted(getTransferDataExceptionWithError(error), null);
                        } else {
                            // The profile is created before parsing so every failure branch below
                            // can still return a registration. If parsing fails at the extra
                            // object, version, name and IGG id are already set on it.
                            IGGAccountTransferRegistrationProfile registrationProfile = new IGGAccountTransferRegistrationProfile();
                            try {
                                LogUtils.i(TAG, "registrationOf result:" + dataString);
                                // The expected reply is
                                // {"shortErrCode":"0","result":{"m_transfer_data":string}}, where
                                // the string is itself JSON with the name, iggid, version and
                                // extra keys written by the profile's toJson. That is why it is
                                // parsed a second time below.
                                JSONObject jsonObject = new JSONObject(dataString);
                                String result = jsonObject.getString("shortErrCode");
                                if (TextUtils.equals(result, "0")) {
                                    jsonObject = jsonObject.getJSONObject("result");
                                    String transferData = jsonObject.getString("m_transfer_data");
                                    jsonObject = new JSONObject(transferData);
                                    String name = jsonObject.getString("name");
                                    String iggId = jsonObject.getString("iggid");
                                    // version must be readable as an int, or the whole lookup
                                    // fails with 111807.
                                    int version = jsonObject.getInt("version");
                                    registrationProfile.setVersion(version);
                                    registrationProfile.setName(name);
                                    registrationProfile.setIGGId(iggId);
                                    // formatted data to HashMap
                                    HashMap extra = new HashMap();
                                    jsonObject = jsonObject.getJSONObject("extra");
                                    // Keys are copied in the order JSONObject iterates them, and
                                    // each value is read with getString. Both key and value are
                                    // logged at debug level.
                                    Iterator it = jsonObject.keys();
                                    while (it.hasNext()) {
                                        String key = (String) it.next();
                                        LogUtils.d("registrationOf", key);
                                        LogUtils.d("registrationOf", jsonObject.getString(key));
                                        extra.put(key, jsonObject.getString(key));
                                    }
                                    registrationProfile.setExtra(extra);
                                    // On the receiving side the registration carries the caller's
                                    // token and a null expiry date, because this reply carries no
                                    // validity period.
                                    IGGAccountTransferRegistration registration = new IGGAccountTransferRegistration(transferToken, null, registrationProfile);
                                    registrationListener.onCompleted(IGGException.noneException(), registration);
                                } else {
                                    IGGAccountTransferRegistration registration = new IGGAccountTransferRegistration(transferToken, null, registrationProfile);
                                    // A non-zero shortErrCode gives 111808 together with the
                                    // still-empty profile.
                                    registrationListener.onCompleted(IGGExceptionUtils.instantiatedIGGException("111808", "10", com.syvitia.util.safelang.Integer.parseIntSafety(result)), registration);
                                }
                            } catch (JSONException e) {
                                LogUtils.e("", "", e);
                                IGGAccountTransferRegistration registration = new IGGAccountTransferRegistration(transferToken, null, registrationProfile);
                                // Parse failures use 111807 with category "20", the same code
                                // getTransferDataExceptionWithError gives for request errors 5000
                                // and 5001.
                                registrationListener.onCompleted(IGGExceptionUtils.instantiatedIGGException("111807", "20", 301), registration);
                            }
                        }
                    }
                });

        // call
        new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey()).call(requestBuilder.build(),
                new IGGCGIServiceLegacyRequest());
    }

    /**
     * Transfer data to other device with registration.
     *
     * @param registration     Account information listener.
     * @param participator     Who opened request for transferring is referred to as <i>sender</i>.
     * @param transferListener Result of transferring.
     */
    public void transfer(IGGAccountTransferRegistration registration, IGGAccountTransferParticipator participator, final IGGAccountTransferListener transferListener) {
        // create request parameters
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("m_game_id", gameId);
        parameters.put("access_key", participator.getAccessKey());
        // The token is taken from the registration passed in, normally the one returned by
        // registrationOf.
        parameters.put("m_key", registration.getTransferToken());
        parameters.put("only", "1");
        // create request
        IGGServiceRequest.Builder requestBuilder = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.UMS,
                        "public/Transfer" + "?short_code=1"))
                .heads(null)
                .method(IGGServiceRequest.RequestMethod.POST)
                .parameters(parameters)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException error, String dataString) {
                        if (error.isOccurred()) {
                            // Request-level errors are mapped by transferExceptionWithError; this
                            // listener receives no registration.
                            transferListener.onCompleted(transferExceptionWithError(error));
                        } else {
                            // strip the trailing 32-character MD5 from the response
                            int LENGTH_OF_MD5 = 32;
                            // The reply is a JSON object followed by a 32-character MD5 string,
                            // which is only removed here and not checked. A body shorter than 32
                            // characters makes substring throw an index exception, which the
                            // JSONException handler below does not catch.
                            dataString = dataString.substring(0, dataString.length() - LENGTH_OF_MD5);

                            try {
                                JSONObject jsonObject = new JSONObject(dataString);
                                String shortErrCodeString = jsonObject.getString("shortErrCode");

                                // Outcomes by example: shortErrCode "0" with result.return "1"
                                // succeeds; "0" with any other return gives 111813 with 1009; "22"
                                // gives 111812 with 22; any other code, such as "5", gives 111809
                                // with that code.
                                if (TextUtils.equals(shortErrCodeString, "0")) {
                                    JSONObject resultJson = jsonObject.getJSONObject("result");
                                    String transferResult = resultJson.getString("return");
                                    // transferResult comes from getString, so it is non-null here
                                    // and equals can be called on it directly.
                                    if (transferResult.equals("1")) {
                                        transferListener.onCompleted(IGGException.noneException());
                                    } else {
                                        transferListener.onCompleted(IGGExceptionUtils.instantiatedIGGException("111813", "10", 1009));
                                    }
                                } else if (TextUtils.equals(shortErrCodeString, "22")) {
                                    transferListener.onCompleted(IGGExceptionUtils.instantiatedIGGException("111812", "10", com.syvitia.util.safelang.Integer.parseIntSafety(shortErrCodeString)));
                                } else {
                                    transferListener.onCompleted(IGGExceptionUtils.instantiatedIGGException("111809", "10", com.syvitia.util.safelang.Integer.parseIntSafety(shortErrCodeString)));
                                }
                            } catch (JSONException e) {
                                LogUtils.e("", "", e);
                                // A malformed body after the digest is removed is reported as
                                // 111811 with category "20" and 301.
                                transferListener.onCompleted(IGGExceptionUtils.instantiatedIGGException("111811", "20", 301));
                            }
                        }
                    }
                });

        // call
        new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey()).call(requestBuilder.build(),
                new IGGCGIServiceLegacyRequest());
    }

    /**
     * Request error codes 4000 and 6000 map to category "32", 5000 and 5001 to "20", and
     * everything else to "10". For example, error 5001 becomes 111811/"20" wrapping an exception
     * built from code 5001. The underlying exception is rebuilt from the error's code alone, so
     * only that code is carried over from the original error.
     */
    private IGGException transferExceptionWithError(IGGException error) {
        IGGException underlyingException = IGGException.exception(error.getCode());
        switch (error.getCodeInteger()) {
            case 4000:
            case 6000:
                return IGGException.exception("111810", "32").underlyingException(underlyingException);
            case 5000:
            case 5001:
                return IGGException.exception("111811", "20").underlyingException(underlyingException);
            default:
                return IGGException.exception("111809", "10").underlyingException(underlyingException);
        }
    }

    /**
     * Maps a request error of getting transfer data to its status code.
     *
     * @param error request error
     * @return mapped exception
     */
    private IGGException getTransferDataExceptionWithError(IGGException error) {
        IGGException underlyingException = IGGException.exception(error.getCode());
        // This uses the same code grouping as transferExceptionWithError, but with the 111805 to
        // 111807 range that registrationOf uses for its own reply errors.
        switch (error.getCodeInteger()) {
            case 4000:
            case 6000:
                return IGGException.exception("111806", "32").underlyingException(underlyingException);
            case 5000:
            case 5001:
                return IGGException.exception("111807", "20").underlyingException(underlyingException);
            default:
                return IGGException.exception("111805", "10").underlyingException(underlyingException);
        }
    }

    /**
     * Maps a request error of getting the transfer key to its status code.
     *
     * @param error request error
     * @return mapped exception
     */
    private IGGException getTransferKeyExceptionWithError(IGGException error) {
        IGGException underlyingException = IGGException.exception(error.getCode());
        // This uses the same grouping again with the 111801 to 111803 range. 111803 also covers
        // registration reply parse failures, so the two causes share one code.
        switch (error.getCodeInteger()) {
            case 4000:
            case 6000:
                return IGGException.exception("111802", "32").underlyingException(underlyingException);
            case 5000:
            case 5001:
                return IGGException.exception("111803", "20").underlyingException(underlyingException);
            default:
                return IGGException.exception("111801", "10").underlyingException(underlyingException);
        }
    }

    /**
     * Result callback of {@code IGGAccountTransferAgent registrationOf IGGAccountTransferRegistrationListener}.
     */
    public interface IGGAccountTransferRegistrationListener {
        /**
         * Finish Getting transferData and return the result in this method.
         *
         * @param e            error info
         * @param registration transfer token with transfer data
         */
        public void onCompleted(IGGException e, IGGAccountTransferRegistration registration);
    }

    /**
     * Result callback of {@code IGGAccountTransferAgent transfer IGGAccountTransferRegistration, IGGAccountTransferParticipator, IGGAccountTransferListener}.
     */
    public interface IGGAccountTransferListener {
        /**
         * Finish Transfer and return the result in this method.
         *
         * @param e info
         */
        public void onCompleted(IGGException e);
    }

}
