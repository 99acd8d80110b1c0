package com.bradarix.passenger.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Holds the shared Firebase Analytics instance and logs screen events.
 */
public class FireBaseConfig extends Application
{
    /**
     * These are the bundle keys under which sendEvent stores the action and the label.
     */
    public static String FireBaseActionValue = "fireBaseAction";
    public static String FireBaseLabelValue = "fireBaseLabel";
    public static FirebaseAnalytics firebaseAnalytics;

    /**
     * Obtains the Firebase Analytics instance and enables collection.
     *
     * @param screenName name of the screen; nothing is done when it is empty.
     */
    public static void initializeScreenTracker(String screenName, Context context)
    {
        // The instance is only set when both a non-empty screen name and a context are given;
        // until then firebaseAnalytics stays null.
        if(screenName != null && !"".equals(screenName) && context != null)
        {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            firebaseAnalytics.setAnalyticsCollectionEnabled(true);
        }

    }

    /**
     * Logs an event named after the screen, with the action and label as parameters.
     */
    public static void sendEvent(Activity currentActivity, String screenName, String FireBaseAction, String FireBaseLabel)
    {
        // This checks the arguments but not firebaseAnalytics, so initializeScreenTracker must
        // have set it before this is called.
        if (currentActivity != null && screenName != null && FireBaseAction != null && FireBaseLabel != null)
        {
            Bundle bundle = new Bundle();
            bundle.putString(FireBaseActionValue, FireBaseAction);
            bundle.putString(FireBaseLabelValue, FireBaseLabel);
            // The screen name itself is used as the event name.
            firebaseAnalytics.logEvent(screenName, bundle);

        }
    }
}
