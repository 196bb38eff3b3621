/*
 * Wraps PlayStore billing calls. It checks billing support, fills Goods with Play prices, checks
 * whether a product is already subscribed, and runs and consumes purchases. Results reach callers
 * through callbacks or a Handler message, not return values. purchase reports success, cancel and
 * failure through the same callback, using resultCode 1 or -1 plus an error code. The only mutable
 * state is setupDone: init sets it and dispose clears it.
 */
package cc.caltevo.major.common.util.googlepayutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import cc.caltevo.major.callback.GooglePlayInitListener;
import cc.caltevo.major.common.util.LogUtil2;
import cc.caltevo.major.entity.Goods;

import com.android.vending.billing.PlayStore;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Google Play 支付：商品价格查询、订阅查询、购买与消耗。错误码：-1005 用户取消，-1002 响应错误
 */
public class GooglePayHelper {
    private static final String TAG = GooglePayHelper.class.getSimpleName();
    /** 价格查询结束 */
    public static final int MSG_SKU_DETAILS_DONE = 16385;

    /**
     * True after init found in-app billing supported. isInitialized reports it and dispose resets
     * it to false.
     */
    private boolean setupDone;

    public interface PurchaseQueryCallback {
        void onQueryResult(int resultCode, boolean isSubscribed, boolean autoRenew);
    }

    public interface PurchaseCallback {
        void onPurchaseResult(int resultCode, String msg, GooglePurchase purchase, int errorCode);
    }

    public void init(Activity activity, String publicKey, GooglePlayInitListener listener) {
        // Setup depends on in-app support alone; subscription support is checked separately by
        // isSubscriptionSupported.
        setupDone = PlayStore.isBillingSupported("inapp");
        if (listener != null) {
            listener.initCallback(setupDone);
        }
    }

    public boolean checkAvailable(Context context) {
        return PlayStore.isBillingSupported("inapp");
    }

    public boolean isInitialized() {
        return setupDone;
    }

    public boolean isSubscriptionSupported() {
        return PlayStore.isBillingSupported("subs");
    }

    /**
     * 查询商品在 Google Play 的价格（写入 googlePlayPrice、priceCurrencyCode），结束时发送 MSG_SKU_DETAILS_DONE
     */
    public void querySkuDetails(List<Goods> inappGoods, List<Goods> subsGoods, Handler handler) {
        // Merges both lists so one details request covers in-app and subscription goods. Either
        // list may be null.
        List<Goods> all = new ArrayList<>();
        if (inappGoods != null) all.addAll(inappGoods);
        if (subsGoods != null) all.addAll(subsGoods);
        List<String> ids = new ArrayList<>();
        for (Goods goods : all) {
            ids.add(goods.getGoodsCode());
        }
        try {
            // Each array is read as the price first and the currency code second.
            Map<String, String[]> details = PlayStore.getSkuDetails(ids);
            for (Goods goods : all) {
                String[] price = details.get(goods.getGoodsCode());
                // Goods missing from the reply keep their current price fields.
                if (price != null) {
                    goods.setGooglePlayPrice(price[0]);
                    goods.setPriceCurrencyCode(price[1]);
                }
            }
        } catch (Exception e) {
            // A failed lookup is only logged. Prices stay as they were and the handler is still
            // notified below.
            LogUtil2.e(TAG, "querySkuDetails: " + e);
        }
        // Sent after both a successful lookup and a caught failure, so the waiting screen is told
        // the query has ended.
        handler.sendEmptyMessage(MSG_SKU_DETAILS_DONE);
    }

    /**
     * 本 Google 账号是否已订阅该商品：resultCode 1 为查询成功
     */
    public void querySubscription(String goodsCode, PurchaseQueryCallback callback) {
        // Scans the account's purchases for a matching productId. The first match reports
        // subscribed, with its autoRenewing flag, and stops.
        for (JsonObject receipt : PlayStore.getPurchases()) {
            if (goodsCode.equals(receipt.get("productId").getAsString())) {
                callback.onQueryResult(1, true, receipt.get("autoRenewing").getAsBoolean());
                return;
            }
        }
        // No match still counts as a successful query, reported with subscribed and autoRenew both
        // false.
        callback.onQueryResult(1, false, false);
    }

    public void purchase(String goodsCode, String itemType, List<String> oldSkus, PurchaseCallback callback, String extraJson) {
        try {
            PlayStore.Purchase result = PlayStore.purchase(goodsCode, itemType, extraJson);
            // Play OK gives result 1 with a GooglePurchase built from the raw JSON and signature.
            // Cancel gives -1 with -1005. Any other response code gives -1 with -1002.
            if (result.responseCode == PlayStore.RESULT_OK) {
                callback.onPurchaseResult(1, "", new GooglePurchase(itemType, result.originalJson, result.signature), 0);
            } else if (result.responseCode == PlayStore.RESULT_USER_CANCELED) {
                callback.onPurchaseResult(-1, "User canceled.", null, -1005);
            } else {
                callback.onPurchaseResult(-1, "Purchase failed: " + result.responseCode, null, -1002);
            }
        } catch (Exception e) {
            // String.valueOf keeps the message non-null; a missing message becomes the text null.
            callback.onPurchaseResult(-1, String.valueOf(e.getMessage()), null, -1002);
        }
    }

    public void consume(GooglePurchase purchase) {
        // The token is taken from the purchase JSON; JSON that cannot be parsed yields an empty
        // token.
        PlayStore.consume(purchase.getPurchaseToken());
    }

    /**
     * 购买结果直接由 purchase 回调，这里没有待处理的结果
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        setupDone = false;
    }
}
