/*
 * Holds StoreKey, the marker type that StoreBase keeps as its key.
 */
package unnamed;

public final class StoreSpec {

    /**
     * Marks the key of a store state; it carries no members.
     */
    public interface StoreKey<T> {}
}
