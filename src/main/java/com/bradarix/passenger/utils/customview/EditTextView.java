/*
 * Adds no behavior. Both constructors pass straight to EditText, and the AttributeSet one is the
 * constructor that layout inflation uses.
 */
package com.bradarix.passenger.utils.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText used by the sign-in, preferred-driver and edit-ride layouts.
 */
public class EditTextView extends EditText {

    public EditTextView(Context context) {
        super(context);
    }

    public EditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
