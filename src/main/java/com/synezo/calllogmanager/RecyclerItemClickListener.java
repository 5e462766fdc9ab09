package com.synezo.calllogmanager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports single taps on RecyclerView rows with the tapped row's view and adapter position.
 * Scrolls and flings are not taps, so they are passed on to the RecyclerView untouched.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface ItemClickCallback {
        void onItemClick(View view, int position);
    }

    private final ItemClickCallback callback;
    private final GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, ItemClickCallback callback) {
        this.callback = callback;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        // Every event goes through the detector so it can tell a tap from a scroll.
        if (gestureDetector.onTouchEvent(e) && child != null && callback != null) {
            int position = rv.getChildAdapterPosition(child);
            // A row that is being removed has no adapter position.
            if (position != RecyclerView.NO_POSITION) {
                callback.onItemClick(child, position);
            }
        }
        // The event is never consumed, so the rows still get their own touches.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
