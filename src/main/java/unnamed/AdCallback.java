/*
 * One method with no arguments, so a lambda or a method reference can serve as the callback.
 */
package unnamed;

/**
 * Told when a native ad request ends: one instance for a load, another for a failure.
 */
public interface AdCallback {
    void call();
}
