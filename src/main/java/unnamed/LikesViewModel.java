/*
 * Holds one item's like count. The constructor reads the count from the server. sendLike posts a
 * like and records the name in the stored set likes_sent, while toggleLike only flips the local
 * liked flag. show derives the displayed number from the last server count and these two states.
 * create builds the model with the item name through a custom factory, and the provider keeps it
 * per activity.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.calrovan.project.util.network.NetworkManager;

import java.net.URLEncoder;
import java.util.Set;

/**
 * An item's like count on the content server. A like is sent once per item; taking it back
 * only changes the count shown here.
 */
public class LikesViewModel extends ViewModel {
    private final MutableLiveData<Integer> likes = new MutableLiveData<>();
    private final String name;
    private volatile int serverCount;
    private boolean liked;

    LikesViewModel(String name) {
        this.name = name;
        // The initial liked state comes from the stored set "liked".
        this.liked = PrefsStorage.get().getStringSet("liked").contains(name);
        request(false);
    }

    public static LikesViewModel create(FragmentActivity activity, String itemName) {
        return new ViewModelProvider(activity, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            @SuppressWarnings("unchecked")
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                return (T) new LikesViewModel(itemName);
            }
        }).get(LikesViewModel.class);
    }

    private void request(boolean like) {
        new Thread(() -> {
            try {
                String path = "/likes?name=" + URLEncoder.encode(name, "UTF-8");
                // POST returns the count after the like, GET the current count; the body is
                // trimmed and parsed, and a non-numeric reply is logged and leaves the count
                // unchanged.
                serverCount = Integer.parseInt((like ? NetworkManager.post(path, "") : NetworkManager.get(path)).trim());
                show();
            } catch (Exception e) {
                CrashReporter.getInstance().log(e);
            }
        }).start();
    }

    private void show() {
        boolean sent = PrefsStorage.get().getStringSet("likes_sent").contains(name);
        // One is subtracted only when this device's like was sent but is now taken back; e.g.
        // server count 10 shows 9 then, and 10 once liked again.
        likes.postValue(serverCount - (sent && !liked ? 1 : 0));
    }

    public void sendLike() {
        Set<String> sent = PrefsStorage.get().getStringSet("likes_sent");
        sent.add(name);
        PrefsStorage.prefs().edit().putStringSet("likes_sent", sent).apply();
        request(true);
    }

    public void toggleLike() {
        liked = !liked;
        show();
    }

    public LiveData<Integer> getLikes() {
        return likes;
    }
}
