/*
 * Lets a passenger set a default driver tip, either by picking from preset values passed in the
 * launching intent or by typing a custom amount, and posts the chosen value to the server.
 * onCreate reads the extras, picks spinner mode or text-entry mode, loads slider pages from the
 * local tip database, builds one bullet per page, attaches a fragment pager and starts a repeating
 * timer that moves the pager forward. Page changes update the bullets and a shared position field,
 * which the timer reads to choose the next page. Saving runs through progressUpdateTips, and
 * onRequestComplete routes on the returned status. The back key and a successful save lead to the
 * same next screen, chosen by pageName.
 */
package com.bradarix.passenger;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draronor.altlib.ALTCommonUtils;
import com.draronor.altlib.ALTConstants;
import com.draronor.altlib.ALTDataRequestListener;
import com.draronor.altlib.ALTDeviceUtils;
import com.draronor.altlib.ALTJSONParser;
import com.draronor.altlib.ALTNetworkUtil;
import com.draronor.altlib.ALTProgressDialog;
import com.bradarix.passenger.adapter.DriverTipsSpinnerAdapter;
import com.bradarix.passenger.analytics.FireBaseConfig;
import com.bradarix.passenger.animationfragment.DriverTipAnimationFragment;
import com.bradarix.passenger.database.DriverTipData;
import com.bradarix.passenger.database.DriverTipDataHandler;
import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.CommonServerUtils;
import com.bradarix.passenger.utils.HandleViewsUtils;
import com.bradarix.passenger.utils.ScreenForwordUtils;
import com.bradarix.passenger.utils.customview.CustomScrollView;
import com.bradarix.passenger.utils.customview.CustomSpinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

@SuppressLint("StaticFieldLeak")
public class DriverTipsActivity extends FragmentActivity implements View.OnClickListener, ALTDataRequestListener {
    /**
     * Set in onCreate. The timer task uses it to reach the UI thread, and it is passed as the
     * listener for the save request.
     */
    private DriverTipsActivity mDriverTipsActivity = null;
    private String mMessage = "";
    private String[] mTipsArray;
    private ImageView mActionBarLayoutColorView;
    private TextView mErrorMessageTextView;
    public static EditText mTipsText;
    public static TextView mDriverTipsOptionSpinnerTextView;
    public static CustomSpinner mDriverTipsOptionSpinner;
    /**
     * Static, so it is not tied to one instance. onCreate resets it on every launch to the first
     * preset or to CUSTOM_TYPE, and progressUpdateTips reads it to build the tip value.
     */
    public static String mSelectedType;
    /**
     * When mSelectedType matches this, ignoring case, the saved amount comes from mTipsText
     * instead of from the type string.
     */
    public static final String CUSTOM_TYPE = "Custom Tip Amount";
    public static final String NO_DEFAULT_TYPE = "No I will select the tip amount on each fare.";
    private String mTitleValue;
    public String pageName;
    private String mScreenName;
    private Point screeneSizePoint;
    private RelativeLayout mDynamicViewPagerLayout, mStaticViewPagerLayout;
    private ArrayList<ImageView> mSliderBullets;
    private ViewPager mAnimationViewPager;
    /**
     * Scheduled once in onCreate and cancelled in onDestroy. A cancelled Timer cannot be scheduled
     * again.
     */
    private final Timer mAnimagtionSliderTimer = new Timer();
    /**
     * Index of the page now shown. setSliderbullets writes it, and the timer reads it to work out
     * the next page.
     */
    private int mAnimationSliderPosition;
    /**
     * Slider pages read from the local database in onCreate. Its size sets the bullet count, the
     * pager count and the point where the timer wraps.
     */
    ArrayList<DriverTipData> mPageContent = new ArrayList<DriverTipData>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call
        // must stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.drivertips_activity);
        mDriverTipsActivity = DriverTipsActivity.this;
        ALTCommonUtils.currentActivity = mDriverTipsActivity;
        FireBaseConfig.initializeScreenTracker("Driver_Tip_Activity", mDriverTipsActivity);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // If the extra is absent this is null, and the screen falls back to custom text entry
            // further down.
            String[] DriverTipArray = bundle.getStringArray("tipsarray");
            mMessage = bundle.containsKey("message") ? bundle.getString("message") : "";
            mTipsArray = DriverTipArray;
            mTitleValue = bundle.containsKey("title") ? bundle.getString("title") : "";
            pageName = bundle.containsKey(AsterRideConstant.pageName) ? bundle.getString(AsterRideConstant.pageName) : "";
            mScreenName = pageName;
        }
        TextView mTitleText = findViewById(R.id.title);
        // With no extras the title stays null and the layout's own text is kept.
        if (mTitleValue != null) {
            HandleViewsUtils.TextView_SetText(mTitleText, mTitleValue);
        }
        TextView mMessageText = findViewById(R.id.driver_tips_alert_message);
        if (mMessage != null) {
            HandleViewsUtils.TextView_SetText(mMessageText, mMessage);
        }
        TextView screenTitle = findViewById(R.id.driver_tips_alert_title);
        screenTitle.setText("SET DEFAULT DRIVER TIP");

        mTipsText = findViewById(R.id.driver_tips_alert_tips);
        mDriverTipsOptionSpinner = findViewById(R.id.driver_tips_spinner);
        TextView savebutton = findViewById(R.id.savebutton);
        ImageView mCloseicon = findViewById(R.id.closeicon);

        // When opened from settings, the close icon is given the back drawable.
        if ("Setting".equalsIgnoreCase(pageName)) {
            AsterRideUtils.setBitmapImage(mCloseicon, String.valueOf(R.drawable.back));
        }
        savebutton.setOnClickListener(this);
        mCloseicon.setOnClickListener(this);
        mErrorMessageTextView = findViewById(R.id.driver_tips_alert_error_message);

        // Spinner mode needs at least two presets. An array of length one, or none at all, leads
        // to custom entry, so a single preset value is never offered.
        if (mTipsArray != null && mTipsArray.length > 1) {
            // Preselects the first preset so that Save works without the spinner being touched.
            mSelectedType = mTipsArray[0];
            if (mTipsText != null) {
                mTipsText.setVisibility(View.GONE);
            }
            if (mDriverTipsOptionSpinner != null) {
                DriverTipsSpinnerAdapter pickUpSpinnerAdapter = new DriverTipsSpinnerAdapter(ALTCommonUtils.currentActivity, R.layout.spinner_text_view, R.layout.spinner_item_row, mTipsArray, mScreenName);
                mDriverTipsOptionSpinner.setAdapter(pickUpSpinnerAdapter);
                mDriverTipsOptionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The label is looked up again on each selection and shows mSelectedType.
                        // Null or empty values leave it unchanged.
                        mDriverTipsOptionSpinnerTextView = findViewById(R.id.spinner_view_text);
                        if (mSelectedType != null && !"".equalsIgnoreCase(mSelectedType)) {
                            HandleViewsUtils.TextView_SetText(mDriverTipsOptionSpinnerTextView, mSelectedType);
                        }
                    }

                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        } else {
            // Custom mode keeps the text field visible and hides the spinner and its divider line.
            mSelectedType = CUSTOM_TYPE;
            if (mDriverTipsOptionSpinner != null) {
                mDriverTipsOptionSpinner.setVisibility(View.GONE);
                View mLineView = findViewById(R.id.driver_tips_spinner_line_view);
                if (mLineView != null) {
                    mLineView.setVisibility(View.GONE);
                }
            }
        }

        // The pages are loaded before setAnimationBullets and the pager adapter run, because both
        // size themselves from mPageContent.
        DriverTipDataHandler mDriverTipContentHandler = new DriverTipDataHandler(mDriverTipsActivity);
        mDriverTipContentHandler.open();
        mPageContent = mDriverTipContentHandler.getAllComments();
        mDriverTipContentHandler.close();
        LinearLayout mTopLayout = findViewById(R.id.driver_tip_top_layout);

        screeneSizePoint = ALTDeviceUtils.getScreenSize(ALTCommonUtils.currentActivity);

        // Falls back to 300 px when the screen size is unknown. Otherwise the height is the screen
        // height divided by 2.2, so 1920 gives 872 after truncation.
        int height = 300;
        if (screeneSizePoint != null) {
            height = (int) (screeneSizePoint.y / 2.2);
        }
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        if (mTopLayout != null) {
            mTopLayout.setLayoutParams(mLayoutParams);
        }

        mDynamicViewPagerLayout = findViewById(R.id.dynamic_viewpager_layout);
        mStaticViewPagerLayout = findViewById(R.id.static_viewpager_layout);

        // Settings shows the static slider layout. Every other pageName, including an empty one,
        // shows the dynamic one.
        if ("Setting".equalsIgnoreCase(pageName)) {
            mStaticViewPagerLayout.setVisibility(View.VISIBLE);
            mDynamicViewPagerLayout.setVisibility(View.GONE);
        } else {
            mStaticViewPagerLayout.setVisibility(View.GONE);
            mDynamicViewPagerLayout.setVisibility(View.VISIBLE);
        }

        mAnimationViewPager = findViewById(R.id.driver_tip_view_pager);
        // The bullets must exist before setSliderbullets(0) runs, or the first one is not
        // highlighted.
        setAnimationBullets();

        if (mAnimationViewPager != null) {
            PagerAdapter mDriverTipAnimationSliderAdapter = new DriverTipAnimationAdapter(getSupportFragmentManager());
            mAnimationViewPager.setAdapter(mDriverTipAnimationSliderAdapter);
            // Highlights the first bullet and resets the shared position to 0.
            setSliderbullets(0);

            // Swipes and timer moves both pass through here, so the bullets and the timer's
            // starting point stay in step with the visible page.
            mAnimationViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    setSliderbullets(position);
                }
            });
        }

        // The first automatic advance comes 10 seconds after the screen is created.
        startAnimationTimer();
        CustomScrollView mScrollView = findViewById(R.id.vehicle_pref_scrollview);
        if (mScrollView != null) {
            mScrollView.setOnScrollViewListener(new CustomScrollView.OnScrollViewListener() {
                public void onScrollChanged(CustomScrollView v, int l, int t, int oldl, int oldt) {
                }

                private float getAlphaforActionBar(int scrollY) {
                    int minDist = 0, maxDist = 1024;
                    if (screeneSizePoint != null) {
                        maxDist = screeneSizePoint.y / 2;
                    }
                    if (scrollY > maxDist) {
                        return 1f;
                    } else if (scrollY < minDist) {
                        return 0f;
                    } else {
                        return (float) ((1.0 / (float) maxDist) * (float) scrollY);
                    }
                }
            });
        }
    }

    /**
     * Adds one unselected dot per page to the bullet row, each with a 20 px left margin, and keeps
     * them in mSliderBullets for later highlighting.
     */
    private void setAnimationBullets() {
        mSliderBullets = new ArrayList<ImageView>();
        LinearLayout dotsLayout = findViewById(R.id.vehicle_pref_slide_bullets);

        // If the row view is missing, the list stays empty and setSliderbullets skips all dots
        // through its size check.
        if (dotsLayout != null && mPageContent != null) {
            for (int i = 0; i < mPageContent.size(); i++) {
                ImageView dot = new ImageView(this);
                dot.setBackgroundResource(R.drawable.rounded_unselected_pointer_bg);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(20, 0, 0, 0);
                dotsLayout.addView(dot, params);
                mSliderBullets.add(dot);
            }
        }
    }

    // Advances the slider to the next page every 10 seconds, wrapping to the first.
    private void startAnimationTimer() {
        if (mAnimagtionSliderTimer != null) {
            mAnimagtionSliderTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (mDriverTipsActivity != null) {
                        // TimerTask runs on the timer's background thread, and the pager may only
                        // be changed on the UI thread.
                        mDriverTipsActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mAnimationViewPager != null && mPageContent != null) {
                                    // With 3 pages, position 2 gives 3, which wraps to 0. With no
                                    // pages, any position gives 0.
                                    int position = mAnimationSliderPosition + 1;
                                    if (position >= mPageContent.size()) {
                                        position = 0;
                                    }
                                    mAnimationViewPager.setCurrentItem(position);
                                }
                            }
                        });
                    }
                }
            }, 10000L, 10000L);
        }
    }

    /**
     * Stores the position before redrawing, so the timer continues from a page the user swiped to.
     * The chosen index gets the driver background and all others the unselected one.
     */
    private void setSliderbullets(int position) {
        mAnimationSliderPosition = position;
        if (mSliderBullets != null && mPageContent != null) {
            for (int i = 0; i < mPageContent.size(); i++) {
                int i1 = i == position ? R.drawable.rounded_driver_bg : R.drawable.rounded_unselected_pointer_bg;
                // Loops over the page count but guards by the bullet count, since the bullet list
                // can be shorter when the row view was missing.
                if (i < mSliderBullets.size()) {
                    mSliderBullets.get(i).setBackgroundResource(i1);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Driver_Tip_Activity", "Back button clicked","Driver_Tip_Activity");
        // Coming from signup, the next server request runs instead of leaving the screen. Any
        // other page forwards to the home screen with the settings menu. super.onBackPressed is
        // not called, so the back key does not finish the activity on its own.
        if (pageName.equalsIgnoreCase("Signup")){
            CommonServerUtils.processGetSuportedTypeRequest();
        } else {
            AsterRideUtils.screenForword(ALTCommonUtils.currentActivity, ScreenForwordUtils.homeScreenForword(mScreenName, AsterRideConstant.FRAGMENT_MENU_SETTINGS), 1);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.savebutton:
                FireBaseConfig.sendEvent(ALTCommonUtils.currentActivity, "Driver_Tip_Activity", "Save button clicked","Driver_Tip_Activity");
                progressUpdateTips();
                break;
            case R.id.closeicon:
                // The close icon acts exactly like the back key, including its analytics event.
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the tip value from the current mode and strips percent signs, so a preset "15%" is
     * sent as "15". An empty value shows the empty-tip error, and a missing connection shows the
     * network error. Otherwise it shows the loader and posts the passenger id and default tip,
     * with the reply handled by onRequestComplete or onRequestFailure on this activity.
     */
    public void progressUpdateTips() {
        String mTipsValue = "";
        if (mSelectedType != null && !"".equalsIgnoreCase(mSelectedType)) {
            if (CUSTOM_TYPE.equalsIgnoreCase(mSelectedType)) {
                if (mTipsText != null && !mTipsText.getText().toString().equalsIgnoreCase("")) {
                    mTipsValue = mTipsText.getText().toString().replace("%", "");
                }
            } else {
                mTipsValue = mSelectedType.replace("%", "");
            }
        }
        if (mTipsValue != null && !"".equals(mTipsValue)) {
            // Clears any earlier error before the request is attempted.
            setErrorMessage(null, false);
            if (ALTNetworkUtil.isInternetPresent(ALTCommonUtils.currentActivity)) {
                Map<String, String> postParamMap = new HashMap<String, String>();
                postParamMap.put("passengerId", AsterRideUtils.getPassengerId(ALTCommonUtils.currentActivity));
                postParamMap.put("defaultTip", mTipsValue);
                ALTProgressDialog.showLoader(ALTCommonUtils.currentActivity);
                AsterRideUtils.executeRequest(AsterRideConstant.URL.ADD_DRIVER_TIP.getURL(), postParamMap, mDriverTipsActivity);
            } else {
                setErrorMessage(ALTConstants.NETWORK_SERVER_ERR_MSG, true);
            }
        } else {
            setErrorMessage(ALTConstants.DRIVER_TIPS_EMPTY_EMPTY_MESSAGE, true);
        }
    }

    /**
     * The error view is shown only when the flag is set and a message is given. Any other call
     * hides it.
     */
    private void setErrorMessage(String message, boolean isVisible) {
        if (mErrorMessageTextView != null) {
            if (isVisible && message != null) {
                mErrorMessageTextView.setVisibility(View.VISIBLE);
                HandleViewsUtils.TextView_SetText(mErrorMessageTextView, message);
            } else {
                mErrorMessageTextView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRequestComplete(String result, boolean googleRequest) {
        // The loader is dismissed before parsing, so it also closes when the reply is not valid
        // JSON.
        ALTProgressDialog.dismissLoader();
        JSONObject jsonObj = ALTJSONParser.getJSONFromString(result);
        if (jsonObj != null) {
            // Status -1 shows a logout dialog with the server's message that cannot be cancelled.
            // -2 shows the message in a plain dialog. 1 forwards exactly as the back key does. Any
            // other status leaves the user on this screen.
            if (jsonObj.optString("status").equalsIgnoreCase("-1")) {
                LogoutDialog logoutDialog = new LogoutDialog(ALTCommonUtils.currentActivity, jsonObj.optJSONObject("data").optString("message"), false);
                logoutDialog.setCancelable(false);
                ALTProgressDialog.dismissLoader();
                logoutDialog.show();
            } else if (jsonObj.optString("status").equalsIgnoreCase("-2")) {
                AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, jsonObj.optJSONObject("data").optString("message"), "");
                ALTProgressDialog.dismissLoader();
            } else if (jsonObj.optString("status").equalsIgnoreCase("1")) {
                if (pageName.equalsIgnoreCase("Signup")) {
                    CommonServerUtils.processGetSuportedTypeRequest();
                } else {
                    AsterRideUtils.screenForword(ALTCommonUtils.currentActivity, ScreenForwordUtils.homeScreenForword(mScreenName, AsterRideConstant.FRAGMENT_MENU_SETTINGS), 1);
                }
            }
        } else {
            ALTProgressDialog.dismissLoader();
        }
    }

    @Override
    public void onRequestFailure(String exception) {
        // Only the loader is dismissed. No error is shown, and the user stays on the screen and
        // can press Save again.
        ALTProgressDialog.dismissLoader();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further tasks from posting page changes to a destroyed activity.
        mAnimagtionSliderTimer.cancel();
        super.onDestroy();
    }

    /**
     * Supplies one DriverTipAnimationFragment per stored page. FragmentStatePagerAdapter keeps
     * only the fragments near the visible page and saves the state of the rest.
     */
    private class DriverTipAnimationAdapter extends FragmentStatePagerAdapter {

        public DriverTipAnimationAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return DriverTipAnimationFragment.create(position, mPageContent);
        }

        @Override
        public int getCount() {
            // A null page list gives an empty pager instead of a crash.
            return mPageContent != null ? mPageContent.size() : 0;
        }
    }
}
