package unnamed;

public interface AdLoadListener {

    void onAdLoad(String type);

    void onError(String error, AdError2 adErrorType);
}
