/*
 * A store state holding a loaded flag, registered under one shared static key instance.
 */
package unnamed;

public final class StoreState extends StoreBase {

    public static final StoreStateKey storeKey = new StoreStateKey();

    public boolean loaded;

    public StoreState() {
        super(storeKey);
    }

    public static final class StoreStateKey implements StoreSpec.StoreKey<StoreState> {}
}
