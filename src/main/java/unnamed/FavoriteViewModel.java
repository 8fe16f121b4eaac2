/*
 * Holds two LiveData flags for one item: whether its file is on disk, and whether its name is in
 * the liked set. updateState reads both again at once, while toggleFavorite flips the like and
 * posts the new state. Screens get the model through the Factory, which supplies the application
 * and the item.
 */
package unnamed;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.Set;

/**
 * Whether an item is on the device and whether the user likes it.
 */
public class FavoriteViewModel extends ViewModel {
    private final MutableLiveData<Boolean> downloaded = new MutableLiveData<>();
    private final MutableLiveData<Boolean> liked = new MutableLiveData<>();
    private final Application application;
    private final Item item;

    /**
     * updateState uses setValue, so the model has to be created on the main thread.
     */
    FavoriteViewModel(Application application, Item item) {
        this.application = application;
        this.item = item;
        updateState();
    }

    /** Likes or unlikes the item; the new state reaches the observers after the caller's turn. */
    public void toggleFavorite() {
        Set<String> names = PrefsStorage.get().getStringSet("liked");
        // remove returns true when the name was in the set, and that unlikes the item; otherwise
        // the name is added. Toggling a liked item gives false, and an unliked one gives true.
        if (!names.remove(item.getName())) names.add(item.getName());
        PrefsStorage.prefs().edit().putStringSet("liked", names).apply();
        // contains runs after the change, so the posted value matches what was saved.
        liked.postValue(names.contains(item.getName()));
    }

    public boolean isLikeSent() {
        // Reads a separate likes_sent set, which toggling the like here never changes.
        return PrefsStorage.get().getStringSet("likes_sent").contains(item.getName());
    }

    /**
     * Call after a download or a deletion so that both flags match the file and the stored likes;
     * it must run on the main thread.
     */
    public void updateState() {
        downloaded.setValue(item.getFile(application).exists());
        liked.setValue(PrefsStorage.get().getStringSet("liked").contains(item.getName()));
    }

    public LiveData<Boolean> getDownloaded() {
        return downloaded;
    }

    public LiveData<Boolean> getLiked() {
        return liked;
    }

    public static class Factory implements ViewModelProvider.Factory {
        private final Application application;
        private final Item item;

        public Factory(Application application, Item item) {
            this.application = application;
            this.item = item;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Whatever class is asked for, it builds a FavoriteViewModel for this item; the cast
            // is unchecked.
            return (T) new FavoriteViewModel(application, item);
        }
    }
}
