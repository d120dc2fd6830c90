/*
 * Talks to the app-rating HTTP endpoints and turns their JSON replies into listener callbacks that
 * carry an IGGException. requestDistributorAppStore sends a GET for a game and distributor, reads
 * error.code, and on zero builds an IGGDistributorAppStore from data.store's name, bundle_id and
 * web_url. feedback checks its required arguments, signs its form fields with HttpParamsSigner,
 * adds the signature as "sign" and posts them. Both methods map transport failures and nonzero
 * server codes through the two exceptionFor helpers, and they report a reply that cannot be parsed
 * as the matching remote-data error.
 */
package com.syvitia.sdk.apprating

import com.syvitia.sdk.apprating.error.IGGAppRatingErrorCode
import com.syvitia.sdk.error.IGGException
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeadersDelegate
import com.syvitia.sdk.service.request.general.IGGService
import com.syvitia.sdk.service.request.general.IService
import com.syvitia.sdk.utils.common.IGGURLHelper
import com.syvitia.util.HttpParamsSigner
import com.syvitia.util.LogUtils
import org.json.JSONException
import org.json.JSONObject

class IGGAppRatingService {

    interface IGGAppRatingServiceListener {
        fun onResponse(exception: IGGException, appStore: IGGDistributorAppStore?)
    }

    /**
     * Sends no parameters and no extra headers, because gid and distributor travel only in the
     * URL. The listener receives either a none-exception with a store or a mapped exception with
     * null.
     */
    fun requestDistributorAppStore(gid: String, distributor: String, listener: IGGAppRatingServiceListener) {
        val params = HashMap<String, String>()
        IGGService().getRequest(
            IGGURLHelper.getAppRatingAPI(gid, distributor),
            params,
            HTTPRequestHeadersDelegate { HashMap<String, String>() },
            object : IService.GeneralRequestListener {
                override fun onGeneralRequestFinished(e: IGGException, responseCode: Int?, responseString: String?) {
                    if (e.isOccurred()) {
                        listener.onResponse(
                            exceptionForRequestDistributorAppStore(e.code.toInt()),
                            null
                        )
                        return
                    }
                    try {
                        LogUtils.i(TAG, "responseString:"+responseString)
                        // The JSONObject constructor and each getJSONObject, getInt or getString
                        // throw JSONException for malformed text, a missing key or a wrong type,
                        // so any absent field ends in the catch below.
                        val response = JSONObject(responseString)

                        val error = response.getJSONObject("error")
                        val code = error.getInt("code")
                        // Zero is the only success value. For example, code 5001 goes to
                        // exceptionForRequestDistributorAppStore and becomes the remote-data
                        // error.
                        if (code == 0) {
                            val data = response.getJSONObject("data")
                            val store = data.getJSONObject("store")
                            val name = store.getString("name")
                            val bundleId = store.getString("bundle_id")
                            val webUrl = store.getString("web_url")

                            val newAppStore = IGGDistributorAppStore(name, bundleId, webUrl)

                            listener.onResponse(IGGException.noneException(), newAppStore)
                        } else {
                            listener.onResponse(
                                exceptionForRequestDistributorAppStore(code),
                                null
                            )
                        }
                    } catch (e: JSONException) {
                        LogUtils.e(TAG, "",e)
                        // A reply that cannot be parsed gets the same error code and second
                        // argument that server codes 5000 and 5001 map to.
                        val exception =
                            IGGException.exception(IGGAppRatingErrorCode.APPRATING_ERROR_FOR_REMOTE_DATA, "20")
                        listener.onResponse(exception, null)
                    }
                }

            })
    }

    /**
     * The empty-argument check throws synchronously, before any request is made, and the listener
     * is not called; score is not validated.
     */
    @Throws(Throwable::class)
    fun feedback(gid: String, iggId: String, score: Int, type: String, content: String, listener: IGGFeedbackResultListener) {
        if (gid.isEmpty() || iggId.isEmpty() || type.isEmpty() || content.isEmpty()) {
            throw RuntimeException("Necessary parameters cannot be empty!")
        }

        var now = System.currentTimeMillis()
        // Keeps the first ten digits of the millisecond clock, which gives whole seconds while the
        // value has thirteen digits; for example, 1700000000123 becomes "1700000000".
        val time = now.toString().substring(0, 10)
        var params = mapOf("game_id" to gid,
            "iggid" to iggId,
            "content" to content,
            "star" to score.toString(),
            "timestamp" to time,
            "type_id" to type)
        // Copies the read-only map into a mutable HashMap so the signature can be added after
        // signing; the sign entry is therefore not part of the signed input.
        val signedParams = HashMap(params)
        val httpParamsSigner = HttpParamsSigner()
        val sign = httpParamsSigner.signByOrderAsc(signedParams)
        signedParams["sign"] = sign

        val service = IGGService()
        service.postRequest(
            IGGURLHelper.getAppRatingFeedbackAPI(), signedParams, HTTPRequestHeadersDelegate { HashMap<String, String>() },
            object : IService.GeneralRequestListener {
                override fun onGeneralRequestFinished(e: IGGException, responseCode: Int?, responseString: String?) {
                    if (e.isOccurred()) {
                        listener.onComplete(exceptionForFeedback(e.code.toInt()))
                        return
                    }
                    try {
                        LogUtils.i(TAG, "responseString:"+responseString)
                        val response = JSONObject(responseString)
                        val error = response.getJSONObject("error")
                        val code = error.getInt("code")
                        // As with the store request, only code 0 counts as success. The code is
                        // read again for the mapping and yields the same value.
                        if (code == 0) {
                            listener.onComplete(IGGException.noneException())
                        } else {
                            listener.onComplete(exceptionForFeedback(error.getInt("code")))
                        }
                    } catch (e: JSONException) {
                        LogUtils.e(TAG, "",e)
                        val exception =
                            IGGException.exception(IGGAppRatingErrorCode.FEEDBACK_ERROR_FOR_REMOTE_DATA, "20")
                        listener.onComplete(exception)
                    }
                }
            })
    }

    /**
     * Maps a numeric code to a feedback error and keeps the raw code, as a string, in an
     * underlying exception. For example, 4000 or 6000 gives the system-network error with "32",
     * 5000 or 5001 gives remote-data with "20", and 1234 gives unknown with "10".
     */
    fun exceptionForFeedback(errorCode: Int):IGGException {
        val originException = IGGException.exception("" + errorCode)
        return when (errorCode) {
            4000, 6000 -> IGGException.exception(
                IGGAppRatingErrorCode.FEEDBACK_ERROR_FOR_SYSTEM_NETWORK, "32")
                .underlyingException(originException)

            5000 -> IGGException.exception(
                IGGAppRatingErrorCode.FEEDBACK_ERROR_FOR_REMOTE_DATA, "20")
                .underlyingException(originException)

            5001 -> IGGException.exception(IGGAppRatingErrorCode.FEEDBACK_ERROR_FOR_REMOTE_DATA, "20")
                .underlyingException(originException)

            else -> IGGException.exception(IGGAppRatingErrorCode.FEEDBACK_ERROR_FOR_UNKNOW, "10")
                .underlyingException(originException)
        }
    }

    /**
     * Uses the same table as exceptionForFeedback but returns the APPRATING_ error codes; it
     * handles both transport failure codes and nonzero server codes.
     */
    fun exceptionForRequestDistributorAppStore(errorCode: Int): IGGException  {
        val originException = IGGException.exception("" + errorCode)
        return when (errorCode) {
            4000, 6000 -> IGGException.exception(
                IGGAppRatingErrorCode.APPRATING_ERROR_FOR_SYSTEM_NETWORK, "32")
                .underlyingException(originException)

            5000 -> IGGException.exception(
                IGGAppRatingErrorCode.APPRATING_ERROR_FOR_REMOTE_DATA, "20")
                .underlyingException(originException)

            5001 -> IGGException.exception(
                IGGAppRatingErrorCode.APPRATING_ERROR_FOR_REMOTE_DATA, "20")
                .underlyingException(originException)

            else -> IGGException.exception(
                IGGAppRatingErrorCode.APPRATING_ERROR_FOR_UNKNOW, "10")
                .underlyingException(originException)
        }
    }

    companion object{
        /**
         * Log tag shared by both requests; the private setter means only this class can change it.
         */
        var TAG = "IGGAppRatingService"
            private set
    }
}
