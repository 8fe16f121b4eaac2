package unnamed;

import com.android.billingclient.api.PurchasesUpdatedListener;

/**
 * A screen that hears the result of a purchase it launched.
 */
public interface PurchaseUpdateListener extends PurchasesUpdatedListener {
}
