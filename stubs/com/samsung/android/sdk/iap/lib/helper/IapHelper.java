/*
 * Stand-in for Samsung IAP's IapHelper (Samsung IAP is not served here). It talks to
 * GalaxyStoreStandIn instead of the Galaxy Store and answers on the main thread; a call made while
 * another is still running is answered with "another operation running" (-1090).
 */
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;
import java.util.List;

public class IapHelper {
    private static IapHelper instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private HelperDefine.OperationMode mode = HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION;
    private boolean running;

    private IapHelper() {
    }

    public static synchronized IapHelper getInstance(Context context) {
        if (instance == null) {
            instance = new IapHelper();
        }
        return instance;
    }

    public void setOperationMode(HelperDefine.OperationMode mode) {
        // The mode is stored but never read here, where Samsung IAP's test modes change how
        // purchases are answered.
        this.mode = mode;
    }

    public void dispose() {
        synchronized (IapHelper.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    private interface Operation {
        void run() throws Exception;
    }

    private interface Busy {
        void answer(ErrorVo error);
    }

    private synchronized boolean start(final Operation operation, final Busy busy) {
        if (running) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    busy.answer(new ErrorVo(HelperDefine.IAP_ERROR_ANOTHER_OPERATION_RUNNING, "Another operation is running."));
                }
            });
            return false;
        }
        running = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                synchronized (IapHelper.this) {
                    running = false;
                }
                try {
                    operation.run();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        return true;
    }

    private static ErrorVo none() {
        return new ErrorVo(HelperDefine.IAP_ERROR_NONE, "");
    }

    public boolean startPayment(final String itemId, final String passThroughParam, boolean showSuccessDialog, final OnPaymentListener listener) {
        // showSuccessDialog is ignored and no payment screen is shown here, unlike Samsung IAP,
        // which opens its purchase UI.
        return start(new Operation() {
            @Override
            public void run() throws Exception {
                if (GalaxyStoreStandIn.product(itemId) == null) {
                    listener.onPayment(new ErrorVo(HelperDefine.IAP_ERROR_COMMON, "Item not found: " + itemId), null);
                    return;
                }
                String purchase = GalaxyStoreStandIn.purchase(itemId, passThroughParam);
                if (purchase == null) {
                    listener.onPayment(new ErrorVo(HelperDefine.IAP_PAYMENT_IS_CANCELED, "Payment canceled."), null);
                } else {
                    listener.onPayment(none(), new PurchaseVo(purchase));
                }
            }
        }, new Busy() {
            @Override
            public void answer(ErrorVo error) {
                listener.onPayment(error, null);
            }
        });
    }

    public boolean getOwnedList(final String productType, final OnGetOwnedListListener listener) {
        return start(new Operation() {
            @Override
            public void run() throws Exception {
                ArrayList<OwnedProductVo> list = new ArrayList<>();
                for (String json : GalaxyStoreStandIn.owned(productType)) {
                    list.add(new OwnedProductVo(json));
                }
                listener.onGetOwnedProducts(none(), list);
            }
        }, new Busy() {
            @Override
            public void answer(ErrorVo error) {
                listener.onGetOwnedProducts(error, null);
            }
        });
    }

    public boolean consumePurchasedItems(final String purchaseIds, final OnConsumePurchasedItemsListener listener) {
        return start(new Operation() {
            @Override
            public void run() {
                ArrayList<ConsumeVo> list = new ArrayList<>();
                boolean all = true;
                for (String id : purchaseIds.split(",")) {
                    boolean done = GalaxyStoreStandIn.consume(id);
                    all &= done;
                    // Each ConsumeVo is empty here, with no per-purchase status as Samsung IAP's
                    // carries.
                    list.add(new ConsumeVo());
                }
                listener.onConsumePurchasedItems(all ? none() : new ErrorVo(HelperDefine.IAP_ERROR_COMMON, "Not consumed."), list);
            }
        }, new Busy() {
            @Override
            public void answer(ErrorVo error) {
                listener.onConsumePurchasedItems(error, null);
            }
        });
    }

    public boolean getProductsDetails(final String productIds, final OnGetProductsDetailsListener listener) {
        return start(new Operation() {
            @Override
            public void run() throws Exception {
                List<String> jsons = GalaxyStoreStandIn.productJsons(productIds);
                if (jsons == null) {
                    listener.onGetProducts(new ErrorVo(HelperDefine.IAP_ERROR_COMMON, "Product does not exist."), null);
                    return;
                }
                ArrayList<ProductVo> list = new ArrayList<>();
                for (String json : jsons) {
                    list.add(new ProductVo(json));
                }
                listener.onGetProducts(none(), list);
            }
        }, new Busy() {
            @Override
            public void answer(ErrorVo error) {
                listener.onGetProducts(error, null);
            }
        });
    }
}
