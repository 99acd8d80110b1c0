/*
 * Only widens onDetachedFromWindow from protected to public, passing straight to Spinner, so code
 * outside the view can call it.
 */
package com.bradarix.passenger.utils.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Spinner whose onDetachedFromWindow is public: the spinner adapters call it when a row is tapped,
 * which closes the open drop-down.
 */
public class CustomSpinner extends Spinner {

    public CustomSpinner(Context context) {
        super(context);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
