/*
 * Decides which app-rating flow a caller gets. requestReview first checks the mode in the status
 * object and stops at onDisabled when it is Disable. Otherwise it asks the service for the
 * distributor app store. The caller then receives either a standard-mode object built from the
 * store and the compat proxy, or a minimized-mode object built from the store alone. Request or
 * parse failures, and a missing store, reach the caller through onError. The proxy supplies the
 * game id for the request and can be replaced with setCompatProxy before requestReview is called.
 */
package com.syvitia.sdk.apprating

import com.syvitia.sdk.bean.IGGAppRatingMode
import com.syvitia.sdk.bean.IGGAppRatingStatus
import com.syvitia.sdk.error.IGGException

class IGGAppRating(
    private val appRatingStatus: IGGAppRatingStatus) {

    private val service = IGGAppRatingService()
    private var proxy: IGGAppRatingCompatProxy? = IGGAppRatingDefaultCompatProxy()

    fun setCompatProxy(proxy: IGGAppRatingCompatProxy) {
        this.proxy = proxy
    }

    private fun getDefaultDistributorAppStore(listener: IGGAppRatingListener) {
        // Asks for the store with an empty distributor name, which is passed unchanged into the
        // URL helper.
        getDistributorAppStore("", listener)
    }

    private fun getDistributorAppStore(distributorName: String, listener: IGGAppRatingListener) {
        service.requestDistributorAppStore(proxy!!.gameId, distributorName,
            object : IGGAppRatingService.IGGAppRatingServiceListener {
                override fun onResponse(exception: IGGException, appStore: IGGDistributorAppStore?) {
                    listener.onFinish(exception, appStore)
                }
            })
    }

    fun requestReview(listener: IGGRequestReviewListener) {
        if (appRatingStatus.getMode() === IGGAppRatingMode.Disable) {
            listener.onDisabled(appRatingStatus)
            return
        }
        getDefaultDistributorAppStore(object : IGGAppRatingListener {
            override fun onFinish(exception: IGGException, appStore: IGGDistributorAppStore?) {
                // A null store is also sent to onError, even when the exception reports no error,
                // so the caller always gets exactly one of the four callbacks.
                if (exception.isOccurred() || appStore == null) {
                    listener.onError(exception)
                } else {
                    // Disable was already filtered out before the request, so here any mode other
                    // than Standard leads to the minimized flow.
                    if (appRatingStatus.getMode() === IGGAppRatingMode.Standard) {
                        listener.onStarndardModeEnabled(IGGStarndardAppRating(appStore, proxy!!))
                    } else {
                        listener.onMinimizedModeEnabled(IGGMinimizedAppRating(appStore))
                    }
                }
            }
        })
    }

    interface  IGGAppRatingListener  {

        fun onFinish(exception: IGGException, appStore: IGGDistributorAppStore?)
    }

    interface IGGRequestReviewListener {
        fun onStarndardModeEnabled(starndardAppRating: IGGStarndardAppRating)

        fun onMinimizedModeEnabled(minimizedAppRating: IGGMinimizedAppRating)

        fun onDisabled(appRatingStatus: IGGAppRatingStatus)

        fun onError(exception: IGGException)
    }
}
