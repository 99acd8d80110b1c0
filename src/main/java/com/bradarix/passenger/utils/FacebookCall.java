package com.bradarix.passenger.utils;

import android.content.Context;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

/**
 * This class is used for handling facebook related functionality like logging out the user.
 */

public class FacebookCall {

    /**
     * Method to Logout from Facebook Page
     */
    public static void FaceBookLogout(Context mContext) {
        // A null context skips the whole logout, including clearing the SDK logging behaviours.
        if (mContext != null) {
            LoginManager FacebookManager = LoginManager.getInstance();
            if (FacebookManager != null) {
                FacebookManager.logOut();
            }
            // This clears logging behaviours only; it is separate from the logout call above.
            FacebookSdk.clearLoggingBehaviors();
        }
    }
}
