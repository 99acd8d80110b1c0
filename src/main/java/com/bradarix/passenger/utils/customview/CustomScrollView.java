/*
 * Passes each onScrollChanged to the single registered listener, with the new (l, t) and previous
 * (oldl, oldt) offsets. Setting a new listener replaces the old one, and null stops the callbacks.
 */
package com.bradarix.passenger.utils.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports every scroll change to one listener, so screens can fade their action
 * bar with the scroll position.
 */
public class CustomScrollView extends ScrollView {

    public interface OnScrollViewListener {
        void onScrollChanged(CustomScrollView v, int l, int t, int oldl, int oldt);
    }

    private OnScrollViewListener mOnScrollViewListener;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollViewListener(OnScrollViewListener listener) {
        mOnScrollViewListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Calling super first means the view's own scroll handling is done before the listener
        // runs.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollViewListener != null) {
            mOnScrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
