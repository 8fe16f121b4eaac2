/*
 * Loads the offer list once, on a background thread started when the model is created, and
 * publishes it through LiveData. create scopes the model to the activity, so rotations reuse the
 * result without a new request. On a network or JSON error the error goes to CrashReporter. The
 * offers parsed so far, maybe none, are still posted, so observers always get a list.
 */
package unnamed;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.calrovan.project.util.network.NetworkManager;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The offer wall's offers, from the content server.
 */
public class OffersViewModel extends ViewModel {
    private final MutableLiveData<List<Offer>> offers = new MutableLiveData<>();

    public OffersViewModel() {
        new Thread(() -> {
            List<Offer> list = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(NetworkManager.get("/offers"));
                for (int i = 0; i < array.length(); i++) list.add(new Offer(array.getJSONObject(i)));
            } catch (Exception e) {
                CrashReporter.getInstance().log(e);
            }
            offers.postValue(list);
        }).start();
    }

    public static OffersViewModel create(FragmentActivity activity) {
        return new ViewModelProvider(activity).get(OffersViewModel.class);
    }

    public LiveData<List<Offer>> getOffers() {
        return offers;
    }
}
