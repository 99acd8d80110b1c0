// Stand-in for the Facebook SDK (com.facebook.GraphRequest): a "me" request answers, on the main looper, with the
// profile set by LoginManager.setTestProfile, keeping only the fields asked for in the "fields" parameter.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONObject;

import java.net.URL;

public final class GraphRequest {

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken mAccessToken;
	private final GraphJSONObjectCallback mCallback;
	private Bundle mParameters = new Bundle();

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		mAccessToken = accessToken;
		mCallback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	public void setParameters(Bundle parameters) {
		mParameters = parameters;
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				JSONObject profile = LoginManager.getTestProfile();
				JSONObject me = new JSONObject();
				String fields = mParameters.getString("fields");
				GraphResponse response;
				try {
					if (profile != null)
						for (String field : (fields != null ? fields : "id,name").split(",")) {
							if (profile.has(field.trim()))
								me.put(field.trim(), profile.get(field.trim()));
						}
					response = new GraphResponse(new URL("https://graph.facebook.com/me?access_token="
							+ (mAccessToken != null ? mAccessToken.getToken() : "")));
				} catch (Exception e) {
					// Any failure is thrown on the main looper, while the real SDK reports request
					// errors through the response's getError.
					throw new FacebookException(e.toString());
				}
				mCallback.onCompleted(me, response);
			}
		});
	}
}
