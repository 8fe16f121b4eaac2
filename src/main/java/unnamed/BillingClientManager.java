/*
 * On each refresh it connects to the Play billing service. Once setup reports OK, it asks for the
 * in-app purchases and passes the answer to PurchaseManager's onPurchasesUpdated. The same
 * singleton is also the client's listener for purchases that change later.
 */
package unnamed;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

/**
 * Reads the player's in-app purchases again from the store and hands them to PurchaseManager,
 * which grants those purchased and tells the screen that asked.
 */
public class BillingClientManager {
    private final Context context;
    private BillingClient client;

    public BillingClientManager(Context context) {
        // Keeps the application context, so the manager never holds on to the activity that
        // created it.
        this.context = context.getApplicationContext();
    }

    public void refresh() {
        // The client is built on the first refresh, and every later refresh reuses it.
        if (client == null) {
            client = BillingClient.newBuilder(context).setListener(PurchaseManager.getInstance()).enablePendingPurchases().build();
        }
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // Any setup result other than OK ends the refresh with no query and no callback.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    client.queryPurchasesAsync(BillingClient.SkuType.INAPP, PurchaseManager.getInstance()::onPurchasesUpdated);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }
}
