/*
 * Shows the passenger's preferred drivers and an on/off setting for them, using two server calls
 * that share one listener. onStart fetches the list with type SHOW, and a row's delete option
 * sends type DELETE with that row's driverId. Both kinds of reply pass through onRequestComplete
 * to getManageDriversResponse, which rebuilds the rows with setListView and applies the server's
 * checkbox value. Toggling the checkbox by hand posts YES or NO to the preference URL, and that
 * reply is only shown as a message. The isgetDriversCall flag, set just before each request, tells
 * onRequestComplete which kind of reply it has.
 */
package com.bradarix.passenger;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draronor.altlib.ALTCommonUtils;
import com.draronor.altlib.ALTConstants;
import com.draronor.altlib.ALTDataRequestListener;
import com.draronor.altlib.ALTJSONParser;
import com.draronor.altlib.ALTLog;
import com.draronor.altlib.ALTLogFile;
import com.draronor.altlib.ALTNetworkUtil;
import com.draronor.altlib.ALTProgressDialog;
import com.bradarix.passenger.analytics.FireBaseConfig;
import com.bradarix.passenger.location.ALTLocationClient;
import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.HandleViewsUtils;
import com.bradarix.passenger.utils.ScreenForwordUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the request listener for both endpoints and as the click listener for the add-driver
 * text; onClick ignores any other view id.
 */
public class PreferredDriverListInfoFragment extends Fragment implements ALTDataRequestListener,View.OnClickListener{
	
	private String mScreenName="Preferred Driver Info";
	protected PreferredDriverListInfoFragment mPreferredDriverListInfoFragment=null;
	/**
	 * Static, so it is shared by every instance of this fragment: onCreateView detaches a view
	 * left by an earlier instance, and onDestroyView clears the field.
	 */
	private static View mRootView=null;
	// true while the pending request is a list/delete call, false for the preference setting call
	private boolean isgetDriversCall;
	private final String TYPE_SHOW="SHOW";
	private final String TYPE_DELETE="DELETE";
	/**
	 * Holds the row whose options panel is open, or null when none is open; the row click handler
	 * keeps at most one row expanded.
	 */
	private View mSelectedDriverInfoView=null;
	private  LayoutInflater mLayoutInflater=null;
	/**
	 * The list container is looked up lazily by setListView and then kept; the bottom area is
	 * shown or hidden both by setListView and by the showAsterrideDrivers flag in a reply.
	 */
	private LinearLayout mPreferedDriverContentLayout=null,mBottomContentLayout=null;
	private CheckBox mPreferredDriverEnableCheckbox=null;
	// true while the checkbox is being set from the server value
	private boolean isSettingCheckboxFromServer=false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ALTLog.d("ScreenName", mScreenName);
		mPreferredDriverListInfoFragment=this;
		if(ALTCommonUtils.currentActivity!=null){
		 AsterRideUtils.changeStatusBarColor(ALTCommonUtils.currentActivity,getResources().getColor(R.color.action_bar_color));
		}
		FireBaseConfig.initializeScreenTracker("Preffered_Driver",ALTCommonUtils.currentActivity);
		HomeFragmentActivity.startTrackRide(true,true,true);
		ALTLogFile.WriteToLog(mScreenName,ALTLogFile.TYPE_INFO, "Entering Support Fragment");
		
		// detach the previously created root view before inflating a new one
		if(mRootView!=null){
			ViewGroup parent = (ViewGroup) mRootView.getParent();
			if (parent != null) {
				parent.removeView(mRootView);
			}
		}
		
		try {
			// If inflation throws, mRootView keeps whatever it held before, which may be null, so
			// the lookups below run only when it is non-null.
			mRootView = inflater.inflate(R.layout.preferred_driver_info,container, false);
		} catch (InflateException e) {
			ALTLog.d(mScreenName,e.getMessage());
		}
		if(mRootView!=null){
			mBottomContentLayout=(LinearLayout)mRootView.findViewById(R.id.preferred_driver_info_bottom_view);
			TextView mAddPreferredDriverText=(TextView)mRootView.findViewById(R.id.preferred_driver_info_add_card);
			mPreferredDriverEnableCheckbox=(CheckBox)mRootView.findViewById(R.id.preferred_driver_info_enable);
			mAddPreferredDriverText.setOnClickListener(mPreferredDriverListInfoFragment);
			// This listener also fires when getManageDriversResponse calls setChecked, so changes
			// made while the server value is applied are ignored.
			mPreferredDriverEnableCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(!isSettingCheckboxFromServer)
					processPreferredDriverSetting(isChecked);
				}
			});
		}
		AsterRideUtils.setHomeSceenActionBarContent(mRootView, "PREFERRED DRIVER", "setTitle");
		
		
		return mRootView;
	}
	@Override
	public void onStart() {
		// Because this runs on every start, the list is fetched again each time the fragment
		// becomes visible.
		processManageDrivers(TYPE_SHOW,null);
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		// Whenever GPS is not connected on resume, it restarts the location client; getInstance
		// can return null, which is checked.
		if(!ALTLocationClient.isGPSConnected()){

			ALTLocationClient mLocationClient=ALTLocationClient.getInstance(ALTCommonUtils.currentActivity);

			if(mLocationClient!=null)
				mLocationClient.startConnect(ALTCommonUtils.currentActivity,false);

		}
		super.onResume();
	}
	@Override
	public void onDestroyView() {
		
		super.onDestroyView();
		// Releases the drawables held by the view tree before the static reference is dropped, so
		// the next onCreateView inflates a fresh view.
		AsterRideUtils.unbindDrawables(mRootView);
		System.gc();
		mRootView=null;
		
	}

	/**
	 * Rebuilds the list area from scratch: it clears the container, then inflates one row per
	 * array entry, or a single empty-state row when the array is null or empty. Example: three
	 * drivers give three collapsed rows and show the bottom area; a null array shows message, or
	 * the default text when message is null, and hides the bottom area.
	 */
	private void setListView(JSONArray preferredDriverDetailsArray,String message){
		 if(mRootView!=null) {
				if (mPreferedDriverContentLayout==null)
					mPreferedDriverContentLayout = (LinearLayout)mRootView. findViewById(R.id.preferred_driver_info_list_layout);
			if(mPreferedDriverContentLayout!=null){
				mPreferedDriverContentLayout.removeAllViews();
			}
			 if(mLayoutInflater==null)
			 mLayoutInflater = (LayoutInflater) mRootView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			 
			 if(mPreferedDriverContentLayout!=null&&mLayoutInflater!=null){
				 
				 if(preferredDriverDetailsArray!=null&&preferredDriverDetailsArray.length()>0){
					 
					 for (int i = 0; i < preferredDriverDetailsArray.length(); i++) {
						 
						 final View mDriverInfoView=mLayoutInflater.inflate(R.layout.preferred_driverlist_row, mPreferedDriverContentLayout,false);

						 if(mDriverInfoView!=null){
							 final JSONObject driverDetailsObj=preferredDriverDetailsArray.optJSONObject(i);
							 ImageView mProfileImage=(ImageView)mDriverInfoView.findViewById(R.id.preferred_driver_list_img);
							 TextView mDriverName=(TextView)mDriverInfoView.findViewById(R.id.preferred_driver_list_driver_name);
							 TextView mDriverVehicle=(TextView)mDriverInfoView.findViewById(R.id.preferred_driver_list_vehicle_name);
							 
							 HandleViewsUtils.TextView_SetText(mDriverName, driverDetailsObj.optString("name"));
							 HandleViewsUtils.TextView_SetText(mDriverVehicle, driverDetailsObj.optString("vehicleName"));
							 
							 AsterRideUtils.setBitmapImage(mProfileImage,driverDetailsObj.optString("driverImageUrl"));
							 
							 final  LinearLayout mOptionsLayout	 =(LinearLayout) mDriverInfoView.findViewById(R.id.preferred_driver_list_row_options);
							 final ImageView mArrowimage=(ImageView)mDriverInfoView.findViewById(R.id.preferred_driver_list_arrow);
							 TextView mDriverDeleteOption=(TextView) mDriverInfoView.findViewById(R.id.preferred_driver_list_delete);
							 // Rows start collapsed, and the row click listener below opens them.
							 if(mOptionsLayout!=null)
							 mOptionsLayout.setVisibility(View.GONE);
							 if(mDriverDeleteOption!=null)
							 mDriverDeleteOption.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// A delete uses the same manage call as the list fetch, so its
									// reply also redraws the whole list.
									processManageDrivers(TYPE_DELETE,driverDetailsObj.optString("driverId"));
									
								}
							}); 
							// expands the tapped row and collapses the previously expanded one
							mDriverInfoView.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
						            
									if(mArrowimage!=null)
									mArrowimage.setImageResource(R.drawable.dropup_arrow);
									if(mOptionsLayout!=null)
									mOptionsLayout.setVisibility(View.VISIBLE);
									
									// The expand above runs first in every case. If no row is
									// open, this row becomes the open one. If this same row is
									// tapped again, the expand is undone and nothing is left open.
									// If another row is open, that row is collapsed and this row
									// takes its place.
									if(mSelectedDriverInfoView==null){
									    mSelectedDriverInfoView=mDriverInfoView;
									}else if(mSelectedDriverInfoView==mDriverInfoView){
										if(mArrowimage!=null)
										mArrowimage.setImageResource(R.drawable.dropdown_arrow);
										if(mOptionsLayout!=null)
										mOptionsLayout.setVisibility(View.GONE);
										mSelectedDriverInfoView=null;
									}else{
										ImageView mSelectedArrowimage=(ImageView)mSelectedDriverInfoView.findViewById(R.id.preferred_driver_list_arrow);
										 if(mSelectedArrowimage!=null)
										 mSelectedArrowimage.setImageResource(R.drawable.dropdown_arrow);
										 LinearLayout mSelectedOptionLayout	=(LinearLayout) mSelectedDriverInfoView.findViewById(R.id.preferred_driver_list_row_options);
										 if(mSelectedOptionLayout!=null)
										 mSelectedOptionLayout.setVisibility(View.GONE);
										 mSelectedDriverInfoView=mDriverInfoView;
									}
								}
							});
							
							mPreferedDriverContentLayout.addView(mDriverInfoView);
						 }
					 }
					 // The bottom area is shown whenever at least one row exists, but
					 // getManageDriversResponse may hide it again right afterwards.
					 if(mBottomContentLayout!=null)
					 mBottomContentLayout.setVisibility(View.VISIBLE);
					 
				 }else{
					 View mDriverInfoView=mLayoutInflater.inflate(R.layout.preferred_driver_nolist_layout, mPreferedDriverContentLayout,false);
					 if(mDriverInfoView!=null){
						 TextView mMessageTextView=(TextView)mDriverInfoView.findViewById(R.id.preferred_driver_empty_view_message);
						 HandleViewsUtils.TextView_SetText(mMessageTextView, message==null?"You have no Preferred Drivers":message);
					   mPreferedDriverContentLayout.addView(mDriverInfoView);
					 }
					 if(mBottomContentLayout!=null)
					 mBottomContentLayout.setVisibility(View.GONE);
				 }
				
			 }
		}
	}
	
	/**
	 * Posts passengerId and type, and adds driverId only when one is given (the DELETE case). With
	 * no connection it shows only a network error dialog, and no loader or request starts.
	 */
	private void processManageDrivers(String type,String driverId){
		
		if (ALTNetworkUtil.isInternetPresent(ALTCommonUtils.currentActivity)) {
			Map<String, String> postParamMap = new HashMap<String, String>();
			postParamMap.put("passengerId", AsterRideUtils.getPassengerId(ALTCommonUtils.currentActivity));
			postParamMap.put("type",type);
			if(driverId!=null){
				postParamMap.put("driverId",driverId);
			}

			ALTProgressDialog.showLoader(ALTCommonUtils.currentActivity);
			// Set before executeRequest so that the reply is routed to getManageDriversResponse.
			isgetDriversCall=true;
			AsterRideUtils.executeRequest(AsterRideConstant.URL.MANAGE_PREFERRED_DRIVER.getURL(), postParamMap,mPreferredDriverListInfoFragment);
		} else {
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,ALTConstants.NETWORK_ERR_MSG, "bradarix");
		}
		
		
	}
	
	/**
	 * Maps the checkbox state to YES or NO for the setting endpoint. The reply is only shown as a
	 * message dialog, and the list is not refreshed.
	 */
	private void processPreferredDriverSetting(boolean isChecked){

		if (ALTNetworkUtil.isInternetPresent(ALTCommonUtils.currentActivity)) {
			Map<String, String> postParamMap = new HashMap<String, String>();
			postParamMap.put("passengerId", AsterRideUtils.getPassengerId(ALTCommonUtils.currentActivity));
			if(isChecked)
				postParamMap.put("check","YES");
			else
				postParamMap.put("check","NO");

			ALTProgressDialog.showLoader(ALTCommonUtils.currentActivity);
			isgetDriversCall=false;
			AsterRideUtils.executeRequest(AsterRideConstant.URL.SET_PREFERENCE.getURL(), postParamMap,mPreferredDriverListInfoFragment);
		} else {
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,ALTConstants.NETWORK_ERR_MSG,"bradarix");
		}
	}
	
	/**
	 * Handles replies to list and delete calls only. With status 1 it redraws the rows, lets
	 * showAsterrideDrivers override the bottom area's visibility that setListView just set, and
	 * applies checkAsterrideDrivers to the checkbox. Any other status shows the server message as
	 * the empty state.
	 */
	private void getManageDriversResponse(JSONObject jsonObj){
		JSONObject dataObj=jsonObj.optJSONObject("data");
		if (jsonObj.optString("status").equalsIgnoreCase("1")) {
			setListView(dataObj.optJSONArray("preferredDriverDetails"),dataObj.optString("message"));
			if(mBottomContentLayout!=null){
				if(dataObj.optBoolean("showAsterrideDrivers"))
					mBottomContentLayout.setVisibility(View.VISIBLE);
				else{
					mBottomContentLayout.setVisibility(View.GONE);
				}
				// The checkbox is updated only when the bottom layout was found, because this
				// block sits inside that check.
				if(mPreferredDriverEnableCheckbox!=null){
					
					isSettingCheckboxFromServer=true;
					mPreferredDriverEnableCheckbox.setChecked(dataObj.optBoolean("checkAsterrideDrivers"));
					isSettingCheckboxFromServer=false;
					
				}
			}
		}else{
			setListView(null,dataObj.optString("message"));
			 
		}
		
		 
	}
	
	@Override
	public void onRequestComplete(String result, boolean googleRequest) {
		// Statuses -1 and -2 are handled alike for both request kinds, with a logout dialog or a
		// message dialog. Any other status is routed by isgetDriversCall. The loader is dismissed
		// at the end in every case.
		JSONObject jsonObj = ALTJSONParser.getJSONFromString(result);
		if (jsonObj != null) {
			if (jsonObj.optString("status").equalsIgnoreCase("-1")) {
				AsterRideUtils.showLogoutDialog(ALTCommonUtils.currentActivity,jsonObj.optJSONObject("data").optString("message"),false);
			} else if (jsonObj.optString("status").equalsIgnoreCase("-2")) {
				AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, jsonObj.optJSONObject("data").optString("message"), "");
			}else{
				if(isgetDriversCall){
					getManageDriversResponse(jsonObj);
				}else{
					AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, jsonObj.optJSONObject("data").optString("message"), "");
				}
				
			}
		}else
			ALTProgressDialog.dismissLoader();
		ALTProgressDialog.dismissLoader();
	}

	@Override
	public void onRequestFailure(String exception) {
		// A failure clears the loader and shows a generic server error; isgetDriversCall keeps its
		// value until the next request sets it.
		ALTProgressDialog.dismissLoader();
		AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, ALTConstants.NETWORK_SERVER_ERR_MSG, "");
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {

		// Opens the add-driver screen and passes the current checkbox state, which is false when
		// the checkbox was not found.
		case R.id.preferred_driver_info_add_card:
			boolean isChecked=false;
			if(mPreferredDriverEnableCheckbox!=null)
			isChecked=mPreferredDriverEnableCheckbox.isChecked();
			AsterRideUtils.screenForword(ALTCommonUtils.currentActivity, ScreenForwordUtils.addPreferredDriverActivity(mScreenName,null,isChecked),0);
			
			break;
		default:
			break;
		}
	}

}
