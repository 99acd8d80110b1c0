/*
 * Shows a title and message with a Done button and, when isCall is true, a Call button that phones
 * the given number. The constructor only stores the text and flag, and onCreate builds the view,
 * either wiring the Call button or hiding it along with its separator. In onClick, Done dismisses
 * the dialog, while Call starts a phone call from the current activity and leaves the dialog open.
 */
package com.bradarix.passenger;

import android.app.Dialog;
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
import com.bradarix.passenger.utils.HandleViewsUtils;

public class CallMessageDialog extends Dialog implements View.OnClickListener{

	private TextView mTitleText;
	private TextView mMessageText;
	private View mSeperatorView;
	private String mTitle;
	private String mMessage;
	private String mMobileNumber;
	private Button mDone;
	private Button mCall;
	/**
	 * Read once in onCreate; when false the Call button never gets a click listener.
	 */
	boolean isCall;
	private CallMessageDialog mCallMessageDialog = null; 
	
	public CallMessageDialog(Context context, String title, String mobileNumber, String message, boolean isCall) {
		super(context);
		mMessage = message;
		mTitle = title;
		mMobileNumber = mobileNumber;
		this.isCall = isCall;
	}

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.mCallMessageDialog = this;
		mCallMessageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		setContentView(R.layout.call_with_message_dialog);

		mTitleText = (TextView) mCallMessageDialog.findViewById(R.id.call_with_message_title);
		mMessageText = (TextView) mCallMessageDialog.findViewById(R.id.call_with_message_message);
		mDone        = (Button) mCallMessageDialog.findViewById(R.id.call_with_message_done);
		mCall        = (Button) mCallMessageDialog.findViewById(R.id.call_with_message_call);
		mSeperatorView = mCallMessageDialog.findViewById(R.id.logout_view);
		
		mDone.setOnClickListener(this);
		
		// The else branch hides the separator too, so Done is not left with a divider beside it.
		if (isCall) {
			mCall.setOnClickListener(this);
		}else {
			mCall.setVisibility(View.GONE);
			mSeperatorView.setVisibility(View.GONE);
		}
		if (mMessage != null) {
			HandleViewsUtils.TextView_SetText(mMessageText, mMessage);
		}
		if (mTitle != null) {
			HandleViewsUtils.TextView_SetText(mTitleText, mTitle);
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.call_with_message_call:			
			Intent phone_call_intent = new Intent(Intent.ACTION_CALL);
						
			// Dashes are stripped before building the URI: "555-123-4567" becomes
			// "tel:5551234567".
			phone_call_intent.setData(Uri.parse("tel:"+ mMobileNumber.replace("-", "")));
			
			// ACTION_CALL dials at once rather than opening the dialer, which on Android needs the
			// CALL_PHONE permission.
			ALTCommonUtils.currentActivity.startActivity(phone_call_intent);
			break;

		case R.id.call_with_message_done:			
			mCallMessageDialog.dismiss();		
			break;

		default:
			break;
		}
	}
}
