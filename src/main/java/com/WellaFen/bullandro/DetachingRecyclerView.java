/*
 * A RecyclerView that gives up its adapter whenever it is detached from its window; the rest of
 * its behaviour is the standard RecyclerView's.
 */
package com.WellaFen.bullandro;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {
    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Drops the adapter when the view is detached from its window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Passing true makes RecyclerView remove and recycle the current item views along with the
        // adapter, not just stop using the adapter.
        swapAdapter(null, true);
    }
}
