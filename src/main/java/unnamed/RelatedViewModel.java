/*
 * Loads the other items of an item's category on a background thread as soon as the view model is
 * made, and publishes them through LiveData. Items with the same name as the given one are left
 * out. On any failure the error is logged and whatever was gathered so far is published, so
 * observers always get exactly one list, which may be empty.
 */
package unnamed;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.calrovan.project.util.network.NetworkManager;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The other items of an item's category, from the content server.
 */
public class RelatedViewModel extends ViewModel {
    private final MutableLiveData<List<Item>> related = new MutableLiveData<>();

    RelatedViewModel(Item item) {
        new Thread(() -> {
            List<Item> items = new ArrayList<>();
            try {
                JSONArray list = new JSONArray(NetworkManager.get("/catalogue/" + item.getOriginalCategory()));
                for (int i = 0; i < list.length(); i++) {
                    Item other = new Item(list.getJSONObject(i));
                    // Names are compared exactly, so an item is excluded only by an identical
                    // name.
                    if (!other.getName().equals(item.getName())) items.add(other);
                }
            } catch (Exception e) {
                CrashReporter.getInstance().log(e);
            }
            // postValue is used because this runs off the main thread, where setValue would throw.
            related.postValue(items);
        }).start();
    }

    public LiveData<List<Item>> getRelated() {
        return related;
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
            // Always builds a RelatedViewModel for the stored item, whatever class is asked for.
            return (T) new RelatedViewModel(item);
        }
    }
}
