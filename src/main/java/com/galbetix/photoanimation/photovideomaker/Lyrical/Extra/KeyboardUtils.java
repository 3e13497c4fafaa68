/*
 * Reports soft keyboard show and hide changes to a listener by watching the global layout passes
 * of an activity's content view. attach keeps one instance per listener in a static map and
 * unhooks any earlier instance for that listener. Each layout pass compares the visible window
 * height with the root view's height to decide whether the keyboard is shown.
 */
package com.galbetix.photoanimation.photovideomaker.Lyrical.Extra;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.HashMap;

public class KeyboardUtils implements ViewTreeObserver.OnGlobalLayoutListener {

    private static HashMap<SoftKeyboardToggleListener, KeyboardUtils> utilsByListener = new HashMap<>();

    private SoftKeyboardToggleListener listener;
    private View contentView;
    /**
     * Null until the first layout pass, so the first pass always reports.
     */
    private Boolean lastKeyboardState = null;
    private float density;

    private KeyboardUtils(Activity act, SoftKeyboardToggleListener listener) {

        this.listener = listener;

        // The first child of android.R.id.content, which is the root of the activity's own layout.
        contentView = ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        density = act.getResources().getDisplayMetrics().density;
    }

    public interface SoftKeyboardToggleListener {
        void onSoftKeyboardToggled(boolean isKeyboardShown);
    }

    public static void attach(Activity act, SoftKeyboardToggleListener listener) {

        // Unhooking the old instance first keeps a single layout listener per listener object.
        if (utilsByListener.containsKey(listener)) {
            KeyboardUtils utils = utilsByListener.get(listener);
            utils.listener = null;
            utils.contentView.getViewTreeObserver().removeOnGlobalLayoutListener(utils);
            utilsByListener.remove(listener);
        }

        KeyboardUtils toggle = new KeyboardUtils(act, listener);
        utilsByListener.put(listener, toggle);

    }

    /**
     * Stops reporting to the listener and drops the instance kept for it, which holds the
     * activity's content view. Activities call it when they are destroyed.
     */
    public static void detach(SoftKeyboardToggleListener listener) {
        KeyboardUtils utils = utilsByListener.remove(listener);
        if (utils != null) {
            utils.listener = null;
            utils.contentView.getViewTreeObserver().removeOnGlobalLayoutListener(utils);
        }
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);

        int heightDiff = contentView.getRootView().getHeight() - (r.bottom - r.top);
        // For example, a 1920 px root and a 1000 px visible frame at density 2.625 give 920 /
        // 2.625 ≈ 350 dp, which is above the 200 dp cut, so the keyboard counts as shown.
        float dp = heightDiff / density;

        boolean isKeyboardShown = dp > 200;

        // Reports only changes of state, not every layout pass.
        if (listener != null && (lastKeyboardState == null || isKeyboardShown != lastKeyboardState)) {
            lastKeyboardState = isKeyboardShown;
            listener.onSoftKeyboardToggled(isKeyboardShown);
        }
    }
}
