/*
 * Shows the card just chosen, as "type ending with last four digits", with the passenger's name,
 * and sends the passenger on from there. The page name extra sets where both the button and back
 * go. "instaRIDE" and "home" lead to ride start on the button, advance booking leads to the home
 * or advance-booking screen, and any other value leads to the payment info screen.
 */
package com.bradarix.passenger;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.draronor.altlib.ALTCommonUtils;
import com.draronor.altlib.ALTProgressDialog;
import com.bradarix.passenger.analytics.FireBaseConfig;
import com.bradarix.passenger.data.InstaRideBookingData;
import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.HandleViewsUtils;
import com.bradarix.passenger.utils.ScreenForwordUtils;

public class PaymentLetsRideActivity extends FragmentActivity implements View.OnClickListener
{
	/**
	 * Read from the extras in onCreate; each becomes "" when its key is missing and stays null
	 * when there are no extras.
	 */
	private String mCardType, mLastDigitNo, mPageName;
	private PaymentLetsRideActivity mPaymentLetsRideActivity = null;
	private final String mScreenName = "PaymentLetsRide";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mPaymentLetsRideActivity = this;
		ALTCommonUtils.currentActivity = mPaymentLetsRideActivity;
		AsterRideUtils.changeStatusBarColor(mPaymentLetsRideActivity,
				getResources().getColor(R.color.dark_status_bar_color));
		setContentView(R.layout.payment_form_lets_ride_activity);

		FireBaseConfig.initializeScreenTracker("Payment_Form_LETS_RIDE", mPaymentLetsRideActivity);

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null)
		{
			mPageName = (bundle.containsKey(AsterRideConstant.pageName)) ? bundle.getString(AsterRideConstant.pageName)
					: "";
			mCardType = (bundle.containsKey("cardType")) ? bundle.getString("cardType")
					: "";
			mLastDigitNo = (bundle.containsKey("lastFourDigit"))
					? bundle.getString("lastFourDigit") : "";
		}

		// backMenu
		ImageView mBackImg = (ImageView) findViewById(R.id.payment_lets_ride_header_back_img);
		if (mBackImg != null)
		{
			mBackImg.setOnClickListener(mPaymentLetsRideActivity);
		}

		ImageView mCardImage = (ImageView) findViewById(R.id.payment_lets_ride_card_image);
		if (mCardImage != null)
		{
			// Uses the same case-insensitive card type to drawable mapping as the payment info
			// screen.
			AsterRideUtils.setBitmapImage(mCardImage, String.valueOf(getCardImage(mCardType)));
		}

		TextView mPassengerName = (TextView) findViewById(R.id.payment_lets_ride_card_holder_name);
		// First and last name are joined with one space.
		HandleViewsUtils.TextView_SetText(mPassengerName, (AsterRideUtils.getFirstName(mPaymentLetsRideActivity)) + " "
				+ (AsterRideUtils.getLastName(mPaymentLetsRideActivity)));

		TextView mLetsRideButton = (TextView) findViewById(R.id.payment_lets_ride_button);
		if (mLetsRideButton != null)
		{
			mLetsRideButton.setOnClickListener(mPaymentLetsRideActivity);
		}

		TextView mCardNumberTextView = (TextView) findViewById(R.id.payment_lets_ride_card_number);
		// Set only when both values are non-empty; for example, "Visa" and "4242" give "Visa
		// ending with 4242".
		if (mCardType != null && !"".equals(mCardType) && mLastDigitNo != null && !"".equals(mLastDigitNo))
		{
			HandleViewsUtils.TextView_SetText(mCardNumberTextView, mCardType + " ending with " + mLastDigitNo);
		}

		// These page name values open a follow-up dialog; any other value opens none.
		if ("driverTips".equalsIgnoreCase(bundle.getString(AsterRideConstant.pageName)))
		{
			ScreenForwordUtils.DriverTipDialog(bundle);
		}
		else if ("safetyAlert".equalsIgnoreCase(bundle.getString(AsterRideConstant.pageName)))
		{
			ScreenForwordUtils.SafetyAlertDialog(bundle);
		}
		else if ("reachedSafetyAlert"
				.equalsIgnoreCase(bundle.getString(AsterRideConstant.pageName)))
		{
			ScreenForwordUtils.ReachedSafelyDialog(bundle);
		}
	}

	/**
	 * An unrecognised or empty card type gives the generic card drawable.
	 */
	private int getCardImage(String cardType)
	{
		return "MasterCard".equalsIgnoreCase(cardType) ? R.drawable.master_card
				: "Visa".equalsIgnoreCase(cardType) ? R.drawable.visa
						: "American Express".equalsIgnoreCase(cardType) ? R.drawable.american_express_card
								: "Discover".equalsIgnoreCase(cardType) ? R.drawable.discover
										: "DinnersClub".equalsIgnoreCase(cardType)
												? R.drawable.dinner_club
												: "JCB".equalsIgnoreCase(cardType)
														? R.drawable.jcb : R.drawable.credit_card;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.payment_lets_ride_button:
				// "instaRIDE" or "home", in any case, opens the ride prestart screen with the
				// vehicle type held by InstaRideBookingData.
				if ("instaRIDE".equalsIgnoreCase(mPageName)
						|| "home".equalsIgnoreCase(mPageName))
				{
					AsterRideUtils.screenForword(mPaymentLetsRideActivity,
							ScreenForwordUtils.InstaRidePrestartScreen(mPageName,
									InstaRideBookingData.getVehicleType()),
							1);
				}
				else if ("Advance booking".equalsIgnoreCase(mPageName))
				{
					// flag the advance booking screen to fetch the fare directly
					AdvanceBookingFragment.isDirectGetFare = true;
					// A booking menu value of 1 goes to the home fragment, any other value to the
					// advance booking screen; both calls pass 6 as the third argument, where other
					// branches pass 1.
					ALTProgressDialog.showLoader(mPaymentLetsRideActivity);
					if (AsterRideUtils.getAllowedBookingMenu(mPaymentLetsRideActivity) == 1)
					{
						AsterRideUtils.screenForword(ALTCommonUtils.currentActivity,
								ScreenForwordUtils.homeScreenForword(mScreenName, AsterRideConstant.FRAGMENT_MENU_HOME), 6);
					}
					else
					{
						AsterRideUtils.screenForword(ALTCommonUtils.currentActivity,
								ScreenForwordUtils.advanceBookingScreenForword(mScreenName), 6);
					}
				}
				else
				{
					// Any other page name, including "" from missing extras, goes to the payment
					// info screen.
					AsterRideUtils.screenForword(ALTCommonUtils.currentActivity,
							ScreenForwordUtils.PaymentInfoScreen(mScreenName), 1);
				}
				break;
			case R.id.payment_lets_ride_header_back_img:
				onBackPressed();
				break;
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back follows the button's routes without the fare flag or loader. "Advance booking"
		// splits on the booking menu value, and "instaRIDE" goes to the payment info screen here,
		// not to ride start.
		if ("home".equalsIgnoreCase(mPageName))
		{
			AsterRideUtils.screenForword(mPaymentLetsRideActivity,
					ScreenForwordUtils.homeScreenForword(mScreenName, AsterRideConstant.FRAGMENT_MENU_HOME),
					1);
		}
		else if ("Advance booking".equalsIgnoreCase(mPageName))
		{
			if (AsterRideUtils.getAllowedBookingMenu(mPaymentLetsRideActivity) == 1)
			{
				AsterRideUtils.screenForword(ALTCommonUtils.currentActivity,
						ScreenForwordUtils.homeScreenForword(mScreenName, AsterRideConstant.FRAGMENT_MENU_HOME), 1);
			}
			else
			{
				AsterRideUtils.screenForword(mPaymentLetsRideActivity, ScreenForwordUtils.advanceBookingScreenForword(mScreenName),
						1);
			}
		
		}
		else
		{
			AsterRideUtils.screenForword(ALTCommonUtils.currentActivity,
					ScreenForwordUtils.PaymentInfoScreen(mScreenName), 1);
		}

	}
}
