/*
 * Shows a borderless dialog with an HTML-formatted title and message, plus either a single OK
 * button or a cancel and contact-support pair. The constructors only store settings. onCreate
 * inflates the layout, picks the visible button row and binds every button to onClick. onCreate
 * also stores the dialog in mMessageDialog, which onClick uses to dismiss, so clicks depend on
 * onCreate having run. OK can forward to mIntent through AsterRideUtils.screenForword on
 * ALTCommonUtils.currentActivity, or hand jsonObject to CommonServerUtils.processLoginResponse.
 */
package com.bradarix.passenger;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draronor.altlib.ALTCommonUtils;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.CommonServerUtils;
import com.bradarix.passenger.utils.HandleViewsUtils;

import org.json.JSONObject;

public class MessageDialog extends Dialog implements View.OnClickListener {
    private MessageDialog mMessageDialog = null;
    private String mMessageText = "";
    private String mTitleText = "";
    private Button mYes;
    private Intent mIntent = null;

    private LinearLayout supportLayout;
    private LinearLayout okButtonLayout;
    private Button cancelButton;
    private Button contactSupport;

    private Boolean push=false;
    private JSONObject jsonObject;
    private String mScreenName;

    private Boolean isSupportButtonLayout=false;
    private Boolean buttonName=false;
    private Boolean isIntent=true;

    /**
     * With mIntent left null, OK only dismisses the dialog.
     */
    public MessageDialog(Context context, String MessageText, String TitleText) {
        super(context);
        try {
            if (mMessageDialog != null) {
                mMessageDialog.dismiss();
            }
        } catch (Exception exception) {

        }
        mMessageText = MessageText;
        // An empty title falls back to "bradarix". A null TitleText throws here, because
        // equalsIgnoreCase is called on it.
        mTitleText = TitleText.equalsIgnoreCase("") ? "bradarix" : TitleText;
        mIntent = null;

    }

    /**
     * isIntent keeps its default of true, so OK dismisses and then forwards to this intent when it
     * is non-null.
     */
    public MessageDialog(Context context, String MessageText, String TitleText, Intent intent) {
        super(context);
        mMessageText = MessageText;
        mTitleText = TitleText.equalsIgnoreCase("") ? "bradarix" : TitleText;
        mIntent = intent;

    }

    /**
     * Passing true swaps the OK row for the cancel and contact-support row; contact support
     * forwards to the intent after dismissing.
     */
    public MessageDialog(Context context, String MessageText, String TitleText, Intent intent, Boolean isSupportButtonLayout) {

        super(context);
        mMessageText = MessageText;
        mTitleText = TitleText.equalsIgnoreCase("") ? "bradarix" : TitleText;
        this.isSupportButtonLayout=isSupportButtonLayout;
        mIntent = intent;

    }

    /**
     * Passing isIntent false makes OK only dismiss, even when an intent is supplied.
     */
    public MessageDialog(Context context, String MessageText, String TitleText, Intent intent, Boolean buttonName,Boolean isIntent) {

        super(context);
        mMessageText = MessageText;
        mTitleText = TitleText.equalsIgnoreCase("") ? "bradarix" : TitleText;
        this.buttonName=buttonName;
        mIntent = intent;
        this.isIntent=isIntent;

    }

    /**
     * With push true, OK passes jsonObject and mScreenName to processLoginResponse; mIntent stays
     * null, so no forwarding branch runs alongside it.
     */
    public MessageDialog(Context context, String MessageText, String TitleText, Boolean push, JSONObject jsonObject, String mScreenName) {
        super(context);
        mMessageText = MessageText;
        mTitleText = TitleText.equalsIgnoreCase("") ? "bradarix" : TitleText;
        this.push=push;
        this.jsonObject = jsonObject;
        this.mScreenName = mScreenName;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mMessageDialog = this;
        mMessageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.message_dialog);
        mYes = (Button) findViewById(R.id.message_ok);
        supportLayout = (LinearLayout) findViewById(R.id.supportLayout);
        okButtonLayout = (LinearLayout) findViewById(R.id.okButtonLayout);

        contactSupport = (Button) findViewById(R.id.contactSupport);
        contactSupport.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(this);


        // Exactly one of the two button rows is shown, so the user sees either OK or cancel plus
        // contact support, never both.
        if(isSupportButtonLayout){
            supportLayout.setVisibility(View.VISIBLE);
            okButtonLayout.setVisibility(View.GONE);
        }else {
            supportLayout.setVisibility(View.GONE);
            okButtonLayout.setVisibility(View.VISIBLE);
        }
        TextView mMessage = (TextView) findViewById(R.id.message_text);
        TextView mTitle = (TextView) findViewById(R.id.message_title);
        mYes.setOnClickListener(this);
        // Both strings go through the HTML helper, so markup in the message or title is rendered
        // rather than shown literally.
        HandleViewsUtils.TextView_SetHTMLContent(mMessage, mMessageText);
        HandleViewsUtils.TextView_SetHTMLContent(mTitle, mTitleText);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelButton:
                mMessageDialog.dismiss();
                break;
            case R.id.contactSupport:
                mMessageDialog.dismiss();
                AsterRideUtils.screenForword(ALTCommonUtils.currentActivity, mIntent, 1);
                break;
            case R.id.message_ok:
                mMessageDialog.dismiss();
                // The static isRunTimer flag on InstaRidePreBookingActivity is cleared before the
                // forward, so that activity sees the change when the next screen opens.
                if (isIntent && mIntent != null) {
                    InstaRidePreBookingActivity.isRunTimer=false;
                    AsterRideUtils.screenForword(ALTCommonUtils.currentActivity, mIntent, 1);
                }
                // This check is independent of the intent branch, so a dialog built with both push
                // true and an intent would run both actions, intent first.
                if(push){
                    CommonServerUtils mCommonServerUtils=new CommonServerUtils();
                    mCommonServerUtils.processLoginResponse(jsonObject,ALTCommonUtils.currentActivity,mScreenName,false,"",null);
                }
                break;
            default:
                break;
        }
        }
    }
