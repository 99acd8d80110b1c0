/*
 * Shows an editable fare breakdown for one booking and sends the edited breakdown back to the
 * server. onCreate reads the booking reference and calling page from the intent, then
 * getBillingParams posts a request whose JSON reply onRequestComplete routes to
 * getBillingResponse, which inflates one row per billing parameter and keeps each field and label
 * in parallel lists. Each field's tag records whether the row adds to the total, subtracts from it
 * or stays out of it, and whether zero is refused. onEditorAction and confirmBillingPressed
 * recompute the total into the last row, and confirmBillingPressed posts every row. Two boolean
 * flags tell which request a reply belongs to.
 */
package com.bradarix.passenger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draronor.altlib.ALTCommonUtils;
import com.draronor.altlib.ALTConstants;
import com.draronor.altlib.ALTDataRequestListener;
import com.draronor.altlib.ALTJSONParser;
import com.draronor.altlib.ALTNetworkUtil;
import com.draronor.altlib.ALTProgressDialog;
import com.bradarix.passenger.analytics.FireBaseConfig;
import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.ScreenForwordUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateBillingFormActivity extends Activity implements ALTDataRequestListener,TextView.OnEditorActionListener {
	private String mScreenName = "UpdateBillingForm";
	private UpdateBillingFormActivity mUpdateBillingForm = null;
	private LinearLayout mBillingLayout;
	private JSONArray mBillingArray;
	private String mFromActivity = "";
	private String mBookingRefId = "";
	/**
	 * Row tags: "0" is counted into the total, "1" is a discount subtracted from it, "2" is a
	 * discount left out of it, and "3" is a charge left out of it. When a row may not be zero, "4"
	 * is appended after a comma, e.g. "1,4".
	 */
	private String mCalulatableBilling="0";
	private String mdiscountTypeCalulatable="1";
	private String mdiscountTypeNotCalulatable="2";
	private String mNotCalculateBilling="3";
	private String mValidateNonZero="4";
	/**
	 * Running total of the server's labelValue amounts, summed in getBillingResponse and shown in
	 * the last row.
	 */
	private float totalValue;
	/**
	 * One flag is set before each request and both are cleared when its reply or failure arrives,
	 * so onRequestComplete knows which handler gets the reply.
	 */
	private boolean isGetBillingParamCall,isConfirmBillingCall;
	/**
	 * Parallel lists: index i holds the field and label of row i, and that field's view id is also
	 * i, which is how findViewById(i) finds it later.
	 */
	private List<EditText> allEds = new ArrayList<EditText>();
	private List<TextView> allTds = new ArrayList<TextView>();
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUpdateBillingForm = this;
		// Shared utilities and dialogs use currentActivity as their context, so it must point at
		// this screen before any request or dialog starts.
		ALTCommonUtils.currentActivity = this;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update_billing_form_activity);
		FireBaseConfig.initializeScreenTracker("Update_Billing", mUpdateBillingForm);

		// Extras are optional; without them the booking reference and source page stay empty
		// strings.
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {

			if (bundle.containsKey("bookingRefId")) {
				mBookingRefId = bundle.getString("bookingRefId");
			} else {
				mBookingRefId = "";
			}
							
			if(bundle.containsKey(AsterRideConstant.pageName))
				mFromActivity =	bundle.getString(AsterRideConstant.pageName);
			else
				mFromActivity = "";
		}		
		mBillingLayout = (LinearLayout) findViewById(R.id.update_billing_table);
		ImageView mBackImage = (ImageView) findViewById(R.id.update_billing_header_back_img);
		if (mBackImage != null) {
			mBackImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity , "Update_Billing","Back button clicked", "Update_Billing");
					UpdateBillingFormActivity.this.onBackPressed();
				}
			});
		}
		// Requested on every create; rows only appear once the reply reaches getBillingResponse.
		getBillingParams(mBookingRefId);
		// When the screen is opened with one of these page names, the matching dialog is shown
		// over the form while the billing request is still in flight.
		if (bundle != null) {
			if("driverTips".equalsIgnoreCase(bundle.getString(AsterRideConstant.pageName))){
				ScreenForwordUtils.DriverTipDialog(bundle);
			}else if("safetyAlert".equalsIgnoreCase(bundle.getString(AsterRideConstant.pageName))){
				ScreenForwordUtils.SafetyAlertDialog(bundle);
			}else if("reachedSafetyAlert".equalsIgnoreCase(bundle.getString(AsterRideConstant.pageName))){
				ScreenForwordUtils.ReachedSafelyDialog(bundle);
			}
		}
	}
	@Override
	protected void onStart() {	
		super.onStart();	
	}
	@Override
	protected void onStop() {
		super.onStop();
	}	
	/**
	 * Posts the passenger id and booking reference; the loader stays up until the reply or failure
	 * handler dismisses it. Without a connection no request is made and no rows are ever built.
	 */
	private void getBillingParams(String bookingrefId) {		
		if (ALTNetworkUtil.isInternetPresent(mUpdateBillingForm)) {
			ALTProgressDialog.showLoader(mUpdateBillingForm);
			Map<String, String> postParamMap = new HashMap<String, String>();
			postParamMap.put("passengerId", AsterRideUtils.getPassengerId(ALTCommonUtils.currentActivity));
			postParamMap.put("bookingRefId", bookingrefId);
			isGetBillingParamCall = true;
			isConfirmBillingCall = false;
			AsterRideUtils.executeRequest(AsterRideConstant.URL.GET_TAXI_BILLING.getURL(), postParamMap,
					mUpdateBillingForm);
		} else {
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, ALTConstants.NETWORK_ERR_MSG,
					"bradarix");
		}

	}
	@Override
	protected void onDestroy() {		
		super.onDestroy();
		// Releases drawables held by the content views so the inflated rows do not keep bitmaps
		// alive after the screen is gone.
		AsterRideUtils.unbindDrawables(this.getWindow().getDecorView().findViewById(android.R.id.content));
		System.gc();
	}	
	/**
	 * Runs only for a reply with status "1", building rows from data.billingParams in order. Any
	 * exception, such as a non-numeric labelValue on a calculateType row, is caught and printed,
	 * so rows added before it stay and later rows are never added.
	 */
	private void getBillingResponse(JSONObject jsonObj){	
		try{
		String BillingParamStatus = jsonObj.optString("status");
		if(BillingParamStatus.equalsIgnoreCase("1")){			
			JSONObject dataobj = jsonObj.optJSONObject("data");
			mBillingArray = dataobj.optJSONArray("billingParams");
			if(!mBillingArray.equals("")){
				LayoutInflater mLayoutInflater = (LayoutInflater)mUpdateBillingForm.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				for(int i=0;i<mBillingArray.length();i++){					
					JSONObject billingObj=mBillingArray.optJSONObject(i);
					View mUpdateBillRowView = mLayoutInflater.inflate(R.layout.update_billing_row, null);
						if(billingObj!=null&&mUpdateBillRowView!=null){
							final EditText editText  = (EditText)mUpdateBillRowView.findViewById(R.id.update_billing_content);
							final TextView textView = (TextView)mUpdateBillRowView.findViewById(R.id.update_billing_title);	
							if(textView!=null&&editText!=null){
								textView.setText(billingObj.optString("labelName")+" : ");							
								// The server's labelValue is set before the watcher is attached,
								// so it is shown exactly as sent.
								editText.setText(billingObj.optString("labelValue"));
								// The row index becomes the view id; confirmBillingPressed and
								// onEditorAction rely on this to look the field up again.
								editText.setId(i);
								editText.setLines(1);
								editText.setInputType(InputType.TYPE_CLASS_NUMBER); 
								editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
								editText.setOnEditorActionListener(this);
								// Reformats the typed digits as a dollar amount with two decimals
								editText.addTextChangedListener(new TextWatcher(){
										@Override
										public void onTextChanged(CharSequence s, int start, int before, int count) {			
											if( !"".equalsIgnoreCase(s.toString())){
												// The watcher removes itself while it calls setText
												// so its own rewrite does not trigger it again, then
												// re-attaches.
												editText.removeTextChangedListener(this);									
									// Example: after typing 5 into "$12.34" the text "$12.345"
									// becomes "12345", then 123.45, then "$123.45", so each digit
									// shifts in from the right as cents. The cursor then goes to
									// the end: the formatted length plus one for "$".
									String cleanString = s.toString().replaceAll("[$,.]", "");
									float parsedFare = Float.parseFloat(cleanString)/100;
									String formatted = String.format(Locale.US, "%.02f",parsedFare);
									editText.setText("$"+formatted);
									editText.setSelection(formatted.length()+1);									
												editText.addTextChangedListener(this);
											}
									}
										@Override
										public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
										@Override
										public void afterTextChanged(Editable s) { }    
								});
								allEds.add(editText);                                                                                                               
								allTds.add(textView);
								// Discount rows get tag "1" or "2" and other rows get "0" or "3";
								// both branches apply the same editable handling, where a
								// non-editable field is greyed, disabled and made unfocusable.
								if(billingObj.optBoolean("discountType")){
									if(billingObj.optBoolean("calculateType")){										
										editText.setTag(mdiscountTypeCalulatable);
									}else{										
										editText.setTag(mdiscountTypeNotCalulatable);
									}
									if(billingObj.optBoolean("editable")){
										editText.setEnabled(true);
										editText.setTextColor(Color.BLACK);
									}else{
										editText.setEnabled(false);	
										editText.setTextColor(Color.parseColor("#adadad"));										
										editText.setFocusable(false);
									}
								}else{
								if(billingObj.optBoolean("calculateType")){
									editText.setTag(mCalulatableBilling);										
								}else{										
									editText.setTag(mNotCalculateBilling);
								}
								if(billingObj.optBoolean("editable")){
									editText.setEnabled(true);
									editText.setTextColor(Color.BLACK);																	
								}else{
									editText.setEnabled(false);
									editText.setTextColor(Color.parseColor("#adadad"));									
									editText.setFocusable(false);
								}
								}										
									// For calculateType rows "$" and "-" are stripped, then the
									// amount is added for charges and subtracted for discounts.
									// For example, "$10.00" followed by a discount of "-$2.00"
									// leaves 8.00.
									if(billingObj.optBoolean("calculateType")){										
										String result = billingObj.optString("labelValue").replace("$", "");
										result=result.replace("-", ""); 
										Log.d("The Value is:",result);
										Float	f =Float.parseFloat(result);
										if(!billingObj.optBoolean("discountType")){
										totalValue +=f;
										}else{
											totalValue -=f;
										}
									}
									// The ",4" suffix is read by confirmBillingPressed, which
									// refuses to submit while such a row reads 0.00.
									if(!billingObj.optBoolean("acceptZero")){
										if(editText!=null){
											editText.setTag(editText.getTag()+","+ mValidateNonZero);
										}									
									}										
								// The last row is treated as the total: its text is replaced by
								// the running total in "0.00" form and the row is bolded, so the
								// example above reads "$8.00".
								if(i==mBillingArray.length()-1){						 
									 DecimalFormat form = new DecimalFormat("0.00");
									 String total = form.format(totalValue);
									editText.setText("$"+total);
									editText.setTypeface(null, Typeface.BOLD);
							       	textView.setTypeface(null, Typeface.BOLD);
								 	}
								mBillingLayout.addView(mUpdateBillRowView);
							}
						}
					}
				}		
			}else if(BillingParamStatus.equalsIgnoreCase("")||BillingParamStatus.equalsIgnoreCase(null)){
				ALTCommonUtils.dismissLoader();
				AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, ALTConstants.NETWORK_SERVER_ERR_MSG, "bradarix");
			}
			ALTProgressDialog.dismissLoader();
		}catch(Exception e){
			e.printStackTrace();
		}
	}		

	/**
	 * Status "1" shows data.message in a dialog that carries the return intent from ScreenForword;
	 * any other status shows the message alone.
	 */
	private void processConfirmBillingResponse(JSONObject jsonObj) {
		 
		ALTProgressDialog.dismissLoader();
		if (jsonObj.optString("status").equalsIgnoreCase("1")) {
			AsterRideUtils.showMessageIntentDialog(ALTCommonUtils.currentActivity,
					jsonObj.optJSONObject("data").optString("message"),
					"Update Billing Form", ScreenForword());
		} else {
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
					jsonObj.optJSONObject("data").optString("message"),
					"Update Billing Form");
		}
	}
	
	/**
	 * Status "-1" opens a non-cancelable logout dialog and "-2" shows the server message,
	 * whichever request was made; only other statuses reach the handler chosen by the flags. Both
	 * flags are cleared afterwards so a later reply is not routed again.
	 */
	@Override
	public void onRequestComplete(String result, boolean googleRequest) {
		JSONObject jsonObj = ALTJSONParser.getJSONFromString(result);
		if (jsonObj != null) {
			if (jsonObj.optString("status").equalsIgnoreCase("-1")) {
				LogoutDialog logoutDialog = new LogoutDialog(
						ALTCommonUtils.currentActivity, jsonObj.optJSONObject(
								"data").optString("message"), false);
				logoutDialog.setCancelable(false);
				logoutDialog.show();
			} 
			else if (jsonObj.optString("status").equalsIgnoreCase("-2")) {
				AsterRideUtils.showMessageDialog(
						ALTCommonUtils.currentActivity, jsonObj
								.optJSONObject("data").optString("message"), "");
			} else if (isGetBillingParamCall) {
				getBillingResponse(jsonObj);
			} else if (isConfirmBillingCall) {
				processConfirmBillingResponse(jsonObj);
			}
		}
		isGetBillingParamCall = false;
		isConfirmBillingCall = false;
		ALTProgressDialog.dismissLoader();
	}

	
	@Override
	public void onRequestFailure(String exception) {
		// Clearing both flags here too means a failed request leaves no handler waiting for a
		// reply.
		isGetBillingParamCall = false;
		isConfirmBillingCall = false;
		ALTCommonUtils.dismissLoader();
		AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
				ALTConstants.NETWORK_SERVER_ERR_MSG, "bradarix");
	}

	
	/**
	 * Recomputes the total by the same rules as onEditorAction, checks rows tagged ",4", and only
	 * if every check passes posts all rows as JSON together with the final amount.
	 */
	public void confirmBillingPressed(View v) throws JSONException {
		FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity , "Update_Billing","Submit button clicked", "Update_Billing");
		float fareValue;
		boolean isValidBilling = true;
		DecimalFormat form = new DecimalFormat("0.00");
		float totalFare = 0;
		String finalTotalFare = "";
		JSONObject billingJson = new JSONObject();
		// Counted rows are rewritten as "$x.xx", or as "-$x.xx" for discounts, while the total
		// accumulates; the last counted row receives the total instead of its own value. For
		// example, fields "$10.00" and "-$2.00" (discount) make the last row "$8.00".
		for (int i = 0; i < allEds.size(); i++) {			
			EditText myEditText = (EditText) findViewById(i);
			String val =  allEds.get(i).getText().toString().replace("$", "").replace("-", "");			
			if (myEditText != null) {
				String[] editTextTagArray = myEditText.getTag().toString().split(",");
				String editTextTag = editTextTagArray[0];				
				if (mCalulatableBilling.equals(editTextTag)||mdiscountTypeCalulatable.equals(editTextTag)) {
					if (val != null && !val.equalsIgnoreCase(""))
						fareValue = Float.parseFloat(val);
					else {
						val = "0";
						fareValue = Float.parseFloat(val);
					}
					if (i == allEds.size() - 1) {
						String EbString = form.format(totalFare);
						EbString ="$"+EbString;
						myEditText.setText(EbString);
					} else {
						String EbString = form.format(fareValue);
						if(mdiscountTypeCalulatable.equals(editTextTag)){
						EbString ="$"+EbString;
						totalFare -= fareValue;
						EbString ="-"+EbString;
						myEditText.setText(EbString);
						}else{
						totalFare += fareValue;
						myEditText.setText("$"+EbString);
						}
					}	
				}			
				// Only an exact "0.00" after stripping "$" and "-" fails. The first such row shows
				// a dialog naming its label and stops the loop, and isValidBilling then blocks the
				// request.
				if(editTextTagArray.length>1 && mValidateNonZero.equalsIgnoreCase(editTextTagArray[1])){
					if(val.equalsIgnoreCase("0.00")){
						isValidBilling = false;
						AsterRideUtils.showMessageDialog(mUpdateBillingForm, allTds.get(i).getText().toString()+" fare should not be $0.00", "Billing Form");					
						break;
					}
				}				
			}		
		}			
		// billingJson maps each label's text, including its trailing " : ", to the field's text,
		// so a repeated label keeps only its last value. The last field's text, "$" included,
		// becomes the amount.
		for (int i = 0; i< allEds.size(); i++) {			
			billingJson.put((String) allTds.get(i).getText().toString(),	(String) allEds.get(i).getText().toString());
			if (i == allEds.size() - 1) {				
				finalTotalFare = allEds.get(i).getText().toString();				
			}			
		}		
		if(isValidBilling){
		try {
			if (ALTNetworkUtil.isInternetPresent(mUpdateBillingForm)) {				
				ALTProgressDialog.showLoader(mUpdateBillingForm);
				isGetBillingParamCall = false;
				isConfirmBillingCall = true;
				Map<String, String> postParamMap = new HashMap<String, String>();
				postParamMap.put("passengerId",
						AsterRideUtils.getPassengerId(mUpdateBillingForm));
				postParamMap.put("bookingRefId", mBookingRefId);
				postParamMap.put("billingData", billingJson.toString());				
				postParamMap.put("amount", finalTotalFare);
				AsterRideUtils.executeRequest(AsterRideConstant.URL.UPDATE_TAXI_BILL.getURL(),
						postParamMap, mUpdateBillingForm);
			} else {
				AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
						ALTConstants.NETWORK_ERR_MSG, "bradarix");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
	}
	
	/**
	 * Returns the home-screen intent opened at booking history when the form was reached from
	 * "bookingHistory", and at the home fragment otherwise, including when the extra was absent.
	 */
	private Intent ScreenForword() {
		if (mFromActivity != null) {
			if ("bookingHistory".equalsIgnoreCase(mFromActivity))
				return ScreenForwordUtils.homeScreenForword(mScreenName,
						AsterRideConstant.FRAGMENT_MENU_BOOKING_HISTORY);
			else
				return ScreenForwordUtils.homeScreenForword(mScreenName,
						AsterRideConstant.FRAGMENT_MENU_HOME);
		} else {
			return ScreenForwordUtils.homeScreenForword(mScreenName,
					AsterRideConstant.FRAGMENT_MENU_HOME);
		}

	}
	
	/**
	 * Back navigation does not call super; it goes through AsterRideUtils.screenForword with the
	 * intent from ScreenForword.
	 */
	@Override
	public void onBackPressed() {
		AsterRideUtils.screenForword(mUpdateBillingForm,
				ScreenForword(), 6);
	}

	/**
	 * Any editor action recomputes the total across all rows by the same rules as
	 * confirmBillingPressed. Returning false lets the default Next action still move focus.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		DecimalFormat form = new DecimalFormat("0.00");
		float fareValue;
		float totalFare = 0;
		for (int i = 0; i < allEds.size(); i++) {			
			EditText myEditText = (EditText) findViewById(i);
			if (myEditText != null) {
				String editTextTag = myEditText.getTag().toString().split(",")[0];			
				if (mCalulatableBilling.equals(editTextTag)||mdiscountTypeCalulatable.equals(editTextTag)) {
					String val = allEds.get(i).getText().toString().replace("$", "").replace("-", "");
					if (val != null && !val.equalsIgnoreCase(""))
						fareValue = Float.parseFloat(val);
					else 
						fareValue = Float.parseFloat("0");
					if (i == allEds.size() - 1) {
						String EbString = form.format(totalFare);
						EbString ="$"+EbString;
						myEditText.setText(EbString);
					} else {
						String EbString = form.format(fareValue);
						if(mdiscountTypeCalulatable.equals(editTextTag)){
							EbString = "$"+EbString;
							totalFare -= fareValue;
							EbString = "-"+EbString;
							myEditText.setText(EbString);
							}else{
							totalFare += fareValue;
							myEditText.setText("$"+EbString);
							}
					}
				}
			}
		}
		return false;	
	}	
}
