// Stand-in for the Facebook SDK (com.facebook.login.LoginManager): no Facebook is reached. A login answers the
// registered callback on the main looper: onSuccess only when a run or test has set a profile with
// setTestProfile, otherwise onCancel.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import org.json.JSONObject;

import java.util.Collection;

public final class LoginManager {
	private static LoginManager sInstance;
	private static JSONObject sTestProfile;
	private FacebookCallback<LoginResult> mCallback;

	public static synchronized LoginManager getInstance() {
		if (sInstance == null)
			sInstance = new LoginManager();
		return sInstance;
	}

	/** Sets the profile the next logins sign in as; null makes them cancel. */
	public static void setTestProfile(JSONObject profile) {
		sTestProfile = profile;
	}

	public static JSONObject getTestProfile() {
		return sTestProfile;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		// The callback manager is ignored, while the real SDK routes the login result through it.
		mCallback = callback;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mCallback == null)
					return;
				if (sTestProfile == null) {
					mCallback.onCancel();
					return;
				}
				// The activity and permissions are ignored, and the token is built from the
				// profile's id.
				AccessToken token = new AccessToken("stand-in-token-" + sTestProfile.optString("id"));
				AccessToken.setCurrentAccessToken(token);
				mCallback.onSuccess(new LoginResult(token));
			}
		});
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
