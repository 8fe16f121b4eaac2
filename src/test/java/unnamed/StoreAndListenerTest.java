/*
 * Checks that every StoreState holds the very same key object as StoreState.storeKey, and that
 * WeakAdListener forwards callbacks while its target is strongly reachable and drops them once
 * that target is collected.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class StoreAndListenerTest {

    @Test
    public void storeStatesShareOneKey() {
        assertSame(new StoreState().key, new StoreState().key);
        assertSame(StoreState.storeKey, new StoreState().key);
    }

    @Test
    public void weakListenerForwardsWhileAliveAndDropsOnceCollected() {
        List<String> calls = new ArrayList<>();
        AdLoadListener live = new AdLoadListener() {
            public void onAdLoad(String type) { calls.add("load " + type); }
            public void onError(String error, AdErrorType adErrorType) { calls.add("error " + error); }
        };
        WeakAdListener weak = new WeakAdListener(live);
        weak.onAdLoad("banner");
        weak.onError("no fill", null);
        assertEquals(List.of("load banner", "error no fill"), calls);

        live = null;
        // System.gc() is only a request, so it is repeated up to 50 times until the weak reference
        // clears.
        for (int i = 0; i < 50 && weak.listenerRef.get() != null; i++) System.gc();
        assertNull(weak.listenerRef.get());
        weak.onAdLoad("banner");
        weak.onError("no fill", null);
        // The two calls made after collection added nothing.
        assertEquals(2, calls.size());
    }
}
