/*
 * Shows the privacy policy page in a WebView and lets the passenger ask for it to be sent by
 * email. onCreate starts the page request, whose reply holds the URL to load, and the send-email
 * button starts a second request to the legal-send endpoint. Both replies reach the same
 * onRequestComplete, so the isUrl and isSendUrl flags decide which handler gets each reply.
 * onCreate also resumes any saved ride tracking and may open a tip or safety dialog named by the
 * launch extras.
 */
package com.bradarix.passenger;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.draronor.altlib.ALTCommonUtils;
import com.draronor.altlib.ALTDataRequestListener;
import com.draronor.altlib.ALTJSONParser;
import com.draronor.altlib.ALTProgressDialog;
import com.bradarix.passenger.analytics.FireBaseConfig;
import com.bradarix.passenger.trackride.AdvanceBookingDriverDetailsLayoutUtils;
import com.bradarix.passenger.trackride.DriverDetailsLayoutUtils;
import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.CommonServerUtils;
import com.bradarix.passenger.utils.ScreenForwordUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PrivacyPolicyActivity extends FragmentActivity implements ALTDataRequestListener,View.OnClickListener{
	
	private PrivacyPolicyActivity mPrivacyPolicyActivity=null;
	private final String mScreenName="Privacypolicy";
	// flags telling which request the pending response belongs to
	private boolean isUrl,isSendUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, which is why it is called this
		// early.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mPrivacyPolicyActivity=this;

		// Stored as the shared current activity; later calls in this class, such as
		// onPrivacyPolicy and onBackPressed, read that shared field.
		ALTCommonUtils.currentActivity=mPrivacyPolicyActivity;
		AsterRideUtils.changeStatusBarColor(mPrivacyPolicyActivity, this.getResources().getColor(R.color.action_bar_color));
		CommonServerUtils.pushHandling(getIntent().getExtras());
		setContentView(R.layout.privacy_policy_activity);

		startTrackRide();

		FireBaseConfig.initializeScreenTracker("Privacy_Policy",mPrivacyPolicyActivity);

		ImageView mMenuBack=(ImageView)findViewById(R.id.privacy_policy_header_back_img);
		if(mMenuBack!=null)
			mMenuBack.setOnClickListener(mPrivacyPolicyActivity);

		TextView mSendEmail=(TextView)findViewById(R.id.privacy_policy_send_email);
		if(mSendEmail!=null)
			mSendEmail.setOnClickListener(mPrivacyPolicyActivity);

		onPrivacyPolicy();
		
		// The pageName extra picks at most one dialog to open, and any other value opens none.
		Bundle bundle =getIntent().getExtras();
		if("driverTips".equalsIgnoreCase(bundle.getString(AsterRideConstant.pageName)))
			ScreenForwordUtils.DriverTipDialog(bundle);
		else if("safetyAlert".equalsIgnoreCase(bundle.getString(AsterRideConstant.pageName)))
			ScreenForwordUtils.SafetyAlertDialog(bundle);
		else if("reachedSafetyAlert".equalsIgnoreCase(bundle.getString(AsterRideConstant.pageName)))
			ScreenForwordUtils.ReachedSafelyDialog(bundle);
		
	}

	/**
	 * Resumes ride tracking from saved ride ids. When the last accepted id equals the saved
	 * advance-booking id, the advance-booking id and email are cleared first, so that ride is
	 * tracked only as a regular ride. A non-empty regular id then wins; otherwise a non-empty
	 * advance-booking id starts advance-booking tracking.
	 */
	private void startTrackRide() {
		if (mPrivacyPolicyActivity != null) {
			if (AsterRideUtils.getLastAcceptedRideId(mPrivacyPolicyActivity) != null&& AsterRideUtils.getLastAcceptedRideId(mPrivacyPolicyActivity)
			.equalsIgnoreCase(AsterRideUtils.getLastAdvanceBookingAcceptedRideId(mPrivacyPolicyActivity))) {
				AsterRideUtils.saveLastAdvanceBookingAcceptedRideId(mPrivacyPolicyActivity, "");
				AsterRideUtils.saveLastAdvanceBookingAcceptedRidePassengerEmail(mPrivacyPolicyActivity, "");
			}

			if (AsterRideUtils.getLastAcceptedRideId(mPrivacyPolicyActivity) != null&& !"".equals(AsterRideUtils.getLastAcceptedRideId(mPrivacyPolicyActivity))) {
				new DriverDetailsLayoutUtils(mPrivacyPolicyActivity, mPrivacyPolicyActivity.getSupportFragmentManager(),
						AsterRideUtils.getLastAcceptedRideId(mPrivacyPolicyActivity),
						AsterRideUtils.getLastAcceptedRidePassengerEmail(mPrivacyPolicyActivity), true, true);
			} else if (AsterRideUtils.getLastAdvanceBookingAcceptedRideId(mPrivacyPolicyActivity) != null
					&& !"".equals(AsterRideUtils.getLastAdvanceBookingAcceptedRideId(mPrivacyPolicyActivity))) {
						new AdvanceBookingDriverDetailsLayoutUtils(mPrivacyPolicyActivity,mPrivacyPolicyActivity.getSupportFragmentManager(),
										AsterRideUtils.getLastAdvanceBookingAcceptedRideId(mPrivacyPolicyActivity),
										AsterRideUtils.getLastAdvanceBookingAcceptedRidePassengerEmail(mPrivacyPolicyActivity),true);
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
    
    private void onPrivacyPolicy(){
		// The flags are set before sending so the response goes to PrivacyPolicyResponse; a
		// send-email tap while this is pending keeps this flag, and the reply that carries the
		// page URL is the one handled as the page response.
		isUrl=true;
		isSendUrl=false;
		
		Map<String,String> postParamMap=new HashMap<>();
		postParamMap.put("type","passenger");
		postParamMap.put("passengerId", AsterRideUtils.getPassengerId(ALTCommonUtils. currentActivity));
		postParamMap.put("appId",AsterRideConstant.getAppId(mPrivacyPolicyActivity));
		postParamMap.put("email", AsterRideUtils.getEmail(mPrivacyPolicyActivity));
		
		AsterRideUtils.executeRequest(AsterRideConstant.URL.PRIVACY_POLICY.getURL(), postParamMap, mPrivacyPolicyActivity);
		
	}
	
	/**
	 * Loads the returned URL only when the status is 1, and dismisses the loader either way.
	 */
	private void PrivacyPolicyResponse(JSONObject jsonObj){
		if(jsonObj.optString("status").equals("1")){
			
			String privacyPolicyurl=jsonObj.optJSONObject("data").optString("url");

			WebView privacypolicy=(WebView)findViewById(R.id.privacy_policly_webview);
			privacypolicy.loadUrl(privacyPolicyurl);
		}

		ALTProgressDialog.dismissLoader();
	}

	/**
	 * Unlike onPrivacyPolicy, this shows the loader itself. It leaves isUrl unchanged, so a page
	 * request that is still pending keeps its claim on the URL reply.
	 */
	private void processSendPrivacypolicy(){
		
		ALTProgressDialog.showLoader(mPrivacyPolicyActivity);
		isSendUrl=true;
		
		Map<String,String> postParamMap=new HashMap<>();
		postParamMap.put("type","passenger");
		postParamMap.put("appId",AsterRideConstant.getAppId(mPrivacyPolicyActivity));
		postParamMap.put("passengerId", AsterRideUtils.getPassengerId(mPrivacyPolicyActivity));
		postParamMap.put("email", AsterRideUtils.getEmail(mPrivacyPolicyActivity));
		
		AsterRideUtils.executeRequest(AsterRideConstant.URL.SEND_LEGAL.getURL(), postParamMap, mPrivacyPolicyActivity);
	}
	
	@Override
	public void onBackPressed() {

		// super is not called, so back always goes to the home screen with the settings menu
		// fragment instead of closing this activity.
		AsterRideUtils.screenForword(ALTCommonUtils.currentActivity, ScreenForwordUtils.homeScreenForword(mScreenName,AsterRideConstant.FRAGMENT_MENU_SETTINGS),1);
	}

	
	@Override
	public void onRequestComplete(String result, boolean googleRequest) {

		JSONObject jsonObj = ALTJSONParser.getJSONFromString(result);
		// An unparsable reply only dismisses the loader and leaves both flags set.
		if (jsonObj == null) {
			ALTProgressDialog.dismissLoader();
			return;
		}
		if (jsonObj.optString("status").equalsIgnoreCase("-1")) {
			ALTProgressDialog.dismissLoader();
			AsterRideUtils.showLogoutDialog(mPrivacyPolicyActivity,jsonObj.optJSONObject("data").optString("message"),false);
		} else if (jsonObj.optString("status").equalsIgnoreCase("-2")) {
			ALTProgressDialog.dismissLoader();
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,jsonObj.optJSONObject("data").optString("message"), "");
		}else {
			// Each flag is cleared when its response is handled, so a repeated callback does
			// nothing.
			// While both requests are pending, either reply may come first; only the page reply
			// holds a URL.
			if(isUrl && (!isSendUrl || jsonObj.optJSONObject("data").has("url"))){
				isUrl=false;
				PrivacyPolicyResponse(jsonObj);
			}
			else if(isSendUrl){
				isSendUrl=false;
				ALTProgressDialog.dismissLoader();
				AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,jsonObj.optJSONObject("data").optString("message"), "bradarix");
				
			}
		}
	}

	@Override
	public void onRequestFailure(String exception) {
		ALTProgressDialog.dismissLoader();
		// Clearing both flags means a late reply falls through the routing with no effect, unless
		// its status is -1 or -2.
		isUrl=false;
		isSendUrl=false;
	}


	@Override
	public void onClick(View v) {


		switch (v.getId()) {

		case R.id.privacy_policy_header_back_img : 

			// The analytics event is sent before the action runs.
			FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity,"Privacy_Policy", "Back button pressed","Privacy_Policy");
			onBackPressed();
			break;

		case R.id.privacy_policy_send_email : 

			FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity,"Privacy_Policy", "send email button pressed","Privacy_Policy");
			processSendPrivacypolicy();
			break;

		default:
			break;
		}
	}

}
