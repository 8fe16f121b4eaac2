/*
 * Keeps the key a subclass passes in, fixed for the state's life.
 */
package unnamed;

/**
 * Base of a store state: holds the key its subclass hands in.
 */
public class StoreBase {

    public final StoreSpec.StoreKey<?> key;

    protected StoreBase(StoreSpec.StoreKey<?> key) {
        this.key = key;
    }
}
