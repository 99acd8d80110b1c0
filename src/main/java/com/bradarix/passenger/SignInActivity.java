/*
 * Runs the sign-in screen. It takes an email and password or runs a Facebook login, checks the
 * input, and posts a login request whose reply comes back through the ALTDataRequestListener
 * callbacks. onCreate wires the buttons, starts location and push registration, asks for runtime
 * permissions and reads the launching extras into mScreen and bundle. Those two fields later
 * decide how onRequestComplete passes the server reply to CommonServerUtils. Both sign-in paths
 * meet in processLogin, which needs network and a location fix before it shows the loader that the
 * callbacks dismiss. The Facebook path depends on onActivityResult forwarding results to the
 * callback manager that onFacebookLogin registers.
 */
package com.bradarix.passenger;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.draronor.altlib.ALTCommonUtils;
import com.draronor.altlib.ALTConstants;
import com.draronor.altlib.ALTDataRequestListener;
import com.draronor.altlib.ALTDeviceUtils;
import com.draronor.altlib.ALTJSONParser;
import com.draronor.altlib.ALTLog;
import com.draronor.altlib.ALTLogFile;
import com.draronor.altlib.ALTNetworkUtil;
import com.draronor.altlib.ALTProgressDialog;
import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphRequest.GraphJSONObjectCallback;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.bradarix.passenger.analytics.FireBaseConfig;
import com.bradarix.passenger.database.SyncData;
import com.bradarix.passenger.database.SyncDataHandler;
import com.bradarix.passenger.gcm.ALTGCMPushRegisterMessaging;
import com.bradarix.passenger.gcm.ALTGCMUtils;
import com.bradarix.passenger.location.ALTLocationClient;
import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.CommonServerUtils;
import com.bradarix.passenger.utils.FacebookCall;
import com.bradarix.passenger.utils.HandleViewsUtils;
import com.bradarix.passenger.utils.ScreenForwordUtils;
import com.bradarix.passenger.utils.customview.EditTextView;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SignInActivity extends Activity implements ALTDataRequestListener {
	private EditTextView mEmailEditText, mPasswordEditText;
	/**
	 * Points at this same activity; it serves as the Context for helper calls, including those
	 * made from the anonymous listeners below.
	 */
	private SignInActivity mSignInActivity = null;
	private CheckBox mRememberPassword;
	private CallbackManager mFacebookCallBackManager = null;
	/**
	 * Page name read from the launching extras. A value of "logout" is reset to null, and a
	 * non-empty value makes onRequestComplete pass true and the original bundle to
	 * processLoginResponse.
	 */
	private String mScreen;
	/**
	 * Screen name passed to the forwarding helpers, the log file and the login response handler;
	 * being static, it is shared by every instance.
	 */
	private static String mScreenName = "LoginScreen";
	/**
	 * Request code that onRequestPermissionsResult matches against requestPermission's call.
	 */
	private static final int PERMISSION_REQUEST_CODE = 1;
	private static final String SINGLE_LINE_SEP = "\n";
	/**
	 * Set only once a Facebook login starts, so onActivityResult forwards results only after a
	 * callback manager has been created.
	 */
	private boolean isFacebookLoginCall = false;
	/**
	 * Launching extras, kept so onRequestComplete can hand them on with a non-empty mScreen.
	 */
	private Bundle bundle;
	/**
	 * The process default handler that was in place before catchUncaughtException replaced it,
	 * kept so crashes still reach it.
	 */
	private Thread.UncaughtExceptionHandler uncaughtExceptionHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because the platform rejects window features requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSignInActivity = this;
		// Published as the current activity so the shared helpers, such as screen forwarding and
		// the push registration lookup in processLogin, act on this screen.
		ALTCommonUtils.currentActivity = mSignInActivity;
		FireBaseConfig.initializeScreenTracker("Sign_In", mSignInActivity);
		// register for GCM and get the server given register ID for app
		ALTGCMUtils.initGCM(mSignInActivity, AsterRideConstant.getPushSenderId(mSignInActivity));
		AsterRideUtils.changeStatusBarColor(mSignInActivity, getResources()
				.getColor(R.color.login_status_bar_color));

		// Location connection starts here so a fix may be ready by the time processLogin asks for
		// one; onResume reconnects only when GPS is not connected.
		ALTLocationClient mLocationClient = ALTLocationClient.getInstance(mSignInActivity);
		mLocationClient.startConnect(mSignInActivity, true);

		setContentView(R.layout.login_screen_activity);

		// Runtime permission requests exist only from API 23.
		if (Build.VERSION.SDK_INT >= 23) {
			marshmallowPermission();
		}

		// Ends any earlier Facebook session, so the Facebook button always begins a new login.
		FacebookCall.FaceBookLogout(mSignInActivity);
		bundle = getIntent().getExtras();
		if (bundle != null) {
			mScreen = bundle.containsKey(AsterRideConstant.pageName) ? bundle
					.getString(AsterRideConstant.pageName) : null;
					// With no page name in the extras, the stored login status is cleared.
					if(mScreen == null){
						AsterRideUtils.saveLoginStatus(mSignInActivity, false);
					}
					if ("logout".equalsIgnoreCase(mScreen)) {
						mScreen = null;
					}
					// With a saved login and a page name, push handling may take over. If it
					// reports the push as handled, the activity finishes and mScreen is cleared,
					// though the rest of onCreate still runs.
					if (AsterRideUtils.getLoginStatus(mSignInActivity) && mScreen != null) {
						if (CommonServerUtils.pushHandling(bundle)) {
							finish();
							mScreen = null;
						}
					}
		}

		TextView mForgotPassword = (TextView) findViewById(R.id.login_forgotPassword);
		if (mForgotPassword != null) {
			mForgotPassword.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FireBaseConfig.sendEvent(mSignInActivity, "Sign_In", "Forget Password button clicked", "Sign_In");
					forgotPassword();
				}
			});
		}


		TextView mSignIn = (TextView) findViewById(R.id.login_signin_button);
		if (mSignIn != null) {
			mSignIn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FireBaseConfig.sendEvent(mSignInActivity, "Sign_In", "clicked Signin","Sign_In");
					onSignIn();
				}
			});
		}

		TextView mFaceBookSignIn = (TextView) findViewById(R.id.login_facebook_signin_button);
		if (mFaceBookSignIn != null) {
			mFaceBookSignIn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FireBaseConfig.sendEvent(mSignInActivity, "Sign_In", "Process Facebook Login clicked", "Sign_In");
					onFacebookLogin();
				}
			});
		}

		TextView mSignUpScreen = (TextView) findViewById(R.id.login_newusers);
		if (mSignUpScreen != null) {
			mSignUpScreen
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							FireBaseConfig.sendEvent(mSignInActivity, "Sign_In", "Register button click", "Sign_In");
							// Sign-up is opened with request code 1, while forgotPassword uses 7.
							AsterRideUtils.screenForword(
									ALTCommonUtils.currentActivity,
									ScreenForwordUtils.signUp(mScreenName),1);
						}
					});
		}

		mEmailEditText = (EditTextView) findViewById(R.id.login_email_value);
		mPasswordEditText = (EditTextView) findViewById(R.id.login_password_value);
		mRememberPassword = (CheckBox) findViewById(R.id.login_rememcer_pwd_checkbox);
		if (Build.VERSION.SDK_INT >= 17) {
			if (mRememberPassword != null) {
				// Adds 10dp of left padding converted to pixels with rounding. For example, at
				// density 2.0 the value is 10*2.0+0.5 = 20.5, and the cast gives 20 px added to
				// the existing padding.
				final float scale = getResources().getDisplayMetrics().density;
				mRememberPassword.setPadding(mRememberPassword.getPaddingLeft()
								+ (int) ((10) * scale + 0.5f),
						mRememberPassword.getPaddingTop(),
						mRememberPassword.getPaddingRight(),
						mRememberPassword.getPaddingBottom());
			}
		}
		// When remember-password is on, the stored email and password fill the fields and the
		// cursor moves to the end of each.
		if (AsterRideUtils.getsaveRemPassword(mSignInActivity)) {
			HandleViewsUtils.EditText_SetText(mEmailEditText,
					AsterRideUtils.getEmail(mSignInActivity));
			HandleViewsUtils.EditText_SetText(mPasswordEditText,
					AsterRideUtils.getPassword(mSignInActivity));
			if(mEmailEditText != null){
				mEmailEditText.setSelection(mEmailEditText.getText().length());
			}
			if(mPasswordEditText != null){
				mPasswordEditText.setSelection(mPasswordEditText.getText().length());
			}
		}

		// The checkbox shows the saved preference; onSignIn stores a new value only after its
		// validation passes.
		HandleViewsUtils.CheckBox_SetChecked(mRememberPassword,
				AsterRideUtils.getsaveRemPassword(mSignInActivity));

		// Crash reporting is set up before the handler that calls Crashlytics.logException is
		// installed.
		Fabric.with(this, new Crashlytics());
		catchUncaughtException();
	}

	/**
	 * Returns true in every case. It shows a toast when all four permissions are held and
	 * otherwise delegates to requestPermission.
	 */
	public Boolean marshmallowPermission(){
		if (Build.VERSION.SDK_INT >= 23) {
			if (checkPermission()) {
				Toast.makeText(SignInActivity.this,"Permission already granted.",Toast.LENGTH_SHORT).show();
			} else {
				requestPermission();
			}
		}
		return true;
	}

	@TargetApi(Build.VERSION_CODES.M)
	public boolean checkPermission(){
		// True only when all four permissions are granted; a single missing one makes the result
		// false.
		int result1 = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
		int result2 = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int result3 = checkSelfPermission(Manifest.permission.CALL_PHONE);
		int result4 = checkSelfPermission(Manifest.permission.READ_CONTACTS);

		return result1 == PackageManager.PERMISSION_GRANTED &&
				result2 == PackageManager.PERMISSION_GRANTED &&
				result3 == PackageManager.PERMISSION_GRANTED &&
				result4 == PackageManager.PERMISSION_GRANTED;
	}

	@TargetApi(Build.VERSION_CODES.M)
	public void requestPermission() {
		// When no permission has its rationale flag set, as on a first request or after "don't ask
		// again", the system dialog asks for all four at once. Otherwise a toast explains and the
		// app settings page opens.
		if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION) &&
				!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) && !shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)
				&& !shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
			requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CALL_PHONE,Manifest.permission.READ_CONTACTS}, PERMISSION_REQUEST_CODE);
		} else {
			// The first matching branch wins, so order matters. With flags set for location,
			// storage and phone but not contacts, the second branch shows; with only location and
			// phone set, the third branch shows.
			if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION) &&
					shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
					shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE) 
					&& shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)){
				Toast.makeText(SignInActivity.this,"All Permission must be needed which allows us to access data. Please allow all in App Settings for additional functionality.",Toast.LENGTH_LONG).show();
			}else if(shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION) &&
					shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) ){
				Toast.makeText(SignInActivity.this,"Location & Storage Permission must be needed which allows us to access data. Please allow it in App Settings for additional functionality.",Toast.LENGTH_LONG).show();
			}else if(shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION) &&
					shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE) ){
				Toast.makeText(SignInActivity.this,"Location & Phone Permission must be needed which allows to access data. Please allow it in App Settings for additional functionality.",Toast.LENGTH_LONG).show();
			}else if(shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE) &&
					shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
				Toast.makeText(SignInActivity.this,"Phone & Storage Permission must be needed which allows to access data. Please allow it in App Settings for additional functionality.",Toast.LENGTH_LONG).show();
			}else if(shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
				Toast.makeText(SignInActivity.this,"Location Permission must be needed which allows to access location. Please allow location in App Settings for additional functionality.",Toast.LENGTH_LONG).show();
			}else if(shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				Toast.makeText(SignInActivity.this,"Storage Permission must be needed which allows to access storage. Please allow storage in App Settings for additional functionality.",Toast.LENGTH_LONG).show();
			}else if(shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
				Toast.makeText(SignInActivity.this,"Phone Permission must be needed which allows to access call. Please allow phone in App Settings for additional functionality.",Toast.LENGTH_LONG).show();
			}else if(shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
				Toast.makeText(SignInActivity.this,"Contact Permission must be needed which allows to access read contacts. Please allow contact in App Settings for additional functionality.",Toast.LENGTH_LONG).show();
			}
			// The settings page opens in every rationale case, even when no toast branch matched.
			Intent intent = new Intent();
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			Uri uri = Uri.fromParts("package", getPackageName(), null);
			intent.setData(uri);
			startActivity(intent);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case PERMISSION_REQUEST_CODE:
				// Only grantResults[0], the location entry given the order in requestPermission,
				// decides which toast shows; an empty array counts as denied.
				if (grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(SignInActivity.this,"Permission Granted, Now you can access app without bug.",Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(SignInActivity.this,"Permission Denied, App maybe get crashed.",Toast.LENGTH_LONG).show();
				}
				break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		// Reconnects only when GPS is not connected, passing false where onCreate passes true.
		if (!ALTLocationClient.isGPSConnected()) {
			ALTLocationClient mLocationClient = ALTLocationClient
					.getInstance(mSignInActivity);
			mLocationClient.startConnect(mSignInActivity, false);
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void catchUncaughtException(){
		// The previous default is captured before being replaced, so each crash is logged and then
		// passed on to it. Each onCreate wraps whatever handler is current at that moment.
		uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				Crashlytics.logException(ex);
				if (uncaughtExceptionHandler != null) {
					uncaughtExceptionHandler.uncaughtException(thread, ex);
				}
			}
		});
	}

	private void forgotPassword() {
		// Opens the reset-password screen with request code 7.
		AsterRideUtils.screenForword(
				ALTCommonUtils.currentActivity,
				ScreenForwordUtils.resetPassword(mScreenName),7);
	}

	private void onSignIn() {
		// Network is checked first; with no network, only the network dialog shows.
		if (ALTNetworkUtil.isInternetPresent(mSignInActivity)) {
			String mEmail = HandleViewsUtils
					.EditText_GetText(mEmailEditText);
			String mPassword = HandleViewsUtils
					.EditText_GetText(mPasswordEditText);
			if (mEmail == null
					|| "".equalsIgnoreCase(mEmail)
					|| mPassword == null
					|| "".equalsIgnoreCase(mPassword)) {
				AsterRideUtils.showMessageDialog(mSignInActivity,
						ALTConstants.LOGIN_VALIDATION_MSG,
						"bradarix");
			} else if (!ALTConstants.EMAIL_PATTERN.matcher(mEmail).matches()) {
				AsterRideUtils.showMessageDialog(mSignInActivity,
						ALTConstants.LOGIN_EMAIL_VALIDATION_MSG,
						"bradarix");
			}else if(mPassword.length() < 8 || mPassword.length() > 16){
				AsterRideUtils.showMessageDialog(mSignInActivity,
						"Password must be minimum of 8 character,maximum of 16 charcters",
						"bradarix");
			}
			else {
				// The remember-password choice is saved only after every check has passed.
				AsterRideUtils.saveRemPassword(mSignInActivity,
						HandleViewsUtils.CheckBox_GetChecked(mRememberPassword));
				FireBaseConfig.sendEvent(mSignInActivity, "Sign_In", "Execution login Call", "Sign_In");
				// Mode "1" is the password login. The social arguments are null and unused,
				// because processLogin adds them only for mode "2".
				processLogin(mEmail, mPassword, "1", null, null, null, null, null,
						null);
			}
		} else {
			AsterRideUtils.showMessageDialog(mSignInActivity,
					ALTConstants.NETWORK_ERR_MSG, "bradarix");
		}
	}

	private void onFacebookLogin() {
		if (ALTNetworkUtil.isInternetPresent(mSignInActivity)) {
			try {
				// Login is launched before the callback is registered. The result arrives later
				// through onActivityResult, by which time the manager and flag below are set.
				LoginManager.getInstance().logInWithReadPermissions(
						mSignInActivity, Arrays.asList("public_profile"));

				// Each click creates a new manager, replacing the one that onActivityResult
				// forwards to.
				mFacebookCallBackManager = CallbackManager.Factory.create();
				isFacebookLoginCall = true;
				LoginManager.getInstance().registerCallback(
						mFacebookCallBackManager,
						new FacebookCallback<LoginResult>() {
							@Override
							public void onSuccess(LoginResult result) {
								// On success, a Graph "me" request fetches the profile;
								// processLogin runs only in its completion and only after an HTTP
								// 200.
								if (result != null) {
									GraphRequest request = GraphRequest
											.newMeRequest(
													result.getAccessToken(),
													new GraphJSONObjectCallback() {
														@Override
														public void onCompleted(
																JSONObject user,
																GraphResponse response) {
															try {
																if (response != null
																		&& response.getConnection()
																		.getResponseCode() == 200) {

																	ALTLog.d("FaceBook Login Graph Request -success",
																			"......success.....");
																	// Prefers the SDK's current token and falls back to
																	// the token in the login result when that is null.
																	String accesstoken = AccessToken
																			.getCurrentAccessToken()
																			.getToken();
																	if (accesstoken == null && result != null && result.getAccessToken() != null) {
																		accesstoken = result.getAccessToken().getToken();
																	}
																	// The remember-password flag is cleared, so the next
																	// onCreate does not fill the fields.
																	AsterRideUtils.saveRemPassword(mSignInActivity, false);
																	FireBaseConfig.sendEvent(mSignInActivity, "Sign_In", "Received Facebook Login Response", "Sign_In" );
																	// optString returns an empty string for a missing
																	// key, so a profile without email posts an empty
																	// email. The call uses mode "2" with no password, an
																	// empty profile image and socialNetworkType "1".
																	processLogin(
																			user.optString("email"),
																			null,
																			"2",
																			user.optString("first_name"),
																			user.optString("last_name"),
																			user.optString("id"),
																			accesstoken,
																			"", "1");
																} else if (response != null) {
																	ALTLog.d("Facebook Graph Request Error",
																			"error Response:"
																					+ response.getError()
																					+ ".....ResponseCode :"
																					+ response.getConnection()
																					.getResponseCode());
																}
															} catch (IOException e) {
																// The IOException can come from getResponseCode.
																e.printStackTrace();
															}
														}
													});
									// Requests the profile fields; the completion above reads
									// email, first_name, last_name and id.
									Bundle parameters = new Bundle();
									parameters.putString(
											"fields",
											"id, first_name, middle_name, last_name, email,location");
									request.setParameters(parameters);
									// Runs asynchronously, so the log line below runs before the
									// completion.
									request.executeAsync();
									ALTLog.d("FaceBook Login CallBack-Success",
											"......Success.....");
								}
							}

							@Override
							public void onCancel() {
								ALTLog.d("FaceBook Login CallBack-Cancel",
										"User has Cancelled the call back");
							}

							@Override
							public void onError(FacebookException error) {
								ALTLog.d("FaceBook Login CallBack-Error",
										Log.getStackTraceString(error));
							}
						});
			} catch (Exception e) {
				// A failure while starting the login is only logged; no dialog is shown.
				ALTLog.d("FaceBook exception :", e.toString());
			}
		} else {
			AsterRideUtils.showMessageDialog(mSignInActivity,
					ALTConstants.NETWORK_ERR_MSG,
					"bradarix");
		}
	}

	private void processLogin(String email, String password, String mode,
	                          String firstName, String lastName, String userId,
	                          String accessToken, String profileImageUrl,
	                          String socialNetworkType) {
		// Network is checked again because the Facebook path arrives here asynchronously, later
		// than the click.
		if (ALTNetworkUtil.isInternetPresent(mSignInActivity)) {
			ALTLocationClient mLocationClient = ALTLocationClient.getInstance(mSignInActivity);
			// Login goes ahead only with a location fix. Without one, the method returns with no
			// loader, no request and no message.
			if (mLocationClient != null && mLocationClient.getLocation(mSignInActivity,true) != null) {
				// The loader shown here is dismissed in onRequestComplete or onRequestFailure.
				ALTProgressDialog.showLoader(mSignInActivity);
				// The local store is opened only to read the sync rows and is closed before the
				// request is built.
				SyncDataHandler sync = new SyncDataHandler(mSignInActivity);
				sync.open();
				ArrayList<SyncData> syncList = sync.getAllComments();
				sync.close();
				// Runs on both paths, so the Facebook path stores a null password.
				AsterRideUtils.savePassword(mSignInActivity, password);
				Map<String, String> postParamsMap = new HashMap<String, String>();
				postParamsMap.put("mode", mode);
				// The social fields are added only for mode "2".
				if ("2".equalsIgnoreCase(mode)) {
					postParamsMap.put("firstName", firstName);
					postParamsMap.put("userId", userId);
					postParamsMap.put("lastName", lastName);
					postParamsMap.put("accessToken", accessToken);
					postParamsMap.put("profileImage", profileImageUrl);
					postParamsMap.put("socialNetworkType", socialNetworkType);
				}
				postParamsMap.put("appId", AsterRideConstant.getAppId(mSignInActivity));
				postParamsMap.put("email", email);
				// Signing in with an email different from the stored one turns the auto-share
				// status off.
				if(!AsterRideUtils.getEmail(mSignInActivity).equalsIgnoreCase(email)){
					AsterRideUtils.saveAutoSharetatus(mSignInActivity, false);
				}
				if (password != null) {
					// Only the hash from getMD5String is posted, never the plain password; on the
					// Facebook path the key is left out.
					String md5Pwd = ALTCommonUtils.getMD5String(password);
					postParamsMap.put("password", md5Pwd);
				}
				String regId = ALTGCMPushRegisterMessaging
						.getRegistrationId(ALTCommonUtils.currentActivity);
				// A missing registration id is sent as an empty string, so the "regId" key is
				// always present.
				if (regId == null)
					regId = "";
				postParamsMap.put("regId", regId);
				postParamsMap.put("deviceToken",ALTDeviceUtils.getmd5HashUUID(mSignInActivity));
				postParamsMap.put("deviceModel", ALTCommonUtils.getDeviceName());
				postParamsMap.put("deviceVersion", VERSION.RELEASE);
				final String uniqueId = AsterRideUtils.getDeviceUniqueId(mSignInActivity);
				// uniqueId is left out when null, unlike regId.
				if (uniqueId != null) {
					postParamsMap.put("uniqueId", uniqueId);
				}
				
				// Only the first sync row's vehicle and content versions are sent; an empty or
				// null list sends neither.
				if (syncList != null && syncList.size() > 0){
					if (syncList.get(0) != null){
						postParamsMap.put("vehicleVersion", syncList.get(0).getVehicleVersion());
						postParamsMap.put("contentVersion", syncList.get(0).getContentVersion());
					}
				}
				
				// This activity is the listener, so the reply comes back through onRequestComplete
				// or onRequestFailure.
				AsterRideUtils.executeRequest(
						AsterRideConstant.URL.LOGIN.getURL(), postParamsMap,
						mSignInActivity);
				
				// only the parameter names are logged, the values hold credentials
				ALTLogFile.WriteToLog(mScreenName, ALTLogFile.TYPE_INFO,
						"Execute Sever for Login: URL = " + AsterRideConstant.URL.LOGIN.getURL() + "params="+postParamsMap.keySet() );
			}
		} else {
			AsterRideUtils.showMessageDialog(mSignInActivity,
					ALTConstants.NETWORK_ERR_MSG, "bradarix");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding happens only after a Facebook login has started; without it, the
		// FacebookCallback registered in onFacebookLogin never fires.
		if (isFacebookLoginCall) {
			if (mFacebookCallBackManager != null) {
				mFacebookCallBackManager.onActivityResult(requestCode,
						resultCode, data);
			}
		}
	}

	@Override
	public void onRequestComplete(String result,
	                              boolean googleRequest) {
		// A reply that does not parse is skipped, but the loader is still dismissed below.
		JSONObject jsonObject = ALTJSONParser.getJSONFromString(result);
		if (jsonObject != null) {
			CommonServerUtils mCommonServerUtils = new CommonServerUtils();
			// A non-empty page name passes true, mScreen and the launching bundle, so the response
			// handler can continue to that page. Otherwise it passes false, an empty name and a
			// null bundle.
			if (mScreen != null && !"".equalsIgnoreCase(mScreen)) {
				mCommonServerUtils.processLoginResponse(
						jsonObject,
						mSignInActivity, mScreenName, true, mScreen, bundle);
			} else {
				mCommonServerUtils.processLoginResponse(
						jsonObject,
						mSignInActivity, mScreenName, false,"" ,null);
			}
		}
		ALTProgressDialog.dismissLoader();
	}

	@Override
	public void onRequestFailure(String exception) {
		// A failure only dismisses the loader; no message is shown to the user.
		ALTProgressDialog.dismissLoader();
	}
}
