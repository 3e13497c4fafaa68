package callback;

/**
 * Events of a rewarded ad, as AdManager passes them to the screen that loaded it.
 */
public interface AdCallback {
    void onAdClicked();

    /** The ad was closed: the next one is loaded and a rewarded job goes on. */
    void onAdDismissed();

    void onAdFailed(int errorCode);

    void onAdImpression();

    void onAdLeftApplication();

    void onAdOpened();

    /** The user earned the reward. */
    void onAdShown(AdEvent adEvent);

    void onAdClosed();
}
