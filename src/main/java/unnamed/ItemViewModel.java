/*
 * Fetches one item by name on a background thread and publishes it through LiveData. The model is
 * scoped to the owner, so the same instance survives configuration changes. A failed load is only
 * reported to CrashReporter, and observers get no value.
 */
package unnamed;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.calrovan.project.util.network.NetworkManager;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * An item loaded by name from the content server.
 */
public class ItemViewModel extends ViewModel {
    private final MutableLiveData<Item> item = new MutableLiveData<>();

    public static ItemViewModel create(ViewModelStoreOwner owner) {
        return new ViewModelProvider(owner).get(ItemViewModel.class);
    }

    public void loadItem(String name) {
        new Thread(() -> {
            try {
                // The name is URL-encoded so spaces and ampersands stay inside the query;
                // postValue is used because this runs off the main thread.
                item.postValue(new Item(new JSONObject(NetworkManager.get("/item?name=" + URLEncoder.encode(name, "UTF-8")))));
            } catch (Exception e) {
                CrashReporter.getInstance().log(e);
            }
        }).start();
    }

    public LiveData<Item> getItem() {
        return item;
    }
}
