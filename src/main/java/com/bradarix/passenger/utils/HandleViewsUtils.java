package com.bradarix.passenger.utils;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

/**
 * This class is used for handling all the view related function like handling ,setting text and get text from the views like edittext,textview button.
 */
public class HandleViewsUtils {


    /**
     * Set edittext data from given parameter and setting in edittext
     *
     * @param mEditText Edittext object
     */
    public static void EditText_SetText(EditText mEditText, String mText) {
        // A null text is ignored rather than clearing the field, so the previous content stays.
        if (mEditText != null && mText != null) {
            mEditText.setText(mText);
        }
    }

    public static void EditText_SetHint(EditText mEditText, String mText) {
        if (mEditText != null && mText != null) {
            mEditText.setHint(mText);
        }
    }

    /**
     * Get data from edittext and returned as string to the calling  function
     *
     * @param mEditText Edittext object
     * @return String
     */
    public static String EditText_GetText(EditText mEditText) {
        String mReturn = null;
        if (mEditText != null) {
            // This returns null only when the view is null; an empty field gives "".
            mReturn = mEditText.getText().toString();
        }
        return mReturn;
    }

    //setting the visibilty of the edittext
    public static void EditText_SetVisibility(EditText mEditText, int mText) {
        if (mEditText != null) {
            mEditText.setVisibility(mText);
        }
    }

    // Setting  the passed string to the textview object
    public static void TextView_SetText(TextView mTextView, String mText) {
        // Passing null leaves the existing text unchanged; pass "" to clear it.
        if (mTextView != null && mText != null) {
            mTextView.setText(mText);
        }
    }

    public static void TextView_SetHint(TextView mTextView, String mText) {
        if (mTextView != null && mText != null) {
            mTextView.setHint(mText);
        }
    }

    //Returning the String value from the textview
    public static String TextView_GetText(TextView mTextView) {
        String mReturn = null;
        if (mTextView != null) {
            mReturn = mTextView.getText().toString();
        }
        return mReturn;
    }

    public static void TextView_SetVisibility(TextView mTextView, int mText) {
        if (mTextView != null) {
            mTextView.setVisibility(mText);
        }
    }

    // Setting the passed html string as formatted text in the textview
    @SuppressWarnings("deprecation")
    public static void TextView_SetHTMLContent(TextView mTextView, String mHTMLStr) {
        if (mTextView != null && mHTMLStr != null) {
            Spanned mFormatStr;
            // From API level 24 (N) the flag-taking overload is used, with flag 0; older devices
            // use the single-argument form, which is deprecated on newer levels.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mFormatStr = Html.fromHtml(mHTMLStr, 0);
                mTextView.setText(mFormatStr);
            } else {
                mFormatStr = Html.fromHtml(mHTMLStr);
                mTextView.setText(mFormatStr);
            }
        }
    }

    //Set the text for the button object
    public static void Button_SetText(Button mButton, String mHeader) {
        if (mButton != null && mHeader != null) {
            mButton.setText(mHeader);
        }
    }

    //get the text from the button
    public static String Button_GetText(Button mButton) {
        String mReturn = null;
        if (mButton != null) {
            mReturn = mButton.getText().toString();
        }
        return mReturn;
    }
    public static void Button_SetVisibility(Button mTextView, int mText) {
        if (mTextView != null) {
            mTextView.setVisibility(mText);
        }
    }

    //check the checkbox
    public static void CheckBox_SetChecked(CheckBox mCheckbox, boolean mStatus) {
        if (mCheckbox != null) {
            mCheckbox.setChecked(mStatus);
        }
    }

    // Get the status of the checkbox
    public static boolean CheckBox_GetChecked(CheckBox mCheckbox) {
        // A null checkbox reads as unchecked.
        boolean mStatus = false;
        if (mCheckbox != null) {
            mStatus = mCheckbox.isChecked();
        }
        return mStatus;
    }

    //check the switch button
    public static void Switch_SetChecked(Switch mSwitch, boolean mStatus) {
        if (mSwitch != null) {
            mSwitch.setChecked(mStatus);
        }
    }

    //get the status of the switch
    public static boolean Switch_GetChecked(Switch mSwitch) {
        // A null switch reads as off.
        boolean mStatus = false;
        if (mSwitch != null) {
            mStatus = mSwitch.isChecked();
        }
        return mStatus;
    }
}
