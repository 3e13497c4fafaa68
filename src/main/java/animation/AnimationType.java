package animation;

import com.galbetix.photoanimation.photovideomaker.R;

import java.util.Arrays;
import java.util.List;

import transition.Transitions;

/**
 * The built-in slideshow themes: the transitions between the images, the thumbnail in the style
 * list and the default music track.
 */
public enum AnimationType {
    Shine(R.drawable.theme_shine, R.raw.shine, Transitions.SHINE, Transitions.WIPE),
    Circle_SPD(R.drawable.theme_circle_spd, R.raw.circle_spd, Transitions.CIRCLE);

    private final int thumbnail;
    private final int music;
    private final List<Transitions.Effect> transitions;

    AnimationType(int thumbnail, int music, Transitions.Effect... transitions) {
        this.thumbnail = thumbnail;
        this.music = music;
        this.transitions = Arrays.asList(transitions);
    }

    public int getThumbnail() {
        return thumbnail;
    }

    /** The raw resource of the default track. */
    public int getMusic() {
        return music;
    }

    public List<Transitions.Effect> getTransitions() {
        return transitions;
    }
}
