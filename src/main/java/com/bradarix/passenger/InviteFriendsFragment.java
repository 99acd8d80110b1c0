/*
 * Runs the invite-friends screen. On view creation it asks the server for the passenger's referral
 * data, and when the reply arrives it fills in the message and referral-code text and stores a
 * separate invite text for each channel. Tapping a row in the channel list is matched by the row's
 * name and starts an intent built from that channel's stored text. Because the texts arrive
 * asynchronously, a tap made before a successful reply finds its field null and that channel does
 * nothing. The root view sits in a static field that is detached before each new inflation and
 * cleared in onDestroyView. Server replies come back through the ALTDataRequestListener callbacks,
 * which dismiss the loader shown when the request was sent.
 */
package com.bradarix.passenger;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draronor.altlib.ALTCommonUtils;
import com.draronor.altlib.ALTConstants;
import com.draronor.altlib.ALTDataRequestListener;
import com.draronor.altlib.ALTDeviceUtils;
import com.draronor.altlib.ALTJSONParser;
import com.draronor.altlib.ALTLog;
import com.draronor.altlib.ALTLogFile;
import com.draronor.altlib.ALTNetworkUtil;
import com.draronor.altlib.ALTProgressDialog;
import com.bradarix.passenger.adapter.InviteFriendsAdapter;
import com.bradarix.passenger.analytics.FireBaseConfig;
import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.HandleViewsUtils;
import com.bradarix.passenger.utils.HtmlTagHandler;
import com.bradarix.passenger.utils.ScreenForwordUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InviteFriendsFragment extends Fragment implements AdapterView.OnItemClickListener, ALTDataRequestListener {

    /**
     * Static, so it is shared by every instance of this fragment and outlives any single one; this
     * is why onCreateView detaches it and onDestroyView nulls it.
     */
    private static View             mRootView                       = null;
    private         String          mScreenName                     = "InviteFriends";
    /**
     * Self reference assigned in onCreateView, then used as both the list click listener and the
     * request listener.
     */
    protected       InviteFriendsFragment mInviteFriendsFragment  = null;
    /**
     * This field and the invite-text fields below stay null until processReferralCallResponse
     * fills them from the server reply.
     */
    private String                  mMessage                        = null;
    private String                  mReferralCode                   = null;
    private String                  mInviteTwitterMessage           = null;
    private String                  mInviteTextMessage              = null;
    private String                  mInviteWhatsappMessage          = null;
    private String                  mMailSubject                    = null;
    private String                  mInviteMailMessage              = null;
    /**
     * Fetched lazily on the first SMS invite and reused afterwards.
     */
    private TelephonyManager mTelephonyManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        ALTLog.d("ScreenName", mScreenName);
        // Must be assigned before processReferralCall and initializeView, because both hand this
        // reference out as a listener.
        mInviteFriendsFragment  = this;

        if (ALTCommonUtils.currentActivity != null) {
            AsterRideUtils.changeStatusBarColor(ALTCommonUtils.currentActivity, getResources().getColor(R.color.dark_status_bar_color));
        }

        FireBaseConfig.initializeScreenTracker("Invite_Friends",ALTCommonUtils.currentActivity);
        ALTLogFile.WriteToLog(mScreenName, ALTLogFile.TYPE_INFO, "Entering Invite Friends Fragment");

        // Detach the previously inflated root view before inflating a new one
        if (mRootView != null) {

            // The previous static view may still be attached to an older container. Removing it
            // lets that container release it before the field is overwritten.
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        }

        try {
            // Uses attachToRoot false because the fragment framework adds the returned view
            // itself. On InflateException the field keeps its previous value (null on first
            // creation), and the later steps check for null.
            mRootView = inflater.inflate(R.layout.invite_friends_fragment, container, false);
        }
        catch (InflateException e) {
            ALTLog.d(mScreenName, e.getMessage());
        }
        AsterRideUtils.setHomeSceenActionBarContent(mRootView,     "INVITE FRIEND'S", "setTitle");

        // Sends the request before the views are set up. The reply arrives later in
        // onRequestComplete, which calls setValues once the fields are populated.
        processReferralCall();

        initializeView();
        HomeFragmentActivity.startTrackRide(true, true, true);
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void initializeView() {
        if (mRootView != null) {

            RelativeLayout mTopLayout = (RelativeLayout)mRootView.findViewById(R.id.invite_friends_top_layout);

            if (mTopLayout != null) {
                // Falls back to 500 px when the screen size cannot be read.
                int height      = 500;
                Point screeneSizePoint = ALTDeviceUtils.getScreenSize(ALTCommonUtils.currentActivity);
                if (screeneSizePoint != null) {
                    // The top block takes 40% of the screen height. For example, a 1920 px tall
                    // screen gives 1920 / 2.5 = 768 px, and the cast truncates any fraction.
                    height = (int) (screeneSizePoint.y / 2.5);
                }
                LinearLayout.LayoutParams mLayoutParams  = new  LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                if (mTopLayout != null) {
                    mTopLayout.setLayoutParams(mLayoutParams);
                }
            }
            ListView                mSettingsListView   = (ListView)mRootView.findViewById(R.id.invite_firends_list_view);
            // The adapter shows the name and image arrays. onItemClick indexes the same name array
            // by position, so the two arrays must keep the same order.
            InviteFriendsAdapter    mSettingMenuAdapter = new InviteFriendsAdapter(ALTCommonUtils.currentActivity, AsterRideConstant.INVITE_FRIENDS_NAME_ARRAY, AsterRideConstant.INVITE_FRIENDS_IMAGE_ARRAY);
            if (mSettingsListView != null) {
                mSettingsListView.setAdapter(mSettingMenuAdapter);
            }
            mSettingsListView.setOnItemClickListener(mInviteFriendsFragment);


            final TextView mEarningText =  (TextView)mRootView.findViewById(R.id.invite_friends_earnings);

            if (mEarningText != null) {
                mEarningText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Invite_Friends", "Earning option pressed", "Invite_Friends");
                        // Opens the earnings screen, passing this screen's name as the origin.
                        AsterRideUtils.screenForword(ALTCommonUtils.currentActivity, ScreenForwordUtils.inviteFriendsEarning(mScreenName), 1);
                    }
                });
            }
        }
    }

    /**
     * Runs only after a successful reply. The display message is rendered as HTML, and the
     * referral line is written only when the code is non-empty, so an empty code leaves the
     * layout's default text.
     */
    private void setValues() {
        if (mRootView != null) {
            TextView mMessageText = (TextView)mRootView.findViewById(R.id.invite_friends_message_text);
            HandleViewsUtils.TextView_SetHTMLContent(mMessageText, mMessage);

            TextView mReferalText = (TextView)mRootView.findViewById(R.id.invite_friends_referal_code_text);
            if (mReferralCode != null && !"".equals(mReferralCode)) {
                HandleViewsUtils.TextView_SetHTMLContent(mReferalText, String.format(ALTConstants.INVITE_FIRENDS_REFERRAL_CODE_FORMAT, mReferralCode));
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Releases the view's drawables and clears the static reference, so the class no longer
        // holds the destroyed view tree.
        super.onDestroyView();


        AsterRideUtils.unbindDrawables(mRootView);
        // This is only a hint to the runtime; collection is not guaranteed.
        System.gc();
        mRootView            = null;

    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Maps the tapped row to its label and compares it case-insensitively. A label matching
        // none of the four branches is ignored.
        String mselectedMenu = AsterRideConstant.INVITE_FRIENDS_NAME_ARRAY[position];
        if ("Invite by Text".equalsIgnoreCase(mselectedMenu)) {
            FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Invite_Friends", "Invite by SMS pressed", "Invite_Friends");
            inviteBySms();
        }
        else if ("Invite by Email".equalsIgnoreCase(mselectedMenu)) {
            FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Invite_Friends", "Invite by Email pressed", "Invite_Friends");
            inviteByEmail();
        }
        else if ("Whatsapp".equalsIgnoreCase(mselectedMenu)) {
            FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Invite_Friends", "Invite by Whatsapp pressed", "Invite_Friends");
            inviteByWhatsapp();
        }
        else if ("Twitter".equalsIgnoreCase(mselectedMenu)) {
            FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Invite_Friends", "Invite by Twitter pressed", "Invite_Friends");
            inviteByTwitter();
        }

    }




    /**
     * Shows the "not allowed" dialog when the telephony service is missing or reports
     * PHONE_TYPE_NONE, meaning the device has no voice radio. Otherwise it opens the messaging app
     * with the server's SMS text.
     */
    private void inviteBySms() {
        if (mTelephonyManager == null) {
            mTelephonyManager = (TelephonyManager)ALTCommonUtils.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
        }
        if (mTelephonyManager == null || mTelephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE || ALTCommonUtils.currentActivity == null) {
            AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, ALTConstants.SMS_NOT_ALLOWED, "Invite Friend's");
        }
        else if (mInviteTextMessage != null) {
            try {
                // A bare "smsto:" URI opens a compose screen with no recipient. The sms_body extra
                // pre-fills the text.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("smsto:"));
                intent.putExtra(Intent.EXTRA_TEXT, "shareMessage");
                intent.putExtra("sms_body", mInviteTextMessage);
                startActivity(intent);
                
            }catch(Exception mError)
            {
                // Reached when no activity can handle the intent, for example when no messaging
                // app is installed.
                AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, ALTConstants.SMS_NOT_ALLOWED, "Invite Friend's");
            }
            
        }
    }


    /**
     * Sends the mail-content HTML, converted to styled text, through ACTION_SEND. The fixed
     * subject set first is replaced whenever mMailSubject is non-null, which is the case after any
     * successful reply.
     */
    private void inviteByEmail() {
        String mInviteMailMessage  = this.mInviteMailMessage;
        try {
            if (mInviteMailMessage != null) {
                Intent intentEmail = new Intent(Intent.ACTION_SEND);
                intentEmail.putExtra(Intent.EXTRA_SUBJECT, "Ride Taxi Invitation");
                intentEmail.addCategory(Intent.CATEGORY_DEFAULT);


                String emailContent = this.mInviteMailMessage;
                HtmlTagHandler tagHandler = new HtmlTagHandler();


                if (mMailSubject != null) {
                    intentEmail.putExtra(Intent.EXTRA_SUBJECT, mMailSubject);
                }


                // On API 24 and above, uses the flags overload with 0 (legacy mode). Older
                // versions only have the three-argument form. The tag handler is called for tags
                // that Html does not handle itself.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intentEmail.putExtra(Intent.EXTRA_TEXT,  Html.fromHtml(emailContent,0, null, tagHandler));
                } else {
                    intentEmail.putExtra(Intent.EXTRA_TEXT,
                            Html.fromHtml(emailContent, null, tagHandler));
                }

                intentEmail.setType("text/rfc822");
                startActivity(intentEmail);
            }




        } catch (Exception mError) {
            // Any failure, including no matching mail activity, ends up here and shows a generic
            // message.
            AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, "Your device doesn't support email!" , "Invite Friend's");
        }
    }


    /**
     * Checks that WhatsApp is installed by looking up its package. setPackage then limits the
     * share intent to WhatsApp, and the chooser wraps it. Nothing happens when the activity is
     * null or no WhatsApp text has been received.
     */
    private void inviteByWhatsapp() {
        if (ALTCommonUtils.currentActivity != null) {
            try {
                PackageManager pm = ALTCommonUtils.currentActivity.getPackageManager();
                if (pm != null && mInviteWhatsappMessage != null) {
                    // Throws NameNotFoundException when WhatsApp is not installed
                    pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
                    Intent waIntent = new Intent(Intent.ACTION_SEND);
                    waIntent.setType("text/plain");
                    waIntent.setPackage("com.whatsapp");


                    waIntent.putExtra(Intent.EXTRA_TEXT, mInviteWhatsappMessage);
                    startActivity(Intent.createChooser(waIntent, "Share with"));
                }
            }
            catch (PackageManager.NameNotFoundException e) {
                AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, ALTConstants.WHATS_APP_NOT_INSTALLED, "Invite Friend's");
            }
        }
    }

    /**
     * Needs a network connection. The Twitter text is inserted into the constant URL template and
     * opened with ACTION_VIEW, and any failure to start the activity is dropped without a message.
     */
    private void inviteByTwitter() {


        if (ALTNetworkUtil.isInternetPresent(ALTCommonUtils.currentActivity)) {

            if (mInviteTwitterMessage != null) {
                try {

                    String tweetUrl = String.format(ALTConstants.INVITE_FIRENDS_TWITTER_FORMAT, mInviteTwitterMessage);
                    Uri uri         = Uri.parse(tweetUrl);
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                }
            }

        }
        else {
            AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, ALTConstants.NETWORK_ERR_MSG, "bradarix");
        }
    }


    /**
     * Shows the loader before sending, with passengerId as the only post parameter. When offline,
     * no request is made, so all invite fields stay null and every channel tap does nothing.
     */
    private void processReferralCall() {

        if(ALTNetworkUtil.isInternetPresent(ALTCommonUtils.currentActivity)) {
            Map<String, String> postParamMap    = new HashMap<String, String>();
            ALTProgressDialog.showLoader(ALTCommonUtils.currentActivity);
            postParamMap.put("passengerId", AsterRideUtils.getPassengerId(ALTCommonUtils.currentActivity));
            AsterRideUtils.executeRequest(AsterRideConstant.URL.GET_REFERRAL_CODE.getURL(), postParamMap, mInviteFriendsFragment);
        }
        else {
            AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, ALTConstants.NETWORK_ERR_MSG, "bradarix");
        }
    }

    /**
     * Success requires status "1" and a "data" key. The invite fields are set only when data holds
     * an inviteMessage object, but setValues runs either way, so it may show values from an
     * earlier reply or none at all.
     */
    private void processReferralCallResponse(JSONObject jsonObj) {

        if (jsonObj.optString("status").equalsIgnoreCase("1") && jsonObj.has("data")) {


            if (jsonObj.has("data") && jsonObj.optJSONObject("data").has("inviteMessage")) {
                JSONObject inviteMessageObj = jsonObj.optJSONObject("data").optJSONObject("inviteMessage");

                if (inviteMessageObj != null) {
                    mMessage                    = jsonObj.optJSONObject("data").optString("dispalyMessage");
                    mReferralCode               = jsonObj.optJSONObject("data").optString("referralCode");

                    // org.json's optString returns "" for a missing key. After this point the
                    // channel fields are non-null even when the server omits a channel, so that
                    // channel starts with empty text instead of doing nothing.
                    mInviteTextMessage          = inviteMessageObj.optString("sms");
                    mInviteWhatsappMessage      = inviteMessageObj.optString("whatsApp");
                    mInviteTwitterMessage       = inviteMessageObj.optString("twitter");
                    mMailSubject                = inviteMessageObj.optString("mailSubject");
                    mInviteMailMessage          = inviteMessageObj.optString("mailContent");


                }
                setValues();
            }

        }
        else {
            // Failure path: uses data.message when a data object exists, otherwise the generic
            // server error, then shows a dialog that forwards to the home screen.
            JSONObject dataObj = jsonObj.optJSONObject("data");
            String message = dataObj != null ? dataObj.optString("message") : ALTConstants.NETWORK_SERVER_ERR_MSG;
            AsterRideUtils.showMessageIntentDialog(ALTCommonUtils.currentActivity, message, "Invite Friends's", ScreenForwordUtils.homeScreenForword(mScreenName, AsterRideConstant.FRAGMENT_MENU_HOME));
        }
    }
    @Override
    public void onRequestComplete(String result, boolean googleRequest) {

        // Status "-1" opens the logout dialog and "-2" shows a message that forwards home; every
        // other status goes to processReferralCallResponse. When the text cannot be parsed,
        // nothing is shown and only the loader is dismissed.
        JSONObject jsonObj  = ALTJSONParser.getJSONFromString(result);
        if (jsonObj != null) {
            if (jsonObj.optString("status").equalsIgnoreCase("-1")) {
                AsterRideUtils.showLogoutDialog(ALTCommonUtils.currentActivity, jsonObj.optJSONObject("data").optString("message"), false);
            }
            else if (jsonObj.optString("status").equalsIgnoreCase("-2")) {
                AsterRideUtils.showMessageIntentDialog(ALTCommonUtils.currentActivity, jsonObj.optJSONObject("data").optString("message"), "Invite Friends's", ScreenForwordUtils.homeScreenForword(mScreenName, AsterRideConstant.FRAGMENT_MENU_HOME));
            }
            else {
                processReferralCallResponse(jsonObj);
            }
        }
        ALTProgressDialog.dismissLoader();
    }

    @Override
    public void onRequestFailure(String exception) {
        // Dismisses the loader first, then shows the server error and forwards to home.
        ALTProgressDialog.dismissLoader();
        AsterRideUtils.showMessageIntentDialog(ALTCommonUtils.currentActivity, ALTConstants.NETWORK_SERVER_ERR_MSG, "Invite Friends's", ScreenForwordUtils.homeScreenForword(mScreenName, AsterRideConstant.FRAGMENT_MENU_HOME));
    }
}
