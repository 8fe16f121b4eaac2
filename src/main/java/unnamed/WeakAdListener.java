package unnamed;

import java.lang.ref.WeakReference;

/**
 * Wraps an AdLoadListener in a WeakReference so the wrapped listener can be
 * garbage collected while this wrapper is still held.
 */
public class WeakAdListener implements AdLoadListener {
    public WeakReference<AdLoadListener> listenerRef;

    public WeakAdListener(AdLoadListener delegate) {
        this.listenerRef = new WeakReference<>(delegate);
    }

    @Override
    public void onAdLoad(String type) {
        // Once the delegate has been collected, callbacks are dropped silently.
        AdLoadListener l = listenerRef.get();
        if (l != null) l.onAdLoad(type);
    }

    @Override
    public void onError(String error, AdErrorType adErrorType) {
        AdLoadListener l = listenerRef.get();
        if (l != null) l.onError(error, adErrorType);
    }
}
