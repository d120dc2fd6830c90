/*
 * Runs one payment-item load at a time and delivers the result as a single merged list to an
 * IIGGLoadItemsListener. loadItems claims the isLoading flag, fetches cards through
 * IGGPaymentGoogleCardsLoader and saves them to the shared cache. When price lookup is enabled and
 * items exist, it passes them through IGGPaymentItemsComposer. Failures are retried on a Timer
 * with growing delays, and the first failure of a load also hands the listener the cached items.
 * destroy sets isInterrupted. If no load is running, cleanup happens at once; otherwise it happens
 * where the running load ends. loadFinish resets per-load state so the next loadItems can start.
 */
package com.syvitia.sdk.payment.flow.composing;

import android.app.Activity;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentPurchaseLimitation;
import com.syvitia.sdk.payment.flow.cache.IGGPaymentItemsCacheManager;
import com.syvitia.sdk.payment.flow.listener.IIGGLoadItemsListener;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class IGGPaymentItemsLoadingManager implements BasePaymentCardsLoader.IGGPaymentCardsLoadedListener,
        IGGPaymentItemsComposer.IGGPaymentCardsComposedListener {

    private static final String TAG = "ItemsLoadingManager";

    /**
     * The number of retries in the current load. It is reset to 0 by loadFinish.
     */
    private int count = 0;
    private AtomicBoolean isLoading = new AtomicBoolean(false);
    private AtomicBoolean isInterrupted = new AtomicBoolean(false);
    /**
     * loadedCards lives only for one load: a retry after a failed compose reuses it to skip
     * refetching, and loadFinish clears it so the next load refetches. cacheLoadedCards is never
     * cleared and backs getPurchaseLimit.
     */
    private BasePaymentCardsLoader.Result loadedCards;
    private BasePaymentCardsLoader.Result cacheLoadedCards;
    private IIGGLoadItemsListener listener;
    private Timer timer;

    private IGGPaymentItemsComposer composer;
    private IGGPaymentGoogleCardsLoader cardsLoader;

    private boolean isGetThirdPlatormPrice; // 加载项 是否需要获取 第三方平台询价

    public IGGPaymentItemsLoadingManager(Activity activity, IGGSDKConstant.PaymentType paymentType, String IGGID,
                                         String channelName, boolean isGetThirdPlatormPrice) {
        this.isGetThirdPlatormPrice = isGetThirdPlatormPrice;
        // java.util.Timer runs its tasks on its own background thread. Retried loads, and the
        // listener callbacks they lead to, therefore run off the caller's thread.
        this.timer = new Timer();

        composer = new IGGPaymentItemsComposer(activity, paymentType);
        cardsLoader = new IGGPaymentGoogleCardsLoader(IGGID, channelName);
    }

    /**
     * 加载 支付 项
     * @param listener 加载监听器
     * @return 是否开始加载
     */
    public boolean loadItems(IIGGLoadItemsListener listener) {
        // Returns false without touching the listener when a load is already running or the
        // manager has been destroyed.
        if (isLoading.compareAndSet(false, true)) {
            if (!isInterrupted.get()) {
                this.listener = listener;
                loadItemsInternal();
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 释放 库存管理器
     */
    public void destroy() {
        // Only the first destroy does anything. If a load is still running, cleanup is left to
        // that load's finishing or retry path, which checks isInterrupted.
        if (isInterrupted.compareAndSet(false, true)) {
            if (!isLoading.get()) {
                destroyInternal();
            }
        }
    }

    public int getPurchaseLimit() {
        // Returns None until a fetch has succeeded at least once.
        return cacheLoadedCards != null ? cacheLoadedCards.getPurchaseLimit() : IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationNone.getValue();
    }

    /**
     * Takes effect on the next composeIfNeed.
     */
    public void setGetGooglePlayPrice(boolean isGetGooglePlayPrice) {
        this.isGetThirdPlatormPrice = isGetGooglePlayPrice;
    }

    private void loadItemsInternal() {
        // Set only after cards were fetched in this load, so a retry following a failed compose
        // goes straight to pricing.
        if (loadedCards != null) {
            composeIfNeed();
        } else {
            loadItems();
        }
    }

    private void loadItems() {
        cardsLoader.loadItems(this);
    }

    @Override
    public void onPaymentCardsLoaded(IGGException error, BasePaymentCardsLoader.Result result) {
        // Cached items are offered first, and only on the first failure. After that the load is
        // retried, or once retries are exhausted it ends with the error and null lists, which
        // merge to an empty list.
        if (error.isOccurred()) {
            LogUtils.e(TAG, "onPaymentCardsLoaded error.isOccurred:" + count);
            onLoadCachePaymentItemsFinished();
            if (!retryLoad()) {
                onPaymentItemsLoadFinished(error, null, null);
            }
        } else {
            loadedCards = result;
            cacheLoadedCards = result;
            // Items are cached before any price is added. A successful compose caches them again
            // after prices are filled in.
            cacheResult(loadedCards.getIGGGameSubItems(), loadedCards.getIGGGameItems());
            composeIfNeed();
        }
    }

    private void composeIfNeed() {
        ArrayList<IGGGameItem> gameInAppItems = loadedCards.getIGGGameItems();
        ArrayList<IGGGameItem> gameSubsItems = loadedCards.getIGGGameSubItems();

        // Pricing runs only when the flag is set and at least one list is non-empty; otherwise the
        // unpriced lists finish the load directly.
        if (isGetThirdPlatormPrice && (gameInAppItems != null && gameInAppItems.size() > 0 || gameSubsItems != null && gameSubsItems.size() > 0)) {
            composer.compose(gameSubsItems, gameInAppItems, this);
        } else {
            onPaymentItemsLoadFinished(IGGException.noneException(), gameSubsItems, gameInAppItems);
        }
    }

    @Override
    public void onPaymentCardsComposed(IGGException error, List<IGGGameItem> gameSubsItems, List<IGGGameItem> gameInAppItems) {
        if (error.isOccurred()) {
            LogUtils.e(TAG, "onPaymentCardsComposed error.isOccurred:" + count);
            onLoadCachePaymentItemsFinished();
            if (!retryLoad()) {
                // If retries run out, the load still ends as a success with the lists as they are,
                // without prices.
                onPaymentItemsLoadFinished(IGGException.noneException(), gameSubsItems, gameInAppItems); // 允许回调 非询价sku
            }
        } else {
            cacheResult(gameSubsItems, gameInAppItems);
            onPaymentItemsLoadFinished(error, gameSubsItems, gameInAppItems);
        }

        LogUtils.i(TAG, "compose end");
    }

    private void cacheResult(List<IGGGameItem> gameSubsItems, List<IGGGameItem> gameInAppItems) {
        IGGPaymentItemsCacheManager.sharedInstance().saveGameItems(gameInAppItems);
        IGGPaymentItemsCacheManager.sharedInstance().saveGameSubsItems(gameSubsItems);
    }

    /**
     * count is incremented before it is checked. Attempts 1 and 2 wait 3000 ms, attempts 3 to 9
     * wait 20000 ms, and when count reaches 10 it gives up, for 10 attempts in all. A destroyed
     * manager gets cleanup and false, so the caller ends the load.
     */
    private boolean retryLoad() {
        if (isInterrupted.get()) {
            destroyInternal();
            return false;
        }
        if (++count == 10) {
            return false;
        }

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // If destroy happened during the wait, the load ends and resources are released
                // without calling the listener.
                if (!isInterrupted.get()) {
                    loadItemsInternal();
                } else {
                    loadFinish();
                    destroyInternal();
                }
            }
        };
        if (count < 3) {
            timer.schedule(task, 3000);
        } else {
            timer.schedule(task, 20000);
        }
        return true;
    }

    private void onPaymentItemsLoadFinished(IGGException error, List<IGGGameItem> gameSubsItems, List<IGGGameItem> gameInAppItems) {
        LogUtils.i(TAG, "onLoadFinished");
        // The listener is skipped once destroy has been requested, but the load state is still
        // reset.
        if (listener != null && !isInterrupted.get()) {
            LogUtils.i(TAG, "onLoadFinished--(listener != null)");
            listener.onPaymentItemsLoadFinished(error, mergeGameItems(gameSubsItems, gameInAppItems));
        }

        loadFinish();
        // Checked after the reset, so a destroy that came while isLoading was still true is not lost.
        if (isInterrupted.get()) {
            destroyInternal();
        }
    }

    private void onLoadCachePaymentItemsFinished() {
        // This runs before retryLoad increments count, so count is still 0 only on the first
        // failure of a load.
        if (count == 0) { // 仅在首次加载失败时回调缓存的支付项
            if (listener != null && !isInterrupted.get()) {
                IGGPaymentItemsCacheManager cacheManager = IGGPaymentItemsCacheManager.sharedInstance();
                List<IGGGameItem> iggGameItemsList = cacheManager.loadAllGameItems();

                listener.onLoadCachePaymentItemsFinished(iggGameItemsList);
            }
        }
    }

    /**
     * isLoading is cleared last, so a new loadItems cannot start until the listener, count and
     * cards have been reset.
     */
    private void loadFinish() {
        listener = null;
        count = 0;
        loadedCards = null;
        isLoading.set(false);
    }

    /**
     * Stops pending retry tasks and releases the composer's payment client.
     */
    private void destroyInternal() {
        composer.destroy();
        timer.cancel();
    }

    /**
     * Subscription items come first, then in-app items. Null or empty lists are skipped, and the
     * result is never null.
     */
    private List<IGGGameItem> mergeGameItems(List<IGGGameItem> gameSubsItems, List<IGGGameItem> gameInAppItems) {
        List<IGGGameItem> items = new ArrayList<>();
        if (gameSubsItems != null && gameSubsItems.size() > 0) {
            items.addAll(gameSubsItems);
        }
        if (gameInAppItems != null && gameInAppItems.size() > 0) {
            items.addAll(gameInAppItems);
        }
        return items;
    }
}
