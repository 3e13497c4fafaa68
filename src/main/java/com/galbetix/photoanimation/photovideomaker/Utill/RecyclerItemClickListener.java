/*
 * Turns touches on a RecyclerView into tap and long-press callbacks that carry the adapter
 * position of the touched child. Every intercepted event is fed to a GestureDetector. Taps are
 * reported from onInterceptTouchEvent once the detector confirms a single tap, and long presses
 * come from the detector's own callback.
 */
package com.galbetix.photoanimation.photovideomaker.Utill;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    private GestureDetector gestureDetector;
    OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position);

        void onItemLongClick(int position);
    }

    @Override
    public final void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public RecyclerItemClickListener(Context context, RecyclerView recyclerView, OnItemClickListener onItemClickListener) {
        this.listener = onItemClickListener;
        // Because onSingleTapUp returns true, gestureDetector.onTouchEvent reports true on the up
        // event of a tap, and that is the moment a click is sent.
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public final boolean onSingleTapUp(MotionEvent motionEvent) {
                return true;
            }

            @Override
            public final void onLongPress(MotionEvent motionEvent) {
                View childView = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                if (childView != null && RecyclerItemClickListener.this.listener != null) {
                    RecyclerItemClickListener.this.listener.onItemLongClick(recyclerView.getChildAdapterPosition(childView));
                }
            }
        });
    }

    @Override
    public final boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        View childView = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
        if (!(childView == null || this.listener == null || !this.gestureDetector.onTouchEvent(motionEvent))) {
            this.listener.onItemClick(recyclerView.getChildAdapterPosition(childView));
        }
        // Returning false never claims the gesture, so the RecyclerView still scrolls and its
        // children still get touches; this is why onTouchEvent is empty. The reported position may
        // be RecyclerView.NO_POSITION for a child not bound to the adapter.
        return false;
    }

    @Override
    public final void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
    }
}
