/*
 * Runs one in-app or subscription purchase with the Play billing library and hands the outcome to
 * the screen that started it. launchPurchase connects, queries the product's details, caches them
 * and opens the purchase flow. Every failure along the way is reported through onPurchasesUpdated
 * with a locally built BillingResult, so the screen hears success and failure by the same path.
 * onPurchasesUpdated moves to the main thread, grants each purchased product and then tells the
 * screen, which is held weakly so a closed screen is not kept alive.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Purchases through the Play billing library. Where no store answers, the screen hears a failed
 * result. A purchased Purchase adds its coins, or turns premium on ("removeads", subscriptions, the special offer).
 */
public class PurchaseManager implements PurchasesUpdatedListener {
    private static final PurchaseManager instance = new PurchaseManager();
    /**
     * Filled only by successful detail queries, keyed by product id, and never cleared.
     */
    private final Map<String, SkuDetails> skuDetails = new HashMap<>();
    /**
     * Posts work to the main thread, where grants and screen updates run.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BillingClient client;
    /**
     * Starts out empty so that onPurchasesUpdated can run before any launch without a null check.
     */
    private WeakReference<PurchaseUpdateListener> listener = new WeakReference<>(null);

    public static PurchaseManager getInstance() {
        return instance;
    }

    public void launchPurchase(Activity activity, PurchaseUpdateListener listener, String sku) {
        // Each launch replaces the screen to notify, so an earlier screen stops hearing results.
        this.listener = new WeakReference<>(listener);
        if (client == null) {
            // The client is built once and reused; purchases that finish later also arrive through
            // this listener.
            client = BillingClient.newBuilder(activity.getApplicationContext()).setListener(this).enablePendingPurchases().build();
        }
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() != BillingResponseCode.OK) {
                    onPurchasesUpdated(result, null);
                    return;
                }
                // Ids starting with "subscription" are queried as subscriptions and all others as
                // one-time products, e.g. "subscription" goes as SUBS and "removeads" as INAPP.
                SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList(sku))
                        .setType(sku.startsWith("subscription") ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP).build();
                client.querySkuDetailsAsync(params, (detailsResult, list) -> {
                    // A failed query, or one that finds no such product, is reported to the screen
                    // as ITEM_UNAVAILABLE.
                    if (detailsResult.getResponseCode() != BillingResponseCode.OK || list == null || list.isEmpty()) {
                        onPurchasesUpdated(result(BillingResponseCode.ITEM_UNAVAILABLE), null);
                        return;
                    }
                    // Caching before the flow opens lets getSkuDetails answer for this product
                    // afterwards.
                    skuDetails.put(sku, list.get(0));
                    BillingResult flow = client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(list.get(0)).build());
                    // Only a flow that fails to open is reported here; the purchase's own result
                    // comes later through onPurchasesUpdated.
                    if (flow.getResponseCode() != BillingResponseCode.OK) onPurchasesUpdated(flow, null);
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A lost connection ends this attempt as a failure, and the next launch connects
                // again.
                onPurchasesUpdated(result(BillingResponseCode.SERVICE_DISCONNECTED), null);
            }
        });
    }

    /** The store's details of a product asked for before; null if none. */
    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Billing callbacks can arrive off the main thread, so the call is reposted with the same
        // arguments so that grants and the screen run on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(() -> onPurchasesUpdated(result, purchases));
            return;
        }
        if (result.getResponseCode() == BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // Only purchased entries grant anything; pending ones are skipped.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) grant(purchase);
            }
        }
        // The screen hears every result, failures included, and only after the grants, so it can
        // read the new coin or premium state.
        PurchaseUpdateListener screen = listener.get();
        if (screen != null) screen.onPurchasesUpdated(result, purchases);
    }

    private void grant(Purchase purchase) {
        boolean coins = false;
        // One purchase can hold several products, and each is handled.
        for (String sku : purchase.getSkus()) {
            if (sku.endsWith("_coins")) {
                coins = true;
                // The coin amount is the number before the first underscore, e.g. "500_coins" adds
                // 500; an id without a leading number throws NumberFormatException.
                CoinTracker.addCoins(Integer.parseInt(sku.substring(0, sku.indexOf('_'))));
            } else if (sku.equals("removeads") || sku.startsWith("subscription") || sku.startsWith("offer_special")) {
                // Premium is only ever set here, never cleared, and PremiumUtils reads this flag.
                PrefsStorage.prefs().edit().putBoolean("premium", true).apply();
            }
        }
        // A purchase that is already acknowledged was settled before, so it is neither consumed
        // nor acknowledged again.
        if (client == null || purchase.isAcknowledged()) return;
        if (coins) {
            // Coin products are consumed so they can be bought again; the results of both calls
            // are ignored.
            client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), (r, token) -> { });
        } else {
            // Other products are acknowledged, which the store requires for the purchase to be
            // kept.
            client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), r -> { });
        }
    }
}
