/*
 * Shows a dialog that lets the user call, text or copy a phone number. The constructor stores the
 * texts and number. onCreate asks the phone type of the current activity's TelephonyManager and
 * shows either an OK-only row or a call-and-text row. Each click re-reads the number, strips
 * hyphens, and either fills the clipboard or starts an sms: or tel: intent from
 * ALTCommonUtils.currentActivity. The text and call actions dismiss the dialog whether or not they
 * launched anything. OK dismisses the dialog, while copy leaves it open.
 */
package com.bradarix.passenger;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draronor.altlib.ALTCommonUtils;

public class MobileContactsDialog extends Dialog implements View.OnClickListener {

    private MobileContactsDialog mMobileContactsDialog = null;
    private String mScreenName = "Mobile Contacts Dialog";
    private String mMessageText = "";
    private String mTitleText = "";
    // components used in the dialog
    private Button mOk;
    private Button mCallButton;
    private Button mTextButton;
    private LinearLayout mOkButtonLayout;
    private LinearLayout mCallOptionLayout;
    private TextView mCopyMobileNoTextView;

    // other elements of the dialog
    private String mMobileNo = "";


    public MobileContactsDialog(Context context, String MessageText, String TitleText, String MobileNo) {

        super(context);
        mMessageText = MessageText;
        // The empty string is the receiver, so a null TitleText does not throw; both null and ""
        // become "bradarix Operator".
        mTitleText = ("").equalsIgnoreCase(TitleText) || TitleText == null ? "bradarix Operator" : TitleText;
        mMobileNo = MobileNo;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mMobileContactsDialog = this;
        mMobileContactsDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));

        setContentView(R.layout.mobile_contact_dialog);

        mOk = (Button) findViewById(R.id.mobile_contact_ok);
        mOk.setOnClickListener(this);
        mCallButton = (Button) findViewById(R.id.mobile_contact_call_button);
        mCallButton.setOnClickListener(this);
        mTextButton = (Button) findViewById(R.id.mobile_contact_text_button);
        mTextButton.setOnClickListener(this);
        mCopyMobileNoTextView = (TextView) findViewById(R.id.mobile_contact_copy);
        mCopyMobileNoTextView.setOnClickListener(this);


        TextView mMessage = (TextView) findViewById(R.id.mobile_contact_text);
        TextView mTitle = (TextView) findViewById(R.id.mobile_contact_title);
        mOkButtonLayout = (LinearLayout) findViewById(R.id.mobile_contact_button_ok_option);
        mCallOptionLayout = (LinearLayout) findViewById(R.id.mobile_contact_button_call_option);

        // The system service is taken from ALTCommonUtils.currentActivity rather than the dialog's
        // own context, so that activity must be set before the dialog is shown.
        TelephonyManager tm = (TelephonyManager) ALTCommonUtils.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
        int phoneType = tm.getPhoneType();

        // devices without telephony only get the OK button
        if (phoneType == 0) {
            mOkButtonLayout.setVisibility(View.VISIBLE);
            mCallOptionLayout.setVisibility(View.GONE);
        } else {
            mOkButtonLayout.setVisibility(View.GONE);
            mCallOptionLayout.setVisibility(View.VISIBLE);
        }


        if (mMessage != null && mMessageText != null)
            mMessage.setText(mMessageText);
        // When the title is empty, the layout's own title text is left in place.
        if (mTitleText != null && !("").equalsIgnoreCase(mTitleText) && mTitle != null) {
            mTitle.setText(mTitleText);
        }


    }


    /**
     * Copies the number without hyphens, then relabels the copy view and disables it, so repeated
     * taps do nothing more.
     */
    private void copyMobileNo() {

        if (ALTCommonUtils.currentActivity != null) {

            if(mMobileNo != null){
                ClipboardManager clipboardManager = (ClipboardManager) ALTCommonUtils.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                // For "12-34-56" the clipboard receives "123456", while the label below still
                // shows "12-34-56 Copied...".
                ClipData clipData = ClipData.newPlainText("mobileNo", mMobileNo.replace("-",""));
                clipboardManager.setPrimaryClip(clipData);

                if(mCopyMobileNoTextView!=null){
                    mCopyMobileNoTextView.setText(mMobileNo+" Copied...");
                    mCopyMobileNoTextView.setEnabled(false);
                }
            }

        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mobile_contact_ok:
                if (mMobileContactsDialog != null)
                    mMobileContactsDialog.dismiss();
                break;
            case R.id.mobile_contact_copy:
                copyMobileNo();
                break;
            case R.id.mobile_contact_text_button:
                TelephonyManager tms = (TelephonyManager) ALTCommonUtils.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
                int phoneType1 = tms.getPhoneType();
                // The phone type is checked again at click time; when there is no telephony, or
                // the number is null or empty, no SMS screen opens, but the dialog is still
                // dismissed.
                if (phoneType1 != 0 && mMobileNo != null && !"".equalsIgnoreCase(mMobileNo) && ALTCommonUtils.currentActivity != null) {
                    Intent intentsms = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + mMobileNo.replace("-","")));
                    ALTCommonUtils.currentActivity.startActivity(intentsms);
                }
                if (mMobileContactsDialog != null)
                    mMobileContactsDialog.dismiss();

                break;
            case R.id.mobile_contact_call_button:
                TelephonyManager tmss = (TelephonyManager) ALTCommonUtils.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
                int phoneType2 = tmss.getPhoneType();
                if (phoneType2 != 0 && mMobileNo != null && !"".equalsIgnoreCase(mMobileNo) && ALTCommonUtils.currentActivity != null) {
                    // ACTION_CALL places the call directly and needs the CALL_PHONE permission;
                    // without it, startActivity throws SecurityException.
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + mMobileNo.replace("-","")));
                    try {
                        ALTCommonUtils.currentActivity.startActivity(intent);
                    } catch (SecurityException e) {
                        // The fallback reuses the same tel: data with ACTION_DIAL, which only
                        // opens the dialer with the number filled in and needs no permission.
                        intent.setAction(Intent.ACTION_DIAL);
                        ALTCommonUtils.currentActivity.startActivity(intent);
                    }
                }
                // Dismissal runs after the launch attempt, whether or not a call or dial screen
                // was started.
                if (mMobileContactsDialog != null)
                    mMobileContactsDialog.dismiss();

                break;

            default:
                break;
        }
    }

}
