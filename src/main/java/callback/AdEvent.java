package callback;

/**
 * The reward a rewarded ad reports through AdCallback.onAdShown. The callers only pass it on.
 */
public final class AdEvent {
}
