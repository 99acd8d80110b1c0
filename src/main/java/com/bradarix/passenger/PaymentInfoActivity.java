/*
 * Shows the passenger's saved payment cards and lets them add a card, delete one or mark one as
 * default. On create it attaches ride tracking, wires the header buttons and sends a "get" request
 * through processCard. Every server reply comes back through onRequestComplete, which sends
 * session and error statuses to dialogs and all other statuses to progressGetCardResponse. That
 * method sets isCardListAvailable and fills the card data, then setCardView redraws every row from
 * them. Each row's delete and make-default actions call processCard again, so every action is a
 * full round trip followed by a full redraw.
 */
package com.bradarix.passenger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draronor.altlib.ALTCommonUtils;
import com.draronor.altlib.ALTConstants;
import com.draronor.altlib.ALTDataRequestListener;
import com.draronor.altlib.ALTJSONParser;
import com.draronor.altlib.ALTNetworkUtil;
import com.draronor.altlib.ALTProgressDialog;
import com.bradarix.passenger.analytics.FireBaseConfig;
import com.bradarix.passenger.data.CardInfoData;
import com.bradarix.passenger.trackride.AdvanceBookingDriverDetailsLayoutUtils;
import com.bradarix.passenger.trackride.DriverDetailsLayoutUtils;
import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.CommonServerUtils;
import com.bradarix.passenger.utils.HandleViewsUtils;
import com.bradarix.passenger.utils.ScreenForwordUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class PaymentInfoActivity extends FragmentActivity implements ALTDataRequestListener, OnClickListener
{
	/**
	 * Self-reference used as context, click listener and request listener; it is set at the start
	 * of onCreate, before any of those uses.
	 */
	private PaymentInfoActivity mPaymentInfoActivity = null;
	private final String mScreenName = "PaymentInfo";
	/**
	 * Row whose option panel is open, or null when none is open; the row click handler keeps at
	 * most one row open.
	 */
	private View mSelectedCardInfoView;
	/**
	 * Decides in setCardView whether card rows or the no-records placeholder are drawn; each
	 * server response sets it again.
	 */
	private boolean isCardListAvailable;
	/**
	 * Card of the most recent request, kept so the status "4" warning dialog can refer to the same
	 * token and customer id.
	 */
	private String passToken, passCustomerId;

	private LayoutInflater mLayoutInflater = null;
	private LinearLayout mCardContentLayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mPaymentInfoActivity = this;
		// Registers this screen as the current activity early, because the dialogs and navigation
		// calls below go through ALTCommonUtils.currentActivity.
		ALTCommonUtils.currentActivity = mPaymentInfoActivity;
		AsterRideUtils.changeStatusBarColor(mPaymentInfoActivity, getResources().getColor(R.color.action_bar_color));
		CommonServerUtils.pushHandling(getIntent().getExtras());
		setContentView(R.layout.payment_info_activity);

		// Add LiveTracking driver details fragment

		startTrackRide();

		FireBaseConfig.initializeScreenTracker("Payment_Card_Details", mPaymentInfoActivity);

		// addCard
		TextView mAddCard = (TextView) findViewById(R.id.payment_card_info_add_card);
		if (mAddCard != null)
		{
			mAddCard.setOnClickListener(mPaymentInfoActivity);
		}

		// backMenu
		ImageView mBackMenu = (ImageView) findViewById(R.id.payment_header_back_img);
		if (mBackMenu != null)
		{
			mBackMenu.setOnClickListener(mPaymentInfoActivity);
		}

		// First load uses type "get" with null token and customer id, so neither key goes into the
		// request.
		processCard("get", null, null);

		Bundle bundle = getIntent().getExtras();
		// The page name extra picks a follow-up dialog, ignoring case; any other value opens none.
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
	 * If the last accepted ride id equals the stored advance-booking ride id, the advance-booking
	 * id and email are cleared first, so that ride then shows as a normal accepted ride. After
	 * that a non-empty accepted ride id wins over a non-empty advance-booking id, and when both
	 * are null or empty no panel is added.
	 */
	private void startTrackRide()
	{
		if (mPaymentInfoActivity != null)
		{
			if (AsterRideUtils.getLastAcceptedRideId(mPaymentInfoActivity) != null
					&& AsterRideUtils.getLastAcceptedRideId(mPaymentInfoActivity)
							.equalsIgnoreCase(AsterRideUtils.getLastAdvanceBookingAcceptedRideId(mPaymentInfoActivity)))
			{
				// Advance booking after Lets ride
				AsterRideUtils.saveLastAdvanceBookingAcceptedRideId(mPaymentInfoActivity, "");
				AsterRideUtils.saveLastAdvanceBookingAcceptedRidePassengerEmail(mPaymentInfoActivity, "");
			}

			if (AsterRideUtils.getLastAcceptedRideId(mPaymentInfoActivity) != null
					&& !"".equals(AsterRideUtils.getLastAcceptedRideId(mPaymentInfoActivity)))
			{
				new DriverDetailsLayoutUtils(mPaymentInfoActivity, mPaymentInfoActivity.getSupportFragmentManager(),
						AsterRideUtils.getLastAcceptedRideId(mPaymentInfoActivity),
						AsterRideUtils.getLastAcceptedRidePassengerEmail(mPaymentInfoActivity), true, true);
			}
			else if (AsterRideUtils.getLastAdvanceBookingAcceptedRideId(mPaymentInfoActivity) != null
					&& !"".equals(AsterRideUtils.getLastAdvanceBookingAcceptedRideId(mPaymentInfoActivity)))
			{
				new AdvanceBookingDriverDetailsLayoutUtils(mPaymentInfoActivity,
						mPaymentInfoActivity.getSupportFragmentManager(),
						AsterRideUtils.getLastAdvanceBookingAcceptedRideId(mPaymentInfoActivity),
						AsterRideUtils.getLastAdvanceBookingAcceptedRidePassengerEmail(mPaymentInfoActivity), true);
			}
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	/**
	 * Redraws the list from CardInfoData.getCardInfoDatesList(). The container and inflater are
	 * looked up on the first call and reused after that. Each row's listeners capture that row's
	 * card, so delete and make-default send that card's token and customer id.
	 */
	private void setCardView()
	{
		if (mCardContentLayout == null)
		{
			mCardContentLayout = (LinearLayout) findViewById(R.id.payment_cart_info_cord_layout);
		}
		if (mCardContentLayout != null)
		{
			// Clearing first means each response replaces the list instead of adding to it.
			mCardContentLayout.removeAllViews();
		}

		if (mLayoutInflater == null)
		{
			mLayoutInflater = (LayoutInflater) mPaymentInfoActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		if (isCardListAvailable)
		{
			for (final CardInfoData card : CardInfoData.getCardInfoDatesList())
			{
				final View mCardInfoView = mLayoutInflater.inflate(R.layout.payment_card_info_row, null);
				if (mCardInfoView != null)
				{
					final TextView mCardNo = ((TextView) mCardInfoView.findViewById(R.id.payment_card_info_card));
					final ImageView mCardimage = ((ImageView) mCardInfoView.findViewById(R.id.payment_card_info_img));
					final ImageView mArrowimage = (ImageView) mCardInfoView.findViewById(R.id.payment_card_info_arrow);
					final TextView mDefaultText = ((TextView) mCardInfoView
							.findViewById(R.id.payment_card_info_default));
					final TextView mMakeDefaultOption = ((TextView) mCardInfoView
							.findViewById(R.id.payment_card_info_make_default));
					TextView mDeleteOption = ((TextView) mCardInfoView.findViewById(R.id.payment_card_info_delete));
					if (mDeleteOption != null)
					{
						mDeleteOption.setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								processCard("delete", card.getToken(), card.getCustomerId());
							}
						});
					}
					final LinearLayout mOptionLayout = (LinearLayout) mCardInfoView
							.findViewById(R.id.payment_card_info_row_options);
					if (mOptionLayout != null)
					{
						// Every row starts collapsed; the row click handler opens it.
						mOptionLayout.setVisibility(View.GONE);
					}

					HandleViewsUtils.TextView_SetText(mCardNo, card.getNumber());
					// The drawable resource id is passed as a string; an unrecognised card type
					// shows the generic card image.
					AsterRideUtils.setBitmapImage(mCardimage, String.valueOf(getCardImage(card.getCardType())));

					// The default card's make-default option is disabled, dimmed to 30% opacity
					// and given no click listener.
					if (card.isDefault())
					{
						if (mDefaultText != null)
						{
							mDefaultText.setVisibility(View.VISIBLE);
						}
						if (mMakeDefaultOption != null)
						{
							mMakeDefaultOption.setEnabled(false);
							mMakeDefaultOption.setAlpha(0.3f);
						}
					}
					else
					{
						if (mDefaultText != null)
						{
							mDefaultText.setVisibility(View.GONE);
						}
						if (mMakeDefaultOption != null)
						{
							mMakeDefaultOption.setEnabled(true);
							mMakeDefaultOption.setAlpha(1.0f);
							mMakeDefaultOption.setOnClickListener(new OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									processCard("default", card.getToken(), card.getCustomerId());
								}
							});
						}
					}

					// Tapping a closed row opens it and closes any other open row; tapping the
					// open row closes it. Example: with row A open, tapping B collapses A, expands
					// B and makes B the selected row.
					mCardInfoView.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if (mArrowimage != null)
							{
								mArrowimage.setImageResource(R.drawable.dropup_arrow);
							}
							if (mOptionLayout != null)
							{
								mOptionLayout.setVisibility(View.VISIBLE);
							}
							// The tapped row was already expanded above; these branches decide
							// whether it stays open.
							if (mSelectedCardInfoView == null)
							{
								mSelectedCardInfoView = mCardInfoView;
							}
							else if (mSelectedCardInfoView == mCardInfoView)
							{
								if (mArrowimage != null)
								{
									mArrowimage.setImageResource(R.drawable.dropdown_arrow);
								}
								if (mOptionLayout != null)
								{
									mOptionLayout.setVisibility(View.GONE);
								}
								mSelectedCardInfoView = null;
							}
							else
							{
								// Only the previous row view is remembered, so its arrow and
								// option panel are looked up again in order to collapse them.
								ImageView mSelectedArrowimage = (ImageView) mSelectedCardInfoView
										.findViewById(R.id.payment_card_info_arrow);
								if (mSelectedArrowimage != null)
								{
									mSelectedArrowimage.setImageResource(R.drawable.dropdown_arrow);
								}
								LinearLayout mSelectedOptionLayout = (LinearLayout) mSelectedCardInfoView
										.findViewById(R.id.payment_card_info_row_options);
								if (mSelectedOptionLayout != null)
								{
									mSelectedOptionLayout.setVisibility(View.GONE);
								}
								mSelectedCardInfoView = mCardInfoView;
							}
						}
					});
				}
				if (mCardContentLayout != null)
				{
					mCardContentLayout.addView(mCardInfoView);
				}
			}
		}
		else
		{
			// A placeholder row is shown when there are no cards or the last response failed.
			View mCardInfoView = mLayoutInflater.inflate(R.layout.payment_list_no_records, null);
			if (mCardContentLayout != null && mCardInfoView != null)
			{
				mCardContentLayout.addView(mCardInfoView);
			}
		}
	}

	/**
	 * Matches the card type name ignoring case. Spellings such as "American Express" and
	 * "DinnersClub" must match exactly; null or any other value gives the generic card drawable.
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

	/*
	 * Sends a card request of the given type (get, delete or default)
	 */
	public void processCard(String type, String token, String customerId)
	{
		// With no connection nothing is sent, passToken and passCustomerId keep their old values,
		// and a network error dialog is shown.
		if (ALTNetworkUtil.isInternetPresent(mPaymentInfoActivity))
		{
			passToken = token;
			passCustomerId = customerId;
			Map<String, String> postParamMap = new HashMap<String, String>();
			postParamMap.put("passengerId", AsterRideUtils.getPassengerId(mPaymentInfoActivity));
			postParamMap.put("type", type);
			// A null token or customer id leaves that key out, as in the initial "get".
			if (token != null)
			{
				postParamMap.put("token", token);
			}
			if (customerId != null)
			{
				postParamMap.put("btCustomerId", customerId);
			}

			// The loader is closed in onRequestComplete or onRequestFailure.
			ALTProgressDialog.showLoader(mPaymentInfoActivity);
			// Provider type "basecommerce", in any case, uses the BC card endpoint; null or any
			// other provider uses the default endpoint, with the same parameters.
			if (AsterRideUtils.getCardProviderType(mPaymentInfoActivity) != null
					&& AsterRideUtils.getCardProviderType(mPaymentInfoActivity)
							.equalsIgnoreCase("basecommerce"))
			{
				AsterRideUtils.executeRequest(AsterRideConstant.URL.BC_GET_CARD_DETAILS.getURL(), postParamMap,
						mPaymentInfoActivity);
			}
			else
			{
				AsterRideUtils.executeRequest(AsterRideConstant.URL.GET_CARD_DETAILS.getURL(), postParamMap,
						mPaymentInfoActivity);
			}
		}
		else
		{
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity, ALTConstants.NETWORK_ERR_MSG,
					"bradarix");
		}
	}

	/**
	 * Handles a reply whose status is neither "-1" nor "-2". Status "1" loads the returned cards;
	 * statuses "2" and "3" show the server message; "4" asks for confirmation; any other status
	 * shows the message and switches to the placeholder. A redraw follows in every case.
	 */
	public void progressGetCardResponse(JSONObject jsonObj)
	{
		CardInfoData cardInfo = new CardInfoData();
		JSONObject dataObj = jsonObj.optJSONObject("data");
		if (jsonObj.optString("status").equalsIgnoreCase("1"))
		{
			if (dataObj != null)
			{
				// Each entry in data.cards is added through addCardInfoDate; setCardView then
				// reads the cards through getCardInfoDatesList().
				JSONArray cardArray = dataObj.optJSONArray("cards");
				for (int i = 0; cardArray != null && i < cardArray.length(); i++)
				{
					JSONObject cardObj = cardArray.optJSONObject(i);
					cardInfo.addCardInfoDate(new CardInfoData(cardObj.optString("number"),
							cardObj.optString("token"), cardObj.optString("cardType"),
							cardObj.optString("customerId"), cardObj.optBoolean("isDefault")));
				}
				// A missing or empty cards array leads to the placeholder; for example, "cards":
				// [] sets the flag to false.
				if (cardArray != null && cardArray.length() > 0)
				{
					isCardListAvailable = true;
				}
				else
				{
					isCardListAvailable = false;
				}
				// The default card type is saved even when the array is empty.
				AsterRideUtils.saveDefaultCardType(mPaymentInfoActivity, dataObj.optString("defaultCardType"));
			}
			ALTProgressDialog.dismissLoader();
		}
		else if (jsonObj.optString("status").equalsIgnoreCase("2"))
		{
			// Statuses "2" and "3" keep the flag true, so the redraw uses the current card data.
			isCardListAvailable = true;
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
					readMessage(dataObj), "bradarix");
		}
		else if (jsonObj.optString("status").equalsIgnoreCase("3"))
		{
			isCardListAvailable = true;
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
					readMessage(dataObj), "bradarix");
		}
		else if (jsonObj.optString("status").equalsIgnoreCase("4"))
		{
			isCardListAvailable = true;
			// The stored token and customer id go to the warning dialog so it can act on the card
			// from this request.
			AsterRideUtils.twoButtonDialog(ALTCommonUtils.currentActivity, "WARNING",
					readMessage(dataObj), mPaymentInfoActivity, passToken,
					passCustomerId);
		}
		else
		{
			AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
					readMessage(dataObj), "bradarix");
			ALTProgressDialog.dismissLoader();
			isCardListAvailable = false;
		}
		// The redraw runs for every status, so the screen always matches the flag that was just
		// set.
		setCardView();
	}

	private String readMessage(JSONObject dataObj)
	{
		// Null data gives an empty message, so callers can pass optJSONObject results directly.
		return dataObj != null ? dataObj.optString("message") : "";
	}

	@Override
	public void onRequestComplete(String result, boolean googleRequest)
	{
		// Status "-1" opens the logout dialog and "-2" a message with an empty title; these skip
		// progressGetCardResponse, so the list is not redrawn. The final dismiss closes the loader
		// in every case, including statuses "2" to "4".
		JSONObject jsonObj = ALTJSONParser.getJSONFromString(result);
		if (jsonObj != null)
		{
			if (jsonObj.optString("status").equalsIgnoreCase("-1"))
			{
				AsterRideUtils.showLogoutDialog(mPaymentInfoActivity,
						readMessage(jsonObj.optJSONObject("data")),
						false);
			}
			else if (jsonObj.optString("status").equalsIgnoreCase("-2"))
			{
				AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
						readMessage(jsonObj.optJSONObject("data")),
						"");
			}
			else
			{
				progressGetCardResponse(jsonObj);
			}
		}
		else
		{
			ALTProgressDialog.dismissLoader();
		}
		ALTProgressDialog.dismissLoader();
	}

	@Override
	public void onRequestFailure(String exception)
	{
		// On failure only the loader is closed; the flag and the rows stay as they were.
		ALTProgressDialog.dismissLoader();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.payment_card_info_add_card:
				// Opens the card entry screen, passing this screen's name.
				AsterRideUtils.screenForword(ALTCommonUtils.currentActivity,
						ScreenForwordUtils.PaymentCardScreen(mScreenName), 1);
				break;
			case R.id.payment_header_back_img:
				onBackPressed();
				break;
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back always leads to the home screen's settings menu, not to the previous activity.
		AsterRideUtils.screenForword(ALTCommonUtils.currentActivity,
				ScreenForwordUtils.homeScreenForword(mScreenName, AsterRideConstant.FRAGMENT_MENU_SETTINGS), 1);
	}
}
