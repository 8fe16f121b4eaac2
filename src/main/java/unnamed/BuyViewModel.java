/*
 * Tracks, for one item, whether its coin price is still owed, and settles it through CoinTracker.
 * Screens get it from a ViewModelProvider with the Factory, which supplies the item the
 * constructor needs.
 */
package unnamed;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * An item's price in coins: whether it still has to be paid, and paying it.
 */
public class BuyViewModel extends ViewModel {
    private final MutableLiveData<Boolean> paid = new MutableLiveData<>();
    private final Item item;

    BuyViewModel(Item item) {
        this.item = item;
        // The price is owed only when it is above zero and the item is not unlocked yet; a free
        // item starts at false.
        paid.setValue(item.getPrice() > 0 && !CoinTracker.isUnlocked(item.getJson()));
    }

    public boolean canBuy() {
        // A price of 0 is always affordable; a price of 300 with 250 coins gives false.
        return CoinTracker.getCoins() >= item.getPrice();
    }

    /** Pays the price in coins and unlocks the item, if the coins are there. */
    public void buy() {
        // Without enough coins nothing changes, and paid keeps its value.
        if (!canBuy()) return;
        CoinTracker.addCoins(-item.getPrice());
        // The coins are taken before the unlock, and both are written to preferences.
        CoinTracker.unlock(item);
        // setValue needs the main thread, so buy has to be called there.
        paid.setValue(false);
    }

    public LiveData<Boolean> getPaid() {
        return paid;
    }

    public static class Factory implements ViewModelProvider.Factory {
        private final Item item;

        public Factory(Application application, Item item) {
            this.item = item;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Whatever class is asked for, it builds a BuyViewModel for this item; the cast is
            // unchecked.
            return (T) new BuyViewModel(item);
        }
    }
}
