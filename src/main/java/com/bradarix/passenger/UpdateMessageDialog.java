/*
 * Shows a dialog with a title and message whose Done button opens this app's store listing and
 * then dismisses. The constructor only stores the title, message, force flag and server JSON;
 * onCreate builds the views. The force flag decides whether a second button is shown at all and
 * how it is labelled, and a JSON status of "-6" relabels it "Skip". Pressing that button with
 * status "-6" hands the JSON to CommonServerUtils.processLoginResponse before dismissing.
 */
package com.bradarix.passenger;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.draronor.altlib.ALTCommonUtils;
import com.bradarix.passenger.utils.CommonServerUtils;
import com.bradarix.passenger.utils.HandleViewsUtils;

import org.json.JSONObject;

public class UpdateMessageDialog extends Dialog implements View.OnClickListener {

	private UpdateMessageDialog mUpdateMessageDialog = null;
	private String mMessage,mTitle;
	private TextView mTitleText;
	private TextView mMessageText;
	private Button mDone;
	private Button mCancel;
	private View mSeperatorView;
	private boolean isForce;
	private JSONObject jsonObj;
	
	/**
	 * jsonObject must be non-null, because onCreate and onClick both read its status.
	 */
	public UpdateMessageDialog(Context context, String title, String message,
			boolean isForce,JSONObject jsonObject) {
		super(context);
		this.mMessage = message;
		this.mTitle = title;
		this.isForce =isForce;
		this.jsonObj =jsonObject;
	}

	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView. ColorDrawable(0) makes the
		// window background transparent so only the layout's own shape shows.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mUpdateMessageDialog = this;
		mUpdateMessageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setContentView(R.layout.update_dialog);
		mTitleText = (TextView)mUpdateMessageDialog.findViewById(R.id.update_title);
		mMessageText = (TextView)mUpdateMessageDialog.findViewById(R.id.update_message);
		mDone = (Button)mUpdateMessageDialog.findViewById(R.id.update_done);
		mCancel=(Button)mUpdateMessageDialog.findViewById(R.id.update_cancel);
		// The label is "Cancel" when forced and "Skip" otherwise, and a "-6" status below
		// overrides it to "Skip".
		if(isForce){
			HandleViewsUtils.Button_SetText(mCancel,"Cancel");
			}else{
			HandleViewsUtils.Button_SetText(mCancel,"Skip");
			}
		if(jsonObj.optString("status").equalsIgnoreCase("-6")){
			HandleViewsUtils.Button_SetText(mCancel,"Skip");
		}
		mSeperatorView = mUpdateMessageDialog.findViewById(R.id.logout_view);
					
		mDone.setOnClickListener(this);
		// Without isForce, the cancel button and its separator are removed from the layout and get
		// no listener.
		if(isForce){
			mCancel.setOnClickListener(this);
			}else{
			mCancel.setVisibility(View.GONE);
			mSeperatorView.setVisibility(View.GONE);
			}

		if (mMessage != null) {		
			HandleViewsUtils.TextView_SetText(mMessageText, mMessage);			
		}
		if (mTitle != null) {	
			HandleViewsUtils.TextView_SetText(mTitleText, mTitle);			
		}
		
	}

	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.update_cancel:
			// With status "-6" the login reply is processed before dismissing; for any other
			// status the button only dismisses.
			if(jsonObj.optString("status").equalsIgnoreCase("-6")){
				CommonServerUtils commonServerUtils = new CommonServerUtils();
				commonServerUtils.processLoginResponse(jsonObj,
						ALTCommonUtils.currentActivity, "update", false, "",null);
			}
			mUpdateMessageDialog.dismiss();
			return;
		case R.id.update_done:
			try {
				// Tries the store app through a market: URI first; if no activity can handle it,
				// opens the store's web page for the same package id instead.
				ALTCommonUtils.currentActivity
						.startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse("market://details?id="
										+ ALTCommonUtils.currentActivity
												.getPackageName())));
			} catch (ActivityNotFoundException anfe) {
				ALTCommonUtils.currentActivity
						.startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("http://play.google.com/store/apps/details?id="
										+ ALTCommonUtils.currentActivity
												.getPackageName())));

			}
			mUpdateMessageDialog.dismiss();
			return;
		default:
			return;
		}
	}
}
