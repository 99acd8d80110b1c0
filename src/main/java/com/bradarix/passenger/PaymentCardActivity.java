/*
 * Collects a payment card from the passenger, checks each field as it is typed, and registers the
 * card with the server through one of two card providers. onCreate picks the provider: for
 * "basecommerce" it fetches an RSA public key and a UUID, and the card number and CVV are later
 * encrypted with that key and posted; otherwise it fetches a client token, and the card is
 * tokenized with the Braintree SDK into a nonce that is posted. Three TextWatchers format the card
 * number, expiry and CVV fields and set validation flags that AuthorizeCardPressed checks before
 * anything is sent. Every server reply arrives in onRequestComplete, which routes it by status
 * code and by the isGetClientToken flag. That flag turns true only when a card-add request is
 * made. The page name passed in the launching Intent decides both back navigation and the screen
 * shown after a card is saved.
 */
package com.bradarix.passenger;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.draronor.altlib.ALTCommonUtils;
import com.draronor.altlib.ALTConstants;
import com.draronor.altlib.ALTDataRequestListener;
import com.draronor.altlib.ALTJSONParser;
import com.draronor.altlib.ALTNetworkUtil;
import com.draronor.altlib.ALTProgressDialog;
import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.Card;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.CardBuilder;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.bradarix.passenger.analytics.FireBaseConfig;
import com.bradarix.passenger.data.AdvanceBookingData;
import com.bradarix.passenger.data.CouponCodeData;
import com.bradarix.passenger.data.InstaRideBookingData;
import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.CommonServerUtils;
import com.bradarix.passenger.utils.HandleViewsUtils;
import com.bradarix.passenger.utils.ScreenForwordUtils;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONObject;

/**
 * The activity is both the click handler for its two buttons and the listener for every network
 * reply it triggers. Replies carry no request id, so each one is routed by the shared flags and
 * the provider type rather than by a callback per request.
 */
@SuppressLint("SimpleDateFormat")
public class PaymentCardActivity extends FragmentActivity implements OnClickListener, ALTDataRequestListener {

    /**
     * Holds this activity. It is passed as the context, click listener and request listener in the
     * calls below.
     */
    private PaymentCardActivity mPaymentCardActivity = null;
    /**
     * Passed to the ScreenForwordUtils builders as the source screen name whenever this form
     * navigates away.
     */
    private final String mScreenName = "PaymentCard"; //$NON-NLS-1$
    /**
     * Created only on the non-"basecommerce" path, when a card is submitted, from the
     * authorization string held in publicKey.
     */
    private BraintreeFragment braintreeFragment;
    /**
     * Starts as the Braintree key constant for the current environment. It is replaced by the
     * server's clientToken once processGetClientTokenResponse sees status "1", and it is the
     * string handed to BraintreeFragment.newInstance.
     */
    private String publicKey;
    /**
     * Routing flag for onRequestComplete. It is false while the key or token is being fetched and
     * is set true just before a card-add request, so that reply goes to cardResponse.
     * onRequestFailure resets it to false.
     */
    private boolean isGetClientToken;
    /**
     * Set only by the text watchers. AuthorizeCardPressed needs the card, month, year and CVV
     * flags all true before it sends anything.
     */
    private boolean isCardValidated, isMonthValidated, isYearValidated, isCvvValidated;
    /**
     * Numeric prefixes of the card number (its first two, four, one and three digits).
     * cardNumberTextWatcher parses them once four characters are present, and they drive both
     * brand detection and cardValidationMethod.
     */
    private int twoDigit, fourDigit, oneDigit, threeDigit;
    /**
     * Formatted length, spaces included, at which the card number counts as complete and focus
     * moves on. For example, 19 is 16 digits plus the 3 spaces inserted by the watcher.
     */
    private int maxCardLength;
    /**
     * Four-digit current year. validateDate refreshes it on every call.
     */
    private String currentYear;
    private EditText mCardNoEditText, expdatemonthtxt, mCvvEditText, mZipCodeEditText, mCardHolderName;
    /**
     * Defaults to the empty string. Every comparison puts the literal first, so an empty or null
     * page name falls through to the default branches.
     */
    private String fromPage = "";
    /**
     * Cipher-pay key endpoint, chosen by environment in processGetCipherKey.
     */
    private String BaseCommerceUrl;
    /**
     * The Base64 key text from the key reply and the RSA key parsed from it. The parsed key stays
     * null if parsing fails.
     */
    private String PublicKey_valueFromResponse;
    private PublicKey convertedKeyFromString;
    /**
     * Working state for encryptingValue. It is overwritten on every call and holds only the most
     * recent encryption.
     */
    private Cipher cipher;
    private String encryptedValue, encryptedCardNumber, encryptedCvvNo, monthvalue, yearvalue;
    private byte[] encryptedBytes;
    /**
     * The UUID is sent with the encrypted card so the server can pair it with the key that was
     * used. currentMonth is written by validateDate. mCardType is the brand label chosen by the
     * card number watcher.
     */
    private String UUID_valueFromResponse, currentMonth, mCardType;
    /**
     * True when the card number starts with 34 or 37. The CVV watcher then requires four digits
     * instead of three.
     */
    private boolean isAmericanCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView. Calling it afterwards makes the
        // platform throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mPaymentCardActivity = this;
        // Published as the current activity because every dialog helper in this class is given
        // ALTCommonUtils.currentActivity.
        ALTCommonUtils.currentActivity = mPaymentCardActivity;
        AsterRideUtils.changeStatusBarColor(mPaymentCardActivity,
                getResources().getColor(R.color.action_bar_color));
        // The launch extras are passed to push handling before the layout is built.
        CommonServerUtils.pushHandling(getIntent().getExtras());
        setContentView(R.layout.payment_card);
        FireBaseConfig.initializeScreenTracker("Payment_Form", mPaymentCardActivity);
        Bundle bundle = getIntent().getExtras();
        // The page name is read once here and then reused by onBackPressed and cardResponse.
        if (bundle != null) {
            fromPage = bundle.getString(AsterRideConstant.pageName);
        }

        ImageView mBackMenu = (ImageView) findViewById(R.id.payment_header_back_img);
        if (mBackMenu != null) {
            mBackMenu.setOnClickListener(mPaymentCardActivity);
        }

        // The environment only selects the initial Braintree key. On the Braintree path a
        // successful token fetch later replaces it.
        if (AsterRideUtils.getEnvironmentType(mPaymentCardActivity).equalsIgnoreCase("sandbox")
                && AsterRideUtils.getEnvironmentType(mPaymentCardActivity) != null) {
            publicKey = ALTConstants.BRAINTREE_SANDBOX_PUBLIC_KEY;
        } else {
            publicKey = ALTConstants.BRAINTREE_PRODUCTION_PUBLIC_KEY;
        }

        // The views and watchers are wired before the first request goes out, so the fields
        // already exist when replies and typing arrive.
        initializeView();
        // The provider decides the first request: a cipher key for "basecommerce", a client token
        // otherwise. Both replies come back with isGetClientToken false and are told apart by this
        // same provider check in onRequestComplete.
        if (AsterRideUtils.getCardProviderType(mPaymentCardActivity).equalsIgnoreCase("basecommerce")
                && AsterRideUtils.getCardProviderType(mPaymentCardActivity) != null) {
            processGetCipherKey();
        } else {
            processGetClientToken();
        }

        // Three page names also reopen a dialog on top of this form, each given the full launch
        // bundle. Any other page name opens no dialog.
        if (bundle != null) {
            if ("driverTips".equalsIgnoreCase(bundle
                    .getString(AsterRideConstant.pageName))) {
                ScreenForwordUtils.DriverTipDialog(bundle);
            } else if ("safetyAlert".equalsIgnoreCase(bundle.getString(AsterRideConstant.pageName))) {
                ScreenForwordUtils.SafetyAlertDialog(bundle);
            } else if ("reachedSafetyAlert".equalsIgnoreCase(bundle
                    .getString(AsterRideConstant.pageName))) {
                ScreenForwordUtils.ReachedSafelyDialog(bundle);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Binds the five fields and attaches watchers to the card number, expiry and CVV fields. The
     * zip code and holder name fields have no watcher and are checked only on submit.
     */
    @SuppressLint("SimpleDateFormat")
    private void initializeView() {
        mCardNoEditText = (EditText) findViewById(R.id.payment_card_card_no);
        expdatemonthtxt = (EditText) findViewById(R.id.payment_card_month);
        mCvvEditText = (EditText) findViewById(R.id.payment_card_cvv);
        mZipCodeEditText = (EditText) findViewById(R.id.payment_card_zipcode);
        mCardHolderName = (EditText) findViewById(R.id.payment_card_holder_name);
        TextView mAuthorizeCard = (TextView) findViewById(R.id.payment_card_authorize_button);
        if (mAuthorizeCard != null) {
            mAuthorizeCard.setOnClickListener(mPaymentCardActivity);
        }

        // mCardNoEditText formate
        if (mCardNoEditText != null) {
            mCardNoEditText.addTextChangedListener(cardNumberTextWatcher);
        }

        // Month EdiText Format
        if (expdatemonthtxt != null) {
            expdatemonthtxt.addTextChangedListener(mExpDateTextWatcher);
        }

        // Cvv EdiText Format
        if (mCvvEditText != null) {
            mCvvEditText.addTextChangedListener(cvvTextWatcher);
        }
    }

    /**
     * Expects digits only, with no spaces, and relies on the prefix fields the watcher has already
     * parsed. It returns true for 15 digits starting 34 or 37, for 13 digits starting 4, and for
     * any 16-digit string, because the length-16 clause alone is enough. For example,
     * "4111111111111111" passes on length, while a 15-digit number passes only with prefix 34 or
     * 37.
     */
    public boolean cardValidationMethod(String CardNo) {
        return (((CardNo.length() == 15) && (twoDigit == 34 || twoDigit == 37))
                || ((CardNo.length() == 16) && (twoDigit >= 51 && twoDigit <= 55))
                || ((CardNo.length() == 16) && (fourDigit == 6011)) || (CardNo.length() == 16)
                || (CardNo.length() == 13 && oneDigit == 4));
    }

    /**
     * Accepts "MM/YY" and also "M/YY" or "MM/YYYY". Anything without exactly one slash returns
     * false. Month 13 is not rejected here.
     */
    private boolean validateDate(String expDate) {
        String[] mExpDateArray = null;
        if (expDate != null) {
            mExpDateArray = expDate.split("/");
        }

        if ((mExpDateArray != null) && mExpDateArray.length == 2) {
            String month = mExpDateArray[0];
            String year = mExpDateArray[1];
            Date date = new Date();
            SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy");
            SimpleDateFormat sdfMonth = new SimpleDateFormat("MM");
            currentMonth = sdfMonth.format(date);
            currentYear = sdfYear.format(date);
            // A one-digit month is padded, so "7" becomes "07" before the length check.
            if (month.length() == 1) {
                month = "0" + month;
            }
            // A two-digit year gets the first two digits of the current four-digit year prepended,
            // so "29" becomes that century's 29.
            if (year.length() == 2) {
                year = currentYear.substring(0, 2) + year;
            }
            if (month.length() == 2 && year.length() == 4) {
                int yr = Integer.parseInt(year);
                int cYr = Integer.parseInt(currentYear);
                int mnh = Integer.parseInt(month);
                int cMnh = Integer.parseInt(currentMonth);
                // In the current year the month must be this month or later; any later year is
                // accepted. Non-digit parts would make parseInt throw here.
                if (yr == cYr) {
                    return (mnh >= cMnh);
                } else {
                    return (yr >= cYr);
                }

            }
        }
        return false;
    }

    /**
     * Fetches the client token when online. The loader stays up until onRequestComplete dismisses
     * it. When offline, only a message is shown and publicKey keeps the environment constant.
     */
    private void processGetClientToken() {
        if (ALTNetworkUtil.isInternetPresent(mPaymentCardActivity)) {
            ALTProgressDialog.showLoader(mPaymentCardActivity);
            // Cleared so that the token reply is not mistaken for a card-add reply.
            isGetClientToken = false;
            ALTProgressDialog.showLoader(mPaymentCardActivity);
            Map<String, String> postParamMap = new HashMap<String, String>();
            postParamMap.put("passengerId", AsterRideUtils.getPassengerId(mPaymentCardActivity));
            AsterRideUtils.executeRequest(AsterRideConstant.URL.GET_PAYMENT_CLIENT_TOKEN.getURL(),
                    postParamMap, mPaymentCardActivity, true);
        } else {
            AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
                    ALTConstants.NETWORK_ERR_MSG, "bradarix");
        }
    }

    /**
     * Only on status "1" does publicKey become the server's clientToken. Any other status keeps
     * the environment key, and the loader is closed either way.
     */
    private void processGetClientTokenResponse(JSONObject jsonObj) {
        if (jsonObj.optString("status").equalsIgnoreCase("1")) {
            publicKey = jsonObj.optJSONObject("data").optString("clientToken");
        }
        ALTProgressDialog.dismissLoader();
    }

    /**
     * The checks run in a fixed order, and the first one that fails dismisses the loader and shows
     * its own message: all fields empty, card number, expiry, CVV, holder name, then zip code.
     * Only when all of them pass does the provider branch build and send the card.
     */
    public void AuthorizeCardPressed() {
        if (ALTNetworkUtil.isInternetPresent(mPaymentCardActivity)) {
            ALTProgressDialog.showLoader(mPaymentCardActivity);
            // This message fires only when all five fields are empty. If any field has text, each
            // field is checked separately below.
            if (mCardNoEditText.getText().toString().equalsIgnoreCase("")
                    && (expdatemonthtxt.getText().toString().equalsIgnoreCase(""))
                    && (mCvvEditText.getText().toString().equals(""))
                    && (mZipCodeEditText.getText().toString().equalsIgnoreCase(""))
                    && (mCardHolderName.getText().toString().equalsIgnoreCase(""))) {
                AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
                        ALTConstants.PAYMENT_ALL_EMPTY_MSG, "bradarix");
                ALTProgressDialog.dismissLoader();
            } else if ((isCardValidated) && !(mCardNoEditText.getText().toString().equalsIgnoreCase(""))) {
                mCardNoEditText.setTextColor(Color.BLACK);
                // Besides the watcher flags, validateDate re-checks the expiry against today's
                // date at submit time.
                if (isMonthValidated && isYearValidated && validateDate(expdatemonthtxt.getText().toString())) {
                    if ((isCvvValidated) && !(mCvvEditText.getText().toString().equalsIgnoreCase(""))) {
                        if (mCardHolderName.getText().toString().equalsIgnoreCase("")) {
                            ALTProgressDialog.dismissLoader();
                            AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
                                    ALTConstants.PAYMENT_INVALID_HOLDER_NAME_MSG, "bradarix");
                        } else if (mZipCodeEditText.getText().toString().equalsIgnoreCase("")) {
                            ALTProgressDialog.dismissLoader();
                            AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
                                    ALTConstants.PAYMENT_INVALID_ZIPCODE_MSG, "bradarix");
                        } else {
                            if (AsterRideUtils.getCardProviderType(mPaymentCardActivity)
                                    .equalsIgnoreCase("basecommerce")
                                    && AsterRideUtils.getCardProviderType(mPaymentCardActivity) != null) {
                                try {
                                    // Removes the spaces the watcher inserted, so "4111 1111 1111
                                    // 1111" is encrypted as 16 plain digits.
                                    String cardNoWithoutSpace = mCardNoEditText.getText().toString()
                                            .replaceAll("\\s+", "");
                                    // Encrypted with the key stored by responseFromBaseCommerce.
                                    // If that key is not usable, the exceptions caught below close
                                    // the loader and nothing is sent.
                                    encryptedCardNumber = encryptingValue(cardNoWithoutSpace);
                                    // Base64.DEFAULT output contains line breaks, so they are
                                    // stripped to send the ciphertext as a single line.
                                    encryptedCardNumber = encryptedCardNumber.replace("\n", "")
                                            .replace("\r", "").replace("\t", "").replace("\\s+", "");

                                    encryptedCvvNo = encryptingValue(mCvvEditText.getText().toString());
                                    encryptedCvvNo = encryptedCvvNo.replace("\n", "")
                                            .replace("\r", "").replace("\t", "").replace("\\s+", "");
                                    if (encryptedCardNumber != null) {
                                        // Set before the request so that its reply is routed to
                                        // cardResponse.
                                        isGetClientToken = true;
                                        String monthYear = expdatemonthtxt.getText().toString();
                                        // Assumes the watcher's "MM/YY" layout: characters 0 to 1
                                        // are the month and everything from index 3 on is the
                                        // year.
                                        monthvalue = monthYear.substring(0, 2);
                                        yearvalue = monthYear.substring(3);
                                        Map<String, String> postParamMap = new HashMap<String, String>();
                                        postParamMap.put("passengerId",
                                                AsterRideUtils.getPassengerId(mPaymentCardActivity));
                                        postParamMap.put("encryptCardNumber", encryptedCardNumber);
                                        postParamMap.put("encryptCvv", encryptedCvvNo);
                                        postParamMap.put("month", monthvalue);
                                        postParamMap.put("year", yearvalue);
                                        postParamMap.put("zipcode", mZipCodeEditText.getText().toString());
                                        // The UUID from the same key reply, paired with the key
                                        // that encrypted the card number and CVV.
                                        postParamMap.put("uuid", UUID_valueFromResponse);
                                        postParamMap.put("cardHolderName", mCardHolderName.getText().toString());
                                        postParamMap.put("cardType", mCardType);
                                        AsterRideUtils.executeRequest(AsterRideConstant.URL.ADD_BASE_COMMERCE_CARD.getURL(),
                                                postParamMap, mPaymentCardActivity, true);
                                    } else {
                                        ALTProgressDialog.dismissLoader();
                                    }
                                } catch (NoSuchAlgorithmException | NoSuchPaddingException
                                        | InvalidKeyException | BadPaddingException
                                        | IllegalBlockSizeException e1) {
                                    e1.printStackTrace();
                                    ALTProgressDialog.dismissLoader();
                                }
                            } else {
                                // publicKey holds either the server clientToken or the environment
                                // key it started with.
                                if (publicKey != null) {
                                    try {
                                        braintreeFragment = BraintreeFragment.newInstance(
                                                mPaymentCardActivity, publicKey);
                                    } catch (InvalidArgumentException e1) {
                                        e1.printStackTrace();
                                    }
                                } else {
                                    // With no authorization string, a session-expired logout
                                    // dialog is shown, and braintreeFragment keeps whatever value
                                    // it already had.
                                    ALTProgressDialog.dismissLoader();
                                    AsterRideUtils.showLogoutDialog(
                                            mPaymentCardActivity,
                                            "Your Session has expired. Please login and come back",
                                            false);
                                }
                                // The builder receives the raw field text, spaces included, along
                                // with the "MM/YY" expiry. The holder name is not sent on this
                                // path.
                                CardBuilder mCardBuilder = new CardBuilder();
                                mCardBuilder.cardNumber(mCardNoEditText.getText().toString());
                                mCardBuilder.expirationDate(expdatemonthtxt.getText().toString());
                                mCardBuilder.cvv(mCvvEditText.getText().toString());
                                mCardBuilder.postalCode(mZipCodeEditText.getText().toString());

                                if (braintreeFragment != null) {
                                    try {
                                        // Tokenization runs asynchronously. Its result comes back
                                        // through the listeners registered on the same fragment.
                                        Card.tokenize(braintreeFragment, mCardBuilder);
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                    // A nonce is posted to the add-card endpoint with
                                    // isGetClientToken set true, so the server reply reaches
                                    // cardResponse. A null nonce only closes the loader.
                                    braintreeFragment
                                            .addListener(new PaymentMethodNonceCreatedListener() {
                                                @Override
                                                public void onPaymentMethodNonceCreated(
                                                        PaymentMethodNonce paymentMethodNonce) {
                                                    if (paymentMethodNonce != null) {
                                                        isGetClientToken = true;
                                                        Map<String, String> postParamMap = new HashMap<String, String>();
                                                        postParamMap.put("passengerId",
                                                                AsterRideUtils
                                                                        .getPassengerId(mPaymentCardActivity));
                                                        postParamMap.put("paymentNonce",
                                                                paymentMethodNonce.getNonce());
                                                        AsterRideUtils.executeRequest(
                                                                AsterRideConstant.URL.ADD_PAYMENT_CARD
                                                                        .getURL(), postParamMap,
                                                                mPaymentCardActivity, true);
                                                    } else {
                                                        ALTProgressDialog.dismissLoader();
                                                    }
                                                }
                                            });

                                    // Any Braintree error closes the loader and shows the
                                    // exception message.
                                    braintreeFragment.addListener(new BraintreeErrorListener() {
                                        @Override
                                        public void onError(Exception e) {
                                            ALTProgressDialog.dismissLoader();
                                            AsterRideUtils.showMessageDialog(
                                                    ALTCommonUtils.currentActivity,
                                                    e.getMessage(), "bradarix");
                                        }
                                    });
                                }
                            }
                        }
                    } else {
                        ALTProgressDialog.dismissLoader();
                        AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
                                ALTConstants.PAYMENT_INVALID_CVV_MSG, "bradarix");
                    }
                } else {
                    ALTProgressDialog.dismissLoader();
                    AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
                            ALTConstants.PAYMENT_INVALID_EXPIRY_DATE_MSG, "bradarix");
                }
            } else {
                // Red text marks the card number as the field that failed.
                mCardNoEditText.setTextColor(Color.RED);
                ALTProgressDialog.dismissLoader();
                AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
                        ALTConstants.PAYMENT_INVALID_CARD_MSG, "bradarix");
            }
        } else {
            // When offline, no loader was shown, so only the message is needed.
            AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
                    ALTConstants.NETWORK_ERR_MSG, "bradarix");
        }
    }

    /**
     * Fetches an RSA key and UUID from the cipher-pay endpoint for the environment. The reply
     * arrives with isGetClientToken false and the provider set to "basecommerce", so
     * onRequestComplete passes it to responseFromBaseCommerce.
     */
    private void processGetCipherKey() {
        if (ALTNetworkUtil.isInternetPresent(mPaymentCardActivity)) {
            ALTProgressDialog.showLoader(mPaymentCardActivity);
            isGetClientToken = false;
            ALTProgressDialog.showLoader(mPaymentCardActivity);
            if (AsterRideUtils.getEnvironmentType(mPaymentCardActivity).equalsIgnoreCase("sandbox")
                    && AsterRideUtils.getEnvironmentType(mPaymentCardActivity) != null) {
                BaseCommerceUrl = "https://cipherpay.basecommercesandbox.com/pcms/?f=generateCipherPayKey";
            } else {
                BaseCommerceUrl = "https://cipherpay.basecommerce.com/pcms/?f=generateCipherPayKey";
            }
            // The endpoint URL is passed through AsterRideConstant.onServer before the request is
            // executed.
            AsterRideUtils.executeRequest(AsterRideConstant.onServer(BaseCommerceUrl), true, mPaymentCardActivity);
        } else {
            AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
                    ALTConstants.NETWORK_ERR_MSG, "bradarix");
        }
    }

    /**
     * Stores the key text and UUID, using empty strings when the fields are missing, then parses
     * the key. A parse failure leaves convertedKeyFromString null for later encryption.
     */
    private void responseFromBaseCommerce(JSONObject jsonObj) {
        PublicKey_valueFromResponse = jsonObj.optString("cipher_pay_key");
        UUID_valueFromResponse = jsonObj.optString("cipher_pay_uuid");
        convertedKeyFromString = getPublicKey(PublicKey_valueFromResponse);
    }

    /**
     * Base64-decodes the text as an X.509 SubjectPublicKeyInfo encoding and builds an RSA public
     * key from it. Any failure, whether bad Base64 or a bad key spec, is caught and returns null.
     */
    public static PublicKey getPublicKey(String responseString) {
        PublicKey key;
        try {
            byte[] byteKey = Base64.decode(responseString.getBytes(), Base64.DEFAULT);
            X509EncodedKeySpec X509publicKey = new X509EncodedKeySpec(byteKey);
            KeyFactory kf = KeyFactory.getInstance("RSA");
            key = kf.generatePublic(X509publicKey);
        } catch (Exception e) {
            e.printStackTrace();
            key = null;
        }
        return key;
    }

    /**
     * RSA with PKCS#1 v1.5 padding in a single block, so the input can be at most the key size in
     * bytes minus 11. A card number or CVV fits easily. A fresh Cipher is created on each call,
     * and the result is Base64 with line breaks.
     */
    public String encryptingValue(String value) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException,
            BadPaddingException {
        cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.PUBLIC_KEY, convertedKeyFromString);
        encryptedBytes = cipher.doFinal(value.getBytes());
        encryptedValue = Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
        return encryptedValue;
    }

    /**
     * Dispatches on the view id. The authorize button submits the card and the header back image
     * behaves like the system back key.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.payment_card_authorize_button:
            AuthorizeCardPressed();
            break;
        case R.id.payment_header_back_img:
            onBackPressed();
            break;
        default:
            break;
        }
    }

    /**
     * Navigation depends on where the form was opened from. "home" goes to the home fragment.
     * "Advance booking" first clears the stored booking, coupon, airline and fare data, then goes
     * home if getAllowedBookingMenu is 1 and to the advance booking screen otherwise. Everything
     * else goes to the payment info screen.
     */
    @Override
    public void onBackPressed() {
        if ("home".equalsIgnoreCase(fromPage)) {
            new InstaRideBookingData();
            AsterRideUtils.screenForword(mPaymentCardActivity,
                    ScreenForwordUtils.homeScreenForword(mScreenName, AsterRideConstant.FRAGMENT_MENU_HOME), 1);
        } else if ("Advance booking".equalsIgnoreCase(fromPage)) {
            AdvanceBookingData.clearData();
            CouponCodeData.clearCoupon();
            AdvanceBookingData.clearAirlineData();
            AdvanceBookingData.clearFareDeatils();
            if (AsterRideUtils.getAllowedBookingMenu(mPaymentCardActivity) == 1) {
                AsterRideUtils.screenForword(ALTCommonUtils.currentActivity,
                        ScreenForwordUtils.homeScreenForword(mScreenName, AsterRideConstant.FRAGMENT_MENU_HOME), 1);
            } else {
                AsterRideUtils.screenForword(
                        mPaymentCardActivity,
                        ScreenForwordUtils.advanceBookingScreenForword(mScreenName), 1);
            }
        } else {
            AsterRideUtils.screenForword(ALTCommonUtils.currentActivity,
                    ScreenForwordUtils.PaymentInfoScreen(mScreenName), 1);
        }
    }

    /* Month EdiText */
    private TextWatcher mExpDateTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the field rather than s, because this watcher rewrites the text itself and
            // re-enters with the new value.
            String text = expdatemonthtxt.getText().toString();
            int length = expdatemonthtxt.getText().length();
            // If the user types the slash themselves, as in "12/", the text is left alone rather
            // than getting a second slash.
            if (text.endsWith("/")) {
                return;
            }
            // For example, "123" becomes "12/3" and the cursor moves to the end. Setting the text
            // re-enters this watcher, where length 4 takes the final else branch.
            if (length == 3) {
                HandleViewsUtils.TextView_SetText(
                        expdatemonthtxt,
                        new StringBuilder(text).insert(text.length() - 1, "/").toString());
                expdatemonthtxt.setSelection(expdatemonthtxt.getText().length());
            }
            // Two characters is a month on its own. Values 1 to 12 turn the field black and cap it
            // at 5 characters for "MM/YY". The year flag is cleared because no year has been typed
            // yet.
            if (expdatemonthtxt.getText().toString().length() == 2) {
                int monthstr = Integer.valueOf(expdatemonthtxt.getText().toString()
                        .replace("/", ""));
                if (monthstr != 0 && monthstr <= 12 && monthstr != 0) {
                    expdatemonthtxt.setFilters(new InputFilter[] { new LengthFilter(5) });
                    expdatemonthtxt.setTextColor(Color.BLACK);
                    isMonthValidated = true;
                } else {
                    expdatemonthtxt.setTextColor(Color.RED);
                    isMonthValidated = false;
                }
                isYearValidated = false;
            } else if (expdatemonthtxt.getText().toString().length() == 5) {
                Date date = new Date();
                SimpleDateFormat sdfYear = new SimpleDateFormat("yy");
                SimpleDateFormat sdfMonth = new SimpleDateFormat("MM");

                String str = expdatemonthtxt.getText().toString();

                // Splitting the expiry date into month and year
                String[] strs = str.split("/");
                final String mExpirationMonth = strs[0];
                int monthstr = Integer.valueOf(mExpirationMonth);
                final String mExpirationYear = strs[1];
                String year = mExpirationYear;

                String currentMonth = sdfMonth.format(date);
                String currentYear = sdfYear.format(date);
                int yearValue = Integer.parseInt(year);
                int currentMonthValue = Integer.parseInt(currentMonth);
                int currentYearValue = Integer.parseInt(currentYear);
                // A year earlier than the current two-digit year ends in the red state with
                // isYearValidated false.
                if (year != null && !year.equals("") && yearValue < currentYearValue) {
                    if (yearValue == currentYearValue) {
                        if (monthstr >= currentMonthValue && monthstr <= 12 && monthstr > 0) {
                            isMonthValidated = true;
                            expdatemonthtxt.setTextColor(Color.BLACK);
                        } else {
                            isMonthValidated = false;
                            expdatemonthtxt.setTextColor(Color.RED);
                        }
                    } else {
                        expdatemonthtxt.setTextColor(Color.RED);
                        isYearValidated = false;
                    }
                } else if (yearValue != currentYearValue && yearValue <= currentYearValue) {
                    expdatemonthtxt.setTextColor(Color.BLACK);
                    isMonthValidated = true;
                } else if (yearValue == currentYearValue) {
                    if (!mExpirationYear.equals("")) {
                        isYearValidated = true;
                        if (Integer.parseInt(mExpirationMonth) >= currentMonthValue) {
                            isMonthValidated = true;
                            expdatemonthtxt.setTextColor(Color.BLACK);
                        } else {
                            isMonthValidated = false;
                            expdatemonthtxt.setTextColor(Color.RED);
                        }
                    } else {
                        expdatemonthtxt.setTextColor(Color.BLACK);
                        isYearValidated = true;
                    }
                } else if (monthstr != 0 && monthstr <= 12 && monthstr != 0) {
                    expdatemonthtxt.setTextColor(Color.BLACK);
                    isMonthValidated = true;
                    isYearValidated = true;
                } else {
                    expdatemonthtxt.setTextColor(Color.RED);
                    isMonthValidated = false;
                    isYearValidated = false;
                }
            } else {
                // One, three or four characters mark the month invalid without touching the year
                // flag.
                expdatemonthtxt.setTextColor(Color.RED);
                isMonthValidated = false;
            }
            // Once both flags are true, focus jumps to the CVV field.
            if (isMonthValidated && isYearValidated) {
                if (mCvvEditText != null) {
                    mCvvEditText.requestFocus();
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private TextWatcher cvvTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (mCvvEditText != null) {
                String cvvstr = mCvvEditText.getText().toString();
                if (cvvstr.equals("0000") || cvvstr.equals("000")) {
                    isCvvValidated = false;
                    mCvvEditText.setTextColor(Color.RED);
                } else if (cvvstr.length() == 3 && isAmericanCard) {
                    isCvvValidated = false;
                    mCvvEditText.setTextColor(Color.RED);
                } else if (cvvstr.length() < 3) {
                    isCvvValidated = false;
                    mCvvEditText.setTextColor(Color.RED);
                } else if (cvvstr.length() == 4 && isAmericanCard) {
                    isCvvValidated = true;
                    mCvvEditText.setTextColor(Color.BLACK);
                    if (mCardHolderName != null) {
                        // A complete CVV moves focus on to the holder name field.
                        mCardHolderName.requestFocus();
                    }
                } else if (cvvstr.length() == 3) {
                    isCvvValidated = true;
                    mCvvEditText.setTextColor(Color.BLACK);
                    if (mCardHolderName != null) {
                        mCardHolderName.requestFocus();
                    }
                } else {
                    isCvvValidated = true;
                    mCvvEditText.setTextColor(Color.BLACK);

                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /* Credit Card Formate TextWatcher */
    private TextWatcher cardNumberTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the field rather than s, because the space insertion below rewrites it and
            // re-enters this watcher.
            String text = mCardNoEditText.getText().toString();
            int textlength = mCardNoEditText.getText().length();
            // A trailing space, as after deleting back to "1234 ", returns at once, so the brand
            // and validity flags keep their earlier values.
            if (text.endsWith(" ")) {
                return;
            }
            // At 5, 10 or 15 characters a space goes in before the last character, giving groups
            // of four. For example, "12345" becomes "1234 5".
            if (textlength == 5 || textlength == 10 || textlength == 15) {
                HandleViewsUtils
                .TextView_SetText(
                        mCardNoEditText,
                        new StringBuilder(text).insert(text.length() - 1, " ")
                        .toString());
                mCardNoEditText.setSelection(mCardNoEditText.getText().length());
            }
            String mCardNumberValidate = mCardNoEditText.getText().toString();
            // Spaces appear only from the fifth character on, so once the length reaches 4 the
            // stripped text has at least four digits to parse the prefixes from.
            if (textlength >= 4) {
                if (!mCardNumberValidate.equals("")) {
                    mCardNumberValidate = mCardNumberValidate.replace(" ", "").replace("-", "");
                    String two = mCardNumberValidate.substring(0, 2);
                    twoDigit = Integer.parseInt(two);
                    String four = mCardNumberValidate.substring(0, 4);
                    fourDigit = Integer.parseInt(four);
                    String one = Character.toString(mCardNumberValidate.charAt(0));
                    oneDigit = Integer.parseInt(one);
                    String three = mCardNumberValidate.substring(0, 3);
                    threeDigit = Integer.parseInt(three);
                    // This is to detect card is AMEX start with either 34 or 37
                    // and do operation according like length , drawble image and field validations
                    if (twoDigit == 34 || twoDigit == 37) {
                        mCardNoEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.american_express_card, 0);
                        // 18 characters is 15 digits plus 3 spaces, and the CVV is capped at four
                        // digits.
                        maxCardLength = 18;
                        mCardNoEditText.setFilters(new InputFilter[] { new LengthFilter(18) });
                        mCvvEditText.setFilters(new InputFilter[] { new LengthFilter(4) });
                        isAmericanCard = true;
                        mCardType = "American Express";
                    }

                    // this condition is used check card is Master card start with 51 to 55
                    // and do operation according like length , drawble image and field validations
                    else if ((twoDigit >= 51 && twoDigit <= 55)) {
                        mCardNoEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.master_card, 0);
                        // 19 characters is 16 digits plus 3 spaces.
                        maxCardLength = 19;
                        mCardNoEditText.setFilters(new InputFilter[] { new LengthFilter(19) });
                        mCvvEditText.setFilters(new InputFilter[] { new LengthFilter(3) });
                        isAmericanCard = false;
                        mCardType = "MasterCard";
                    }

                    // this condition is used check card is Discover start with 6011 or start 65
                    // and do operation according like length , drawble image and field validations
                    else if (fourDigit == 6011 || twoDigit == 65) {
                        mCardNoEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.discover, 0);
                        maxCardLength = 19;
                        mCardNoEditText.setFilters(new InputFilter[] { new LengthFilter(19) });
                        mCvvEditText.setFilters(new InputFilter[] { new LengthFilter(3) });
                        isAmericanCard = false;
                        mCardType = "Discover";
                    }

                    // this condition is used check card is Visa start with 4 card
                    // and do operation according like length , drawble image and field validations
                    else if (oneDigit == 4) {
                        mCardNoEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.visa, 0);
                        mCardNoEditText.setFilters(new InputFilter[] { new LengthFilter(19) });
                        maxCardLength = 19;
                        mCvvEditText.setFilters(new InputFilter[] { new LengthFilter(3) });
                        isAmericanCard = false;
                        mCardType = "Visa";
                    }

                    // this condition is used check card is JCB start with 2131 or start 1800 card
                    // and do operation according like length , drawble image and field validations
                    else if (fourDigit == 2131 || fourDigit == 1800) {
                        mCardNoEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.jcb, 0);
                        // 18 characters allows 15 digits for these two prefixes.
                        maxCardLength = 18;
                        mCardNoEditText.setFilters(new InputFilter[] { new LengthFilter(18) });
                        mCvvEditText.setFilters(new InputFilter[] { new LengthFilter(3) });
                        isAmericanCard = false;
                        mCardType = "JCB";
                    } else if (twoDigit == 35) {
                        mCardNoEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.jcb, 0);
                        maxCardLength = 19;
                        mCardNoEditText.setFilters(new InputFilter[] { new LengthFilter(19) });
                        mCvvEditText.setFilters(new InputFilter[] { new LengthFilter(3) });
                        isAmericanCard = false;
                        mCardType = "JCB";
                    }

                    else if ((threeDigit >= 300 && threeDigit <= 305) || twoDigit == 36
                            || twoDigit == 38) {
                        mCardNoEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.dinner_club, 0);
                        // 17 characters is 14 digits plus 3 spaces.
                        maxCardLength = 17;
                        mCardNoEditText.setFilters(new InputFilter[] { new LengthFilter(17) });
                        mCvvEditText.setFilters(new InputFilter[] { new LengthFilter(3) });
                        isAmericanCard = false;
                        mCardType = "Dinners Club";
                    }
                }
                // Cleared on every change once four characters are present, and set again below
                // only for 14 or more digits. A prefix that matches no branch keeps the previous
                // brand's icon, caps, isAmericanCard and mCardType.
                isCardValidated = false;
            } else {
                // Below four characters only the generic card icon is restored. The brand fields
                // and flags are left as they were.
                mCardNoEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.credit_card, 0);
            }
            // Numbers shorter than 14 digits keep the false value set above. For example, 16 Visa
            // digits are checked here and pass.
            if (mCardNumberValidate.length() >= 14) {
                isCardValidated = cardValidationMethod(mCardNumberValidate);
            }
            // Focus moves to the expiry only when the formatted length matches the brand cap. For
            // example, a Visa jumps at "4111 1111 1111 1111", which is 19 characters.
            if (isCardValidated && ((mCardNoEditText.getText().length()) == maxCardLength)) {
                if (expdatemonthtxt != null) {
                    expdatemonthtxt.requestFocus();
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * On status "1", the first entry of data.cards is used. Opened from "home", "InstaRide" or
     * "Advance booking", the form moves to the ride screen with that card's type and last numbers;
     * from anywhere else it goes to the payment info screen. With no cards in the reply, nothing
     * happens.
     */
    private void cardResponse(JSONObject jsonObj) {
        // May be null when the reply has no data object. It is used only in the last branch.
        JSONObject dataObj = jsonObj.optJSONObject("data");
        if (jsonObj.optString("status").equals("1")) {
            JSONObject mCardObj;
            if (jsonObj.has("data") && jsonObj.optJSONObject("data").has("cards")) {
                mCardObj = jsonObj.optJSONObject("data").optJSONArray("cards").optJSONObject(0);
                if (mCardObj != null)
                {
                    if ("home".equalsIgnoreCase(fromPage)
                            || "InstaRide".equalsIgnoreCase(fromPage)
                            || "Advance booking"
                                    .equalsIgnoreCase(fromPage)) {
                        AsterRideUtils.screenForword(
                                mPaymentCardActivity,
                                ScreenForwordUtils
                                        .PaymentLetsRideScreen(
                                                fromPage,
                                                mCardObj.optString("cardType"),
                                                mCardObj.optString("lastNumbers")), 1);
                    } else {
                        AsterRideUtils.screenForword(ALTCommonUtils.currentActivity,
                                ScreenForwordUtils.PaymentInfoScreen(mScreenName), 1);
                    }
                }
            }
        } else if (AsterRideUtils.getCardProviderType(mPaymentCardActivity)
                .equalsIgnoreCase("basecommerce")
                && AsterRideUtils.getCardProviderType(mPaymentCardActivity) != null) {
            // For "basecommerce", closing the message reopens this form with the same page name,
            // and onCreate then fetches a fresh key.
            AsterRideUtils.showMessageIntentDialog(ALTCommonUtils.currentActivity, jsonObj
                    .optJSONObject("data").optString("message"), "bradarix",
                    ScreenForwordUtils.PaymentCardScreen(fromPage), false);
        } else {
            AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
                    dataObj.optString("message"), "bradarix");
        }
    }

    /**
     * Routing order: a reply that cannot be parsed is ignored, status "-1" forces the logout
     * dialog, status "-2" shows a message, and after that the flag and provider type choose the
     * handler. The loader is dismissed after every reply, including those from the Braintree path.
     */
    @Override
    public void onRequestComplete(String result, boolean googleRequest) {
        JSONObject jsonObj = ALTJSONParser.getJSONFromString(result);
        if (jsonObj != null) {
            if (jsonObj.optString("status").equalsIgnoreCase("-1")) {
                AsterRideUtils.showLogoutDialog(mPaymentCardActivity,
                        jsonObj.optJSONObject("data").optString("message"), false);
            } else if (jsonObj.optString("status").equalsIgnoreCase("-2")) {
                AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,
                        jsonObj.optJSONObject("data").optString("message"), "");
            } else if (isGetClientToken) {
                cardResponse(jsonObj);
            } else if (AsterRideUtils.getCardProviderType(mPaymentCardActivity)
                    .equalsIgnoreCase("basecommerce")
                    && AsterRideUtils.getCardProviderType(mPaymentCardActivity) != null) {
                responseFromBaseCommerce(jsonObj);
            } else {
                processGetClientTokenResponse(jsonObj);
            }
        }
        ALTProgressDialog.dismissLoader();
    }

    /**
     * Clears the routing flag so the next reply is treated as a key or token reply, then closes
     * the loader. No message is shown.
     */
    @Override
    public void onRequestFailure(String exception) {
        isGetClientToken = false;
        ALTProgressDialog.dismissLoader();
    }

}
