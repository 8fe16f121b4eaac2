/*
 * Reports how an ad load ended: the loaded ad's type on success, or an error message with its
 * AdErrorType.
 */
package unnamed;

public interface AdLoadListener {

    void onAdLoad(String type);

    void onError(String error, AdErrorType adErrorType);
}
