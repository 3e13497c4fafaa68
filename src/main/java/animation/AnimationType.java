package animation;

/**
 * The built-in slideshow themes.
 */
public enum AnimationType {
    Shine
}
