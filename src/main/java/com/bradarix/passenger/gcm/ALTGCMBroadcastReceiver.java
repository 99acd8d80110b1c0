/*
 * Receives push-service broadcasts and routes them by their action. Registration results update
 * the stored registration state and report the id to the backend. Retry alarms re-run registration
 * or unregistration. Received messages are parsed from a "key=value~key=value" payload into a map
 * and dispatched on its numeric "t" entry. For each message type, the receiver either shows a
 * dialog on the foreground screen held in ALTCommonUtils.currentActivity or posts a system
 * notification whose tap intent opens the screen class chosen by getInstance. Several types also
 * acknowledge the push with a background UpdateServer POST. Static fields (wake lock, retry token,
 * chosen push screen) and the instance fields pushMessage and notStartWithT carry state between
 * these steps.
 */
package com.bradarix.passenger.gcm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.SearchView;

import com.draronor.altlib.ALTCommonUtils;
import com.draronor.altlib.ALTConstants;
import com.draronor.altlib.ALTDeviceUtils;
import com.draronor.altlib.ALTLog;
import com.draronor.altlib.ALTNetworkUtil;
import com.bradarix.passenger.DriverTipsAlertDialog;
import com.bradarix.passenger.HomeFragmentActivity;
import com.bradarix.passenger.InstaAlertActivity;
import com.bradarix.passenger.InstaAlertPushAlertDialog;
import com.bradarix.passenger.InstaRidePreBookingActivity;
import com.bradarix.passenger.ReachedSafelyPushAlertDialog;
import com.bradarix.passenger.SignInActivity;
import com.bradarix.passenger.TrackDriverActivity;
import com.bradarix.passenger.UpdateBillingFormActivity;
import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.ScreenForwordUtils;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class ALTGCMBroadcastReceiver extends BroadcastReceiver
{
  private static final String EXTRA_TOKEN = "token";
  private static final String TAG = "C2DMBroadcastReceiver";
  /**
   * Secure generator shared by the retry-delay jitter in handleRegistration and by the one-time
   * TOKEN below.
   */
  private static final Random sRandom = new SecureRandom();
  /**
   * Upper bound for backoff doubling: 3600 seconds is 3,600,000 ms. Doubling stops once the stored
   * backoff reaches it, but one doubling from below can overshoot, e.g. 2,400,000 becomes
   * 4,800,000.
   */
  private static final int MAX_BACKOFF_MS = (int)TimeUnit.SECONDS.toMillis(3600L);
  /**
   * Created once per class load. Retry alarms carry it and only a matching token is acted on, so
   * an alarm scheduled before the process restarted carries an older value and is logged as
   * invalid.
   */
  private static final String TOKEN = Long.toBinaryString(sRandom.nextLong());
  /**
   * Released at the end of every handled intent when non-null, under the LOCK monitor.
   */
  private static PowerManager.WakeLock sWakeLock = null;
  /**
   * Reassigned on each intent to the Class object of the configured push screen and used only as
   * the monitor guarding the wake-lock release.
   */
  private static Object LOCK = null;
  /**
   * Set to the receiving instance on every onReceive call.
   */
  public ALTGCMBroadcastReceiver mALTGCMBroadcastReceiver = null;
  /**
   * Screen last chosen by getInstance; callers use only its class, as the target of notification
   * tap intents.
   */
  private static Activity mPushActivity = null;
  /**
   * Screens that must not receive notification taps: when the current screen's class is exactly
   * one of these, getInstance targets SignInActivity instead.
   */
  private static Class<?>[] unSupportedPushActivity = { InstaAlertActivity.class, UpdateBillingFormActivity.class, SearchView.class, HomeFragmentActivity.class, TrackDriverActivity.class };
  /**
   * Raw "message" extra of the push being handled, kept so getNotificationWithAlertMessage can
   * fall back to the whole payload.
   */
  private String pushMessage;
  /**
   * Set by onReceiveMessage just before getMessageParams is called for a payload not starting with
   * "t"; getMessageParams reads it and clears it.
   */
  private boolean notStartWithT;
 
  /**
   * Entry point called by the system for every matching broadcast. Records this instance and
   * delegates; an InstantiationException from the handler is logged so it never reaches the
   * system.
   */
  public final void onReceive(Context paramContext, Intent paramIntent) {
	final Context context = paramContext;
	final Intent intent = paramIntent;
	mALTGCMBroadcastReceiver = this;
	try {
		// All routing, parsing and wake-lock release happen inside onHandleIntent.
		onHandleIntent(context, intent);
	} catch (InstantiationException e) {
		ALTLog.d("onReceive",Log.getStackTraceString(e));
	}
  }
  
  /**
   * Routes on the intent action: registration results, received messages and retry alarms; any
   * other action is ignored. Whatever happens, the finally block runs and releases the wake lock
   * if one is held.
   */
  private final void onHandleIntent(Context context, Intent paramIntent) throws InstantiationException
  {
	try {
	      // Passed on as paramActivity. The message handlers read ALTCommonUtils.currentActivity
	      // themselves rather than this value.
	      Activity currentActivity = null;
	      // A null action makes the equals calls below throw; the outer catch logs it and the
	      // finally block still runs.
	      String action = paramIntent.getAction();

	      // Result of a register or unregister request carrying registration_id, error or
	      // unregistered extras.
	      if (action.equals("com.google.android.c2dm.intent.REGISTRATION")) {
	        handleRegistration(context, paramIntent);
	      }
	      else if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {
	        // A message_type extra marks a service-generated special message; ordinary data pushes
	        // have none and go to onReceiveMessage.
	        String message = paramIntent.getStringExtra("message_type");
	        if (message != null) {
	          if (message.equals("deleted_messages")) {
	            // The count arrives as a string; a missing value is silently skipped and a
	            // non-numeric one is logged.
	            String sTotal = paramIntent.getStringExtra("total_deleted");
	            if (sTotal != null)
	              try {
	                int total = Integer.parseInt(sTotal);
	                ALTLog.v("C2DMBroadcastReceiver", "Received deleted messages notification: " + total);

	                // Hook for subclasses; it does nothing in this class.
	                onDeletedMessages(context, total);
	              } catch (NumberFormatException e) {
	                ALTLog.e("C2DMBroadcastReceiver", "GCM returned invalid number of deleted messages: " + sTotal);
	              }
	          }
	          else
	          {
	            // Special message types other than deleted_messages are logged and dropped.
	            ALTLog.e("C2DMBroadcastReceiver", "Received unknown special message: " + message);
	          }

	        }
	        else
	          onReceiveMessage(context, currentActivity, paramIntent);
	      }
	      else if (action.equals("com.google.android.gcm.intent.RETRY")) {
	        // The retry alarm scheduled in handleRegistration puts TOKEN under this key.
	        String token = paramIntent.getStringExtra("token");
	        if (TOKEN.equals(token)) {
	          // A retry repeats whichever operation matches the current state: unregister if
	          // already registered, otherwise register again with the configured sender id.
	          if (ALTGCMPushRegisterMessaging.isRegistered(context)) {
	            ALTGCMPushRegisterMessaging.internalUnregister(context);
	          } else {
	            ALTGCMPushRegisterMessaging.internalRegister(context, ALTGCMUtils.getSenderID(context));
	          }
	        }
	        else
	          ALTLog.e("C2DMBroadcastReceiver", "Received invalid token: " + token);
	      }
	    } catch (Exception e) {
	    	// Every failure in routing or handling, including runtime errors from the message
	    	// handlers, ends here and is only logged.
	    	ALTLog.d("onReceive",Log.getStackTraceString(e));
	    }
    finally {
      try {
		// The class is looked up fresh on every call; if the lookup fails, LOCK keeps the value
		// from an earlier call.
		LOCK = Class.forName(ALTGCMConstants.pushActivityClass);
	} catch (ClassNotFoundException e) {
		e.printStackTrace();
	}
      synchronized (LOCK) {
        // The release only happens when a lock has been stored; otherwise the missing reference is
        // logged.
        if (sWakeLock != null) {
          ALTLog.v("C2DMBroadcastReceiver", "Releasing wakelock");
          sWakeLock.release();
        } else {
          ALTLog.e("C2DMBroadcastReceiver", "Wakelock reference is null");
        }
      }
    }
  }

  /**
   * Handles a registration result. A new id is stored and reported to the backend. An unregistered
   * callback clears the stored state, but only if the device is marked registered on the server.
   * Otherwise the error branch retries SERVICE_NOT_AVAILABLE with jittered exponential backoff
   * through an alarm broadcast.
   */
  private void handleRegistration(Context paramContext, Intent paramIntent)
  {
    Context context = paramContext;
    Intent intent = paramIntent;

    String registrationId = intent.getStringExtra("registration_id");

    String error = intent.getStringExtra("error");
    String unregistered = intent.getStringExtra("unregistered");
    ALTLog.d("C2DMBroadcastReceiver", "handleRegistration: registrationId = " + registrationId + ", error = " + error + ", unregistered = " + unregistered);

    if(context != null){
       // Stores the push screen class first, so later message handling can restore it from
       // preferences.
       ALTGCMPushRegisterMessaging.setPushClass(context);
    }
    if(registrationId != null){
      // Must run before the server call: sendPassengerRegIDToServer reads back the registration id
      // that this call stores.
      registerForNotifications(context,registrationId);
      sendPassengerRegIDToServer();
    }
    if(unregistered != null){
    	// A completed unregistration restarts the retry delay from its base value.
    	ALTGCMPushRegisterMessaging.resetBackoff(context);
      if (ALTGCMPushRegisterMessaging.isRegisteredOnServer(context)) {
    	  // When no URL prefix is stored yet, a default uidType parameter without a trailing
    	  // ampersand is stored; registerForNotifications stores the same text with one.
    	  if (ALTGCMPushRegisterMessaging.getURL_PREFIX(context) == null ||"".equalsIgnoreCase(ALTGCMPushRegisterMessaging.getURL_PREFIX(context))){
    	  		String URL_SUFFIX = "&uidType=deviceHash";
    	  		ALTGCMPushRegisterMessaging.storeURL_PREFIX(context, URL_SUFFIX);
    	  }
        ALTGCMPushRegisterMessaging.clearRegistrationId(context);
        ALTGCMPushRegisterMessaging.setRegisteredOnServer(context, false);
      } else {
        ALTLog.i("C2DMBroadcastReceiver", "Ignoring unregister callback");
      }
      
    }else {
      // This else belongs to the unregistered check, so it also runs after a successful
      // registration; error is then normally null, and only the log line has any effect.
      ALTLog.d("C2DMBroadcastReceiver", "Registration error: " + error);
      // Only SERVICE_NOT_AVAILABLE is retried; every other error code is just logged.
      if ((error != null) && ("SERVICE_NOT_AVAILABLE".equals(error))) {
        // In this class onRecoverableError always returns true, so every SERVICE_NOT_AVAILABLE
        // schedules a retry.
        boolean retry = onRecoverableError(context, error); 
        if (retry) {
          int backoffTimeMs = ALTGCMPushRegisterMessaging.getBackoff(context);
          // Delay is half the backoff plus a random amount below the full backoff. Example:
          // backoff 3000 ms gives 1500 + [0, 3000), so 1500 to 4499 ms. nextInt requires a
          // positive backoff.
          int nextAttempt = backoffTimeMs / 2 + sRandom.nextInt(backoffTimeMs);
          ALTLog.d("C2DMBroadcastReceiver", "Scheduling registration retry, backoff = " + nextAttempt + " (" + backoffTimeMs + ")");
          
          // schedule a retry broadcast after the backoff delay
          Intent retryIntent = new Intent("com.google.android.gcm.intent.RETRY");
          // The retry handler accepts the alarm only if this token matches the current process's
          // TOKEN.
          retryIntent.putExtra("token", TOKEN);
          // Request code and extras are the same every time, so each retry reuses one
          // PendingIntent, and setting the alarm again replaces any pending retry instead of
          // stacking them.
          PendingIntent retryPendingIntent = PendingIntent.getBroadcast(context, 0, retryIntent, 0);
          AlarmManager am = (AlarmManager)context.getSystemService("alarm");
          // The trigger time is based on elapsedRealtime, so changes to the wall clock do not move
          // the retry.
          am.set(3, SystemClock.elapsedRealtime() + nextAttempt, retryPendingIntent);
          // Doubling the stored backoff makes each later retry wait longer: 3000, 6000, 12000 ms
          // and so on, until the cap.
          if (backoffTimeMs < MAX_BACKOFF_MS)
            ALTGCMPushRegisterMessaging.setBackoff(context, backoffTimeMs * 2);
        }
        else {
          ALTLog.d("C2DMBroadcastReceiver", "Not retrying failed operation");
        }
      }
    }
  }

  /**
   * Records a successful registration locally. The backoff is reset, the token is stored and the
   * device is marked registered on the server, all before the id is actually posted. A blank token
   * changes nothing.
   */
  protected static void registerForNotifications(Context context,String deviceToken) {
    if (deviceToken.trim().length() == 0)
      return;
      ALTGCMPushRegisterMessaging.resetBackoff(context);
      ALTGCMPushRegisterMessaging.setRegistrationId(context, deviceToken);
      ALTGCMPushRegisterMessaging.setRegisteredOnServer(context, true);
      
      // Stores the default uidType parameter, this time with a trailing ampersand, only when no
      // prefix exists yet.
      if (ALTGCMPushRegisterMessaging.getURL_PREFIX(context) == null ||"".equalsIgnoreCase(ALTGCMPushRegisterMessaging.getURL_PREFIX(context))){
	  		String URL_SUFFIX = "&uidType=deviceHash&";
	  		ALTGCMPushRegisterMessaging.storeURL_PREFIX(context, URL_SUFFIX);
	  }
  }
  
  /**
   * Posts the stored registration id together with the passenger id, API version and app version.
   * It uses the current foreground screen as its Context, and is skipped when there is no
   * passenger id or no internet connection. Any failure is logged rather than thrown.
   */
  public static void sendPassengerRegIDToServer(){
	  try {
		    // Resets the push backoff before reporting, so a fresh report starts from the base
		    // delay.
		    ALTGCMUtils.resetPushBackoff(ALTCommonUtils.currentActivity);
		    String regId = ALTGCMPushRegisterMessaging.getRegistrationId(ALTCommonUtils.currentActivity);
		    String passengerId = AsterRideUtils.getPassengerId(ALTCommonUtils.currentActivity);
		    if ((passengerId != null) && (ALTNetworkUtil.isInternetPresent(ALTCommonUtils.currentActivity))){
		      // GCM - regID post to server
	    	  Map<String, String> postParams = new HashMap<String, String>();
	    	  // Null and empty ids are both sent as an empty string, so the regId key is always
	    	  // present in the request.
	    	  if(regId != null && !"".equalsIgnoreCase(regId)){
	    		  postParams.put("regId",regId);
			  }else{
				  postParams.put("regId","");
			  }
	    	  postParams.put("passengerId",passengerId);
	    	  postParams.put("apiVersion",AsterRideConstant.API_VERSION);
	    	  postParams.put("appVersion",AsterRideConstant.APP_VERSION);
	    	  AsterRideUtils.executeRequest(AsterRideConstant.URL.UPDATE_REGID.getURL(),postParams,null);
	      }
	  }catch (Exception e){
		  ALTLog.e(TAG, "Exception happened send regID-- " +Log.getStackTraceString(e));
	  }
  }
  
  
  /**
   * Called with the number of messages the service dropped; this class takes no action.
   */
  protected void onDeletedMessages(Context paramContext, int paramInt)
  {
  }

  /**
   * Handles a normal data push. It restores the push screen class name if it was lost, then reads
   * the "message" extra. Empty payloads are ignored. Payloads starting with "t" carry a type and
   * go to processPushMessage; any other payload takes the plain alert path.
   */
  protected void onReceiveMessage(Context context,Activity paramActivity, Intent paramIntent)
  {
	if(ALTGCMConstants.pushActivityClass == null){
		// Static configuration can be cleared when the process restarts; the stored value from
		// handleRegistration refills it.
		ALTGCMConstants.pushActivityClass = ALTGCMPushRegisterMessaging.getPushClass(context);
	}
	  
	// A missing extras bundle throws here, and the exception is logged by onHandleIntent's catch.
	pushMessage = (String) paramIntent.getExtras().get("message");
	
	if(pushMessage != null){
	  	  if("".equals(pushMessage)){
	  		 
	  	  }else if(!pushMessage.startsWith("t")){
	  		// Must be set before getMessageParams runs, which relies on it to leave the payload
	  		// unprefixed.
	  		notStartWithT = true;
	  		getNotificationWithAlertMessage(context,paramActivity,paramIntent,getMessageParams(pushMessage));
	  	  }else{
	  		// Example: "t=2~m=Hi~u=R1,Title,true" becomes the map {t=2, m=Hi, u=R1,Title,true}.
	  		HashMap<String, String> messageTypeValueMap = getMessageParams(pushMessage);
	  		processPushMessage(context,paramActivity,messageTypeValueMap, paramIntent);
	  	  }
		}
  }
  
  // Splits a "key=value~key=value" push payload into a map
  private HashMap<String, String> getMessageParams(String pushmessage){
	  
	  // Typed payloads get "message=" prepended, and the replaceAll below removes every "message="
	  // occurrence again, including any inside values. Untyped payloads skip the prefix, and the
	  // flag is cleared here so the next call starts fresh.
	  if(notStartWithT){
		  notStartWithT = false;
	  }else{
		  pushmessage = "message=" +pushmessage;
	  }
	  
	  String[] attributes = null;
	  HashMap<String, String> messageTypeValueMap = new HashMap<String, String>();
	  try{
	  	// The pattern contains no regex metacharacters, so replaceAll behaves as a plain text
	  	// removal before the payload is split on "~".
	  	attributes = pushmessage.replaceAll("message=","").split("~");
	  	for(String aString : attributes){
				// Splitting on the first "=" only keeps values that themselves contain "=". A
				// segment with no "=" throws on index 1; the catch then returns only the pairs
				// parsed so far. A repeated key keeps its last value.
				String[] attributeValues = aString.split("=",2);
				messageTypeValueMap.put(attributeValues[0], attributeValues[1]);
			}}catch (Exception e) {
				e.printStackTrace();
			}
	  return messageTypeValueMap;
  }
  
  
  private void getNotificationWithAlertMessage(Context context,Activity paramActivity,Intent paramIntent,HashMap<String, String> messageTypeValueMap){
	  String valueMessage = messageTypeValueMap.get("m");
	  // valueMessage becomes the raw payload unless the "m" entry is exactly the empty string.
	  if(valueMessage == null  || !"".equalsIgnoreCase(valueMessage) || valueMessage.equals("null")){
		 valueMessage = pushMessage; 
	  }
  }
  
  /**
   * Chooses the screen that notification taps should open. An instance is created only so callers
   * can take its class. SignInActivity is used when no screen is current or when the current
   * screen's class is exactly one listed in unSupportedPushActivity; otherwise the current screen
   * is used. Because the comparison is on exact class, subclasses of listed screens are not
   * matched.
   */
  public Activity getInstance(){
	  boolean isUnsupportedClass = false;
	 if(ALTCommonUtils.currentActivity != null){
		 for(int i = 0 ; i <unSupportedPushActivity.length  ;i++){
			 if(ALTCommonUtils.currentActivity.getClass() == unSupportedPushActivity[i]){
				 try {
					// If reflection fails here the loop goes on, and with no match the current
					// screen is used.
					mPushActivity = (Activity) SignInActivity.class.newInstance();
					isUnsupportedClass = true;
					break;
				} catch (Exception e) {
					e.printStackTrace();
				}
			 }
		 }
		 if(!isUnsupportedClass){
			 mPushActivity = ALTCommonUtils.currentActivity;
		 }
	 }else {
		 try {
			// If creation fails, mPushActivity keeps whatever an earlier call stored.
			mPushActivity = (Activity) SignInActivity.class.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	return mPushActivity;
  }
  
  /**
   * Dispatches a typed push on its "t" value, 1 to 8; any other number is ignored. A missing or
   * non-numeric "t" throws NumberFormatException, which is caught here. The "u" entry is a
   * comma-separated list whose positions differ by type. Missing parts or a missing "u" throw
   * runtime exceptions that reach onHandleIntent's catch.
   */
  private void processPushMessage(Context context,Activity paramActivity,HashMap<String, String> messageTypeValueMap, Intent paramIntent){
	  
	 String valueStr = messageTypeValueMap.get("t");
	 int value;
	 try {
		 value = Integer.parseInt(valueStr);
		 switch (value) {
	     
		 /*Showing Message Alert*/
		case 1:
			// Message alert: "u" holds a dialog target and a flag, in that order.
			String messageValue  = messageTypeValueMap.get("m");
			String urlValue  = messageTypeValueMap.get("u");
			String[] urlValue1 = urlValue.split(",");
			// Boolean.valueOf yields true only for "true", ignoring case; any other text, such as
			// "yes", gives false. The split must produce at least two parts, or this index throws.
			Boolean isIntentDialog = Boolean.valueOf(urlValue1[1]);
			// With a screen showing, the alert appears as a dialog and no notification is posted.
			if (ALTCommonUtils.currentActivity != null) {
				AsterRideUtils.showMessageIntentDialog(
						ALTCommonUtils.currentActivity, messageValue,
						urlValue1[0],ScreenForwordUtils
								.homeScreenForword("push",
										AsterRideConstant.FRAGMENT_MENU_BOOKING_HISTORY), Boolean.valueOf(false),isIntentDialog);
			} else {
				NotificationManager driverNotificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// A missing, empty or literal "null" message posts nothing.
				if (messageValue != null
						&& !"".equalsIgnoreCase(messageValue)
						&& !"null".equals(messageValue)) {
					NotificationCompat.Builder driverNotificationBuilder = new NotificationCompat.Builder(
							context);
					// The icon id is loaded on first use. Both branches then build the same
					// notification.
					if (ALTCommonUtils.getImageId("icon_bradarix") == null) {
						ALTCommonUtils.loadImageResources(context
								.getPackageName());
						driverNotificationBuilder
								.setSmallIcon(
										ALTCommonUtils.getImageId(
												"icon_bradarix")
												.intValue())
								.setContentTitle(
										ALTCommonUtils.getApplicationName(context))
								.setContentText(messageValue)
								.setWhen(System.currentTimeMillis());
					} else {
						driverNotificationBuilder
								.setSmallIcon(
										ALTCommonUtils.getImageId(
												"icon_bradarix")
												.intValue())
								.setContentTitle(
										ALTCommonUtils.getApplicationName(context))
								.setContentText(messageValue)
								.setWhen(System.currentTimeMillis());
					}
					driverNotificationBuilder.setAutoCancel(true);
					// The sound is a resource URI built from the package name and a fixed resource
					// id.
					driverNotificationBuilder.setSound(Uri.parse("android.resource://"
							+ context.getPackageName() + "/2131558400"));
					// getInstance decides which screen the notification opens, and may swap in
					// SignInActivity.
					Class<?> intentClass = getInstance().getClass();
					Intent invoiceDriverTrackingIntent = new Intent(
							context, intentClass);
					// Only pushes with a usable "u" value add the page name and title extras;
					// otherwise the tapped screen receives only the message.
					if (urlValue != null
							&& !"".equalsIgnoreCase(urlValue)
							&& !"null".equals(urlValue)) {
						invoiceDriverTrackingIntent.putExtra(
								AsterRideConstant.pageName,
								"messageAlert");
						invoiceDriverTrackingIntent.putExtra(
								"message", messageValue);
						invoiceDriverTrackingIntent.putExtra("title",
								urlValue);
					}
					// The current time, truncated to int, serves as both the notification id and
					// the PendingIntent request code. Pushes arriving in different milliseconds
					// therefore get separate notifications, and none overwrites another's extras.
					int notify_id = (int) System.currentTimeMillis();
					// Required because the activity is launched from a notification rather than
					// from an existing activity task.
					invoiceDriverTrackingIntent
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					invoiceDriverTrackingIntent.putExtra("message",
							messageValue);
					PendingIntent pIntent = PendingIntent
							.getActivity(context, notify_id,
									invoiceDriverTrackingIntent, 0);
					driverNotificationBuilder.setContentIntent(pIntent);
					driverNotificationManager.notify(
							notify_id,
							driverNotificationBuilder.build());
				}
			}
			break;

			/* Show Driver tracking Message */
		case 2:
			// Driver tracking: "u" holds the ride id, a dialog target and a route-match flag;
			// reading index 2 requires all three parts.
			messageValue = messageTypeValueMap.get("m");
			urlValue = messageTypeValueMap.get("u");
			String[] url = urlValue.split(",");
			Boolean isRouteMatch = false;
			if(url.length>0){
				isRouteMatch = Boolean.valueOf(url[2]);
			}
			if(url != null && url.length > 0){
				// The ride id and the passenger's email are saved whatever screen is showing.
				AsterRideUtils.saveLastAcceptedRideId(context, url[0]);
				AsterRideUtils.saveLastAcceptedRidePassengerEmail(context, AsterRideUtils.getEmail(context));
			}
			if (ALTCommonUtils.currentActivity != null
					&& ALTCommonUtils.currentActivity.getClass() == InstaRidePreBookingActivity.class && (url != null && url.length > 0)) {
				// On the pre-booking screen, its timers are stopped before forwarding to the
				// tracking screen with request code 7, so they do not keep running behind it.
				InstaRidePreBookingActivity.stopTimers();
				AsterRideUtils.screenForword(ALTCommonUtils.currentActivity,
						ScreenForwordUtils.TrackDriver(
								"push",url[0],null),
						7);
			} else if (ALTCommonUtils.currentActivity == null) {
				// With no screen open, the message is posted as a notice, as a message alert's is
				// (t=1), with this push's dialog target and flag.
				messageTypeValueMap.put("t", "1");
				// Example: u "R42,Track,true" becomes "Track,true", the target-and-flag shape that
				// case 1 expects.
				messageTypeValueMap.put("u", url[1] + "," + url[2]);
				// Because currentActivity is still null, case 1 takes its notification path.
				processPushMessage(context, paramActivity, messageTypeValueMap, paramIntent);
			} else {
				AsterRideUtils
						.showMessageIntentDialog(
								ALTCommonUtils.currentActivity,
								messageValue,
								url[1],
								ScreenForwordUtils.homeScreenForword("push",AsterRideConstant.FRAGMENT_MENU_BOOKING_HISTORY),
								Boolean.valueOf(false), isRouteMatch);
			}
			break;

			/* Showing Driver Tips */
		case 3:
			
			// Driver tips: "u" holds a booking reference, tips and a title; a separate "tips"
			// entry, when present, replaces the tips part.
			messageValue = messageTypeValueMap.get("m");
			urlValue = messageTypeValueMap.get("u");
			String tipsValue = null;
			if(messageTypeValueMap.containsKey("tips")){
			tipsValue = messageTypeValueMap.get("tips");
			}
			String[] driverTipsUrlValue = urlValue.split(",");
			
			// In the foreground a non-cancelable tips dialog is shown. Reading index 2 requires
			// three parts in "u", and tipsArray stays null without a "tips" entry.
			if(AsterRideUtils.isAppOnForeground(ALTCommonUtils.currentActivity,AsterRideConstant.PACKAGE_NAME))
			{
				String tipsArray[] = null;
				if(tipsValue != null){
					tipsArray = tipsValue.split(",");
				}
				DriverTipsAlertDialog mTipsDriver = new DriverTipsAlertDialog(ALTCommonUtils.currentActivity,driverTipsUrlValue[0],tipsArray,messageValue,driverTipsUrlValue[2]);
		  		mTipsDriver.setCancelable(false);
		  		mTipsDriver.show();
	  		}
			else
			{
				NotificationManager driverTipsNotificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				if (messageValue != null
						&& !"".equalsIgnoreCase(messageValue)
						&& !"null".equalsIgnoreCase(messageValue)) {
					NotificationCompat.Builder driverTipsNotificationBuilder = new NotificationCompat.Builder(
							context);
					if (ALTCommonUtils.getImageId("icon_bradarix") == null) {
						ALTCommonUtils.loadImageResources(context
								.getPackageName());
						driverTipsNotificationBuilder
								.setSmallIcon(
										ALTCommonUtils.getImageId(
												"icon_bradarix")
												.intValue())
								.setContentTitle(
										ALTCommonUtils.getApplicationName(context))
								.setContentText(messageValue)
								.setWhen(System.currentTimeMillis());
					} else {
						driverTipsNotificationBuilder
								.setSmallIcon(
										ALTCommonUtils.getImageId(
												"icon_bradarix")
												.intValue())
								.setContentTitle(
										ALTCommonUtils.getApplicationName(context))
								.setContentText(messageValue)
								.setWhen(System.currentTimeMillis());
					}
					driverTipsNotificationBuilder.setAutoCancel(true);
					driverTipsNotificationBuilder.setSound(Uri.parse("android.resource://"
							+ context.getPackageName() + "/2131558400"));
					Class<?> intentClass = getInstance().getClass();
					if (driverTipsUrlValue != null && driverTipsUrlValue.length > 0) {
						// The "updateTip" acknowledgment is sent only when a notification is
						// actually posted, meaning the app is in the background and the message is
						// non-empty.
						progressNotifyPushToServer(context,
								driverTipsUrlValue[0],  "updateTip");
					}
					Intent invoiceDriverTrackingIntent = new Intent(
							context, intentClass);
					if (urlValue != null
							&& !"".equalsIgnoreCase(urlValue)
							&& !"null".equalsIgnoreCase(urlValue)) {
						invoiceDriverTrackingIntent.putExtra(
								AsterRideConstant.pageName,
								"driverTips");
						invoiceDriverTrackingIntent.putExtra(
								"bookingRefId", driverTipsUrlValue[0]);
						// The separate "tips" entry takes precedence over the second part of "u".
						if (tipsValue != null) {
							invoiceDriverTrackingIntent.putExtra(
									"driverTips", tipsValue);
						} else {
							invoiceDriverTrackingIntent.putExtra(
									"driverTips", driverTipsUrlValue[1]);
						}
						invoiceDriverTrackingIntent.putExtra("title",
								driverTipsUrlValue[2]);
						invoiceDriverTrackingIntent.putExtra(
								"message", messageValue);
					}
					int notify_id = (int) System.currentTimeMillis();
					invoiceDriverTrackingIntent
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					invoiceDriverTrackingIntent.putExtra("message",
							messageValue);
					PendingIntent pIntent = PendingIntent
							.getActivity(context, notify_id,
									invoiceDriverTrackingIntent, 0);
					driverTipsNotificationBuilder
							.setContentIntent(pIntent);
					driverTipsNotificationManager.notify(
							notify_id,
							driverTipsNotificationBuilder.build());
				}
			}
			break;

			/* Showing Safety Alert Message */
		case 4:
			// Safety alert: "u" holds a booking reference and a title; either may be absent, and
			// both default to "".
			messageValue = messageTypeValueMap.get("m");
			urlValue = messageTypeValueMap.get("u");
			String[] urlValueArray = urlValue.split(",");
			
			String mBookingRefId = "";
			String title = "";

			if (urlValueArray.length > 0) {
				mBookingRefId = urlValueArray[0];
			}
			if (urlValueArray.length > 1) {
				title = urlValueArray[1];
			}
			// The dialog is skipped on the sign-in screen, so a push arriving there falls through
			// to a notification instead.
			if(AsterRideUtils.isAppOnForeground(ALTCommonUtils.currentActivity,AsterRideConstant.PACKAGE_NAME) && ALTCommonUtils.currentActivity.getClass() != SignInActivity.class)
			{
				InstaAlertPushAlertDialog mInstaAlertPush = new InstaAlertPushAlertDialog(ALTCommonUtils.currentActivity,title,mBookingRefId);
		  		mInstaAlertPush.setCancelable(false);
		  		mInstaAlertPush.show();
	  		}
			else
			{
				
				NotificationManager mAlertPushNotification = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				if (messageValue != null
						&& !"".equalsIgnoreCase(messageValue)
						&& !"null".equals(messageValue)) {
					NotificationCompat.Builder driverReachedSafetyNotificationBuilder = new NotificationCompat.Builder(
							context);
					if (ALTCommonUtils.getImageId("icon_bradarix") == null) {
						ALTCommonUtils.loadImageResources(context
								.getPackageName());
						driverReachedSafetyNotificationBuilder
								.setSmallIcon(
										ALTCommonUtils.getImageId(
												"icon_bradarix")
												.intValue())
								.setContentTitle(
										ALTCommonUtils.getApplicationName(context))
								.setContentText(messageValue)
								.setWhen(System.currentTimeMillis());
					} else {
						driverReachedSafetyNotificationBuilder
								.setSmallIcon(
										ALTCommonUtils.getImageId(
												"icon_bradarix")
												.intValue())
								.setContentTitle(
										ALTCommonUtils.getApplicationName(context))
								.setContentText(messageValue)
								.setWhen(System.currentTimeMillis());
					}
					driverReachedSafetyNotificationBuilder.setAutoCancel(true);
					driverReachedSafetyNotificationBuilder.setSound(Uri.parse("android.resource://"
							+ context.getPackageName() + "/2131558400"));
					Class<?> intentClass = getInstance().getClass();
					// "safetyAlert" is acknowledged only on the notification path.
					progressNotifyPushToServer(context, mBookingRefId,  "safetyAlert");
					Intent invoiceDriverTrackingIntent = new Intent(
							context, intentClass);
					if (urlValue != null
							&& !"".equalsIgnoreCase(urlValue)
							&& !"null".equals(urlValue)) {
						invoiceDriverTrackingIntent.putExtra(
								AsterRideConstant.pageName,
								"safetyAlert");
						invoiceDriverTrackingIntent.putExtra(
								"bookingRefId", mBookingRefId);
						invoiceDriverTrackingIntent.putExtra("title",
								title);
					}
					int notify_id = (int) System.currentTimeMillis();
					invoiceDriverTrackingIntent
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					invoiceDriverTrackingIntent.putExtra("message",
							messageValue);
					PendingIntent pIntent = PendingIntent
							.getActivity(context, notify_id,
									invoiceDriverTrackingIntent, 0);
					driverReachedSafetyNotificationBuilder
							.setContentIntent(pIntent);
					mAlertPushNotification.notify(
							notify_id,
							driverReachedSafetyNotificationBuilder
									.build());
				}
			}
			break;

			/* Displaying Safety alert status messages */
		case 5:
			// Safety alert status: "u" holds a status message and a title, both defaulting to "".
			messageValue = messageTypeValueMap.get("m");
			urlValue = messageTypeValueMap.get("u");
			String[] statusArray = urlValue.split(",");
			String mMessage = "";
			String alertTitle = "";
			if (statusArray.length > 0) {
				mMessage = statusArray[0];
			}
			if (statusArray.length > 1) {
				alertTitle = statusArray[1];
			}
			// Three outcomes: any foreground screen other than pre-booking and sign-in gets a
			// dialog that leads to the alert screen; the pre-booking screen gets a plain message
			// dialog; everything else gets a notification.
			if(AsterRideUtils.isAppOnForeground(ALTCommonUtils.currentActivity,AsterRideConstant.PACKAGE_NAME) && ALTCommonUtils.currentActivity.getClass() != InstaRidePreBookingActivity.class && ALTCommonUtils.currentActivity.getClass() != SignInActivity.class)
			{
	 		AsterRideUtils.showMessageIntentDialog(ALTCommonUtils.currentActivity,messageValue,mMessage,ScreenForwordUtils.InstaAlertScreen("safetyAlertStatus"));
			}
			else if(AsterRideUtils.isAppOnForeground(ALTCommonUtils.currentActivity,AsterRideConstant.PACKAGE_NAME)&&ALTCommonUtils.currentActivity.getClass()==InstaRidePreBookingActivity.class && ALTCommonUtils.currentActivity.getClass() != SignInActivity.class)
			{
		AsterRideUtils.showMessageDialog(ALTCommonUtils.currentActivity,messageValue,mMessage);
			}else {
				
				NotificationManager mAlertSafetyPushNotification = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				if (messageValue != null
						&& !"".equalsIgnoreCase(messageValue)
						&& !"null".equals(messageValue)) {
					NotificationCompat.Builder driverReachedSafetyAlertNotificationBuilder = new NotificationCompat.Builder(
							context);
					if (ALTCommonUtils.getImageId("icon_bradarix") == null) {
						ALTCommonUtils.loadImageResources(context
								.getPackageName());
						driverReachedSafetyAlertNotificationBuilder
								.setSmallIcon(
										ALTCommonUtils.getImageId(
												"icon_bradarix")
												.intValue())
								.setContentTitle(
										ALTCommonUtils.getApplicationName(context))
								.setContentText(messageValue)
								.setWhen(System.currentTimeMillis());
					} else {
						driverReachedSafetyAlertNotificationBuilder
								.setSmallIcon(
										ALTCommonUtils.getImageId(
												"icon_bradarix")
												.intValue())
								.setContentTitle(
										ALTCommonUtils.getApplicationName(context))
								.setContentText(messageValue)
								.setWhen(System.currentTimeMillis());
					}
					driverReachedSafetyAlertNotificationBuilder.setAutoCancel(true);
					driverReachedSafetyAlertNotificationBuilder.setSound(Uri.parse("android.resource://"
							+ context.getPackageName() + "/2131558400"));
					Class<?> intentClass = getInstance().getClass();
					Intent invoiceDriverTrackingIntent = new Intent(
							context, intentClass);
					if (urlValue != null
							&& !"".equalsIgnoreCase(urlValue)
							&& !"null".equals(urlValue)) {
						invoiceDriverTrackingIntent.putExtra(
								AsterRideConstant.pageName,
								"safetyAlertStatus");
						// The later "message" extra with messageValue replaces this value, so the
						// tap intent ends up carrying the push text.
						invoiceDriverTrackingIntent.putExtra(
								"message", mMessage);
						invoiceDriverTrackingIntent.putExtra("title",
								alertTitle);
					}
					int notify_id = (int) System.currentTimeMillis();
					invoiceDriverTrackingIntent
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					invoiceDriverTrackingIntent.putExtra("message",
							messageValue);
					PendingIntent pIntent = PendingIntent
							.getActivity(context, notify_id,
									invoiceDriverTrackingIntent, 0);
					driverReachedSafetyAlertNotificationBuilder
							.setContentIntent(pIntent);
					mAlertSafetyPushNotification.notify(
							notify_id,
							driverReachedSafetyAlertNotificationBuilder
									.build());
				}
			}

			break;
       /* Showing Reached Safely alert to passenger  */
		case 6:
			// Reached safely: "u" holds a booking reference and a title, both defaulting to "".
			messageValue = messageTypeValueMap.get("m");
			urlValue = messageTypeValueMap.get("u");
			String[] reachedSafelyArray = urlValue.split(",");
			
			String mReachedSafelyBookingRefId = "";
			String mReachedSafelytitle = "";

			if (reachedSafelyArray.length > 0) {
				mReachedSafelyBookingRefId = reachedSafelyArray[0];
			}
			if (reachedSafelyArray.length > 1) {
				mReachedSafelytitle = reachedSafelyArray[1];
			}
			if(AsterRideUtils.isAppOnForeground(ALTCommonUtils.currentActivity,AsterRideConstant.PACKAGE_NAME) && ALTCommonUtils.currentActivity.getClass() != SignInActivity.class)
			{
				ReachedSafelyPushAlertDialog mReachedSafelyAlert = new ReachedSafelyPushAlertDialog(ALTCommonUtils.currentActivity,mReachedSafelytitle,mReachedSafelyBookingRefId);
				mReachedSafelyAlert.setCancelable(false);
				mReachedSafelyAlert.show();
	  		}
			else
			{
				NotificationManager mReachedSafelyPushNotification = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				if (messageValue != null
						&& !"".equalsIgnoreCase(messageValue)
						&& !"null".equals(messageValue)) {
					NotificationCompat.Builder driverReachedSafelyNotificationBuilder = new NotificationCompat.Builder(
							context);
					if (ALTCommonUtils.getImageId("icon_bradarix") == null) {
						ALTCommonUtils.loadImageResources(context
								.getPackageName());
						driverReachedSafelyNotificationBuilder
								.setSmallIcon(
										ALTCommonUtils.getImageId(
												"icon_bradarix")
												.intValue())
								.setContentTitle(
										ALTCommonUtils.getApplicationName(context))
								.setContentText(messageValue)
								.setWhen(System.currentTimeMillis());
					} else {
						driverReachedSafelyNotificationBuilder
								.setSmallIcon(
										ALTCommonUtils.getImageId(
												"icon_bradarix")
												.intValue())
								.setContentTitle(
										ALTCommonUtils.getApplicationName(context))
								.setContentText(messageValue)
								.setWhen(System.currentTimeMillis());
					}
					driverReachedSafelyNotificationBuilder.setAutoCancel(true);
					driverReachedSafelyNotificationBuilder.setSound(Uri.parse("android.resource://"
							+ context.getPackageName() + "/2131558400"));
					Class<?> intentClass = getInstance().getClass();
					// "reachedSafely" is acknowledged only on the notification path.
					progressNotifyPushToServer(context, mReachedSafelyBookingRefId,  "reachedSafely");
					Intent reachedSafelyIntent = new Intent(
							context, intentClass);
					if (urlValue != null
							&& !"".equalsIgnoreCase(urlValue)
							&& !"null".equals(urlValue)) {
						reachedSafelyIntent.putExtra(
								AsterRideConstant.pageName,
								"reachedSafetyAlert");
						reachedSafelyIntent.putExtra(
								"bookingRefId", mReachedSafelyBookingRefId);
						reachedSafelyIntent.putExtra("title",
								mReachedSafelytitle);
					}
					int notify_id = (int) System.currentTimeMillis();
					reachedSafelyIntent
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					reachedSafelyIntent.putExtra("message",
							messageValue);
					PendingIntent pIntent = PendingIntent
							.getActivity(context, notify_id,
									reachedSafelyIntent, 0);
					driverReachedSafelyNotificationBuilder
							.setContentIntent(pIntent);
					mReachedSafelyPushNotification.notify(
							notify_id,
							driverReachedSafelyNotificationBuilder
									.build());
				}
			}
			break;
			
    /* Showing TaxiBilling Status message */
          case 7 :
        	// Taxi billing status is always posted as a notification, even when a screen is in the
        	// foreground, and acknowledged as "taxiBilling".
        	messageValue = messageTypeValueMap.get("m");
			urlValue = messageTypeValueMap.get("u");
			String[] taxibillingPush = urlValue.split(",");
			String mTaxiBillingBookingRefId="";
			String mTaxiBillingtitle="";
			if(taxibillingPush.length>0){
				mTaxiBillingBookingRefId = taxibillingPush[0];
			}
			if(taxibillingPush.length>1){
				mTaxiBillingtitle = taxibillingPush[1];
			}
        	
        	 NotificationManager mTaxiBillingPushNotification = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				if (messageValue != null
						&& !"".equalsIgnoreCase(messageValue)
						&& !"null".equals(messageValue)) {
					NotificationCompat.Builder driverTaxibillingNotificationBuilder = new NotificationCompat.Builder(
							context);
					if (ALTCommonUtils.getImageId("icon_bradarix") == null) {
						ALTCommonUtils.loadImageResources(context
								.getPackageName());
						driverTaxibillingNotificationBuilder
								.setSmallIcon(
										ALTCommonUtils.getImageId(
												"icon_bradarix")
												.intValue())
								.setContentTitle(
										ALTCommonUtils.getApplicationName(context))
								.setContentText(messageValue)
								.setWhen(System.currentTimeMillis());
					} else {
						driverTaxibillingNotificationBuilder
								.setSmallIcon(
										ALTCommonUtils.getImageId(
												"icon_bradarix")
												.intValue())
								.setContentTitle(
										ALTCommonUtils.getApplicationName(context))
								.setContentText(messageValue)
								.setWhen(System.currentTimeMillis());
					}
					driverTaxibillingNotificationBuilder.setAutoCancel(true);
					driverTaxibillingNotificationBuilder.setSound(Uri.parse("android.resource://"
							+ context.getPackageName() + "/2131558400"));
					Class<?> intentClass = getInstance().getClass();
					progressNotifyPushToServer(context, mTaxiBillingBookingRefId,  "taxiBilling");
					Intent taxibillingIntent = new Intent(
							context, intentClass);
					if (urlValue != null
							&& !"".equalsIgnoreCase(urlValue)
							&& !"null".equals(urlValue)) {
						taxibillingIntent.putExtra(
								AsterRideConstant.pageName,
								"taxiBillingAlert");
						taxibillingIntent.putExtra(
								"bookingRefId", mTaxiBillingBookingRefId);
						taxibillingIntent.putExtra("title",
								mTaxiBillingtitle);
					}
					int notify_id = (int) System.currentTimeMillis();
					taxibillingIntent
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					taxibillingIntent.putExtra("message",
							messageValue);
					PendingIntent pIntent = PendingIntent
							.getActivity(context, notify_id,
									taxibillingIntent, 0);
					driverTaxibillingNotificationBuilder
							.setContentIntent(pIntent);
					mTaxiBillingPushNotification.notify(
							notify_id,
							driverTaxibillingNotificationBuilder
									.build());
				}
        	break;        	
        	/**Showing advance booking alert to passenger**/
         case 8 :
        	// Advance booking: the first part of "u" is saved as the accepted booking before the
        	// notification is built. This type sends no acknowledgment.
        	messageValue = messageTypeValueMap.get("m");
			urlValue = messageTypeValueMap.get("u");
			String[] messageurl = urlValue.split(",");
			if(messageurl != null && messageurl.length > 0){
				
				AsterRideUtils.saveLastAdvanceBookingAcceptedRideId(context, messageurl[0]);
				AsterRideUtils.saveLastAdvanceBookingAcceptedRidePassengerEmail(context, AsterRideUtils.getEmail(context));
		  }
				NotificationManager mPayloadbookingPush = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				if (messageValue != null
						&& !"".equalsIgnoreCase(messageValue)
						&& !"null".equalsIgnoreCase(messageValue)) {
					NotificationCompat.Builder PayloadBookingPushNotification = new NotificationCompat.Builder(
							context);
					if (ALTCommonUtils.getImageId("icon_bradarix") == null) {
						ALTCommonUtils.loadImageResources(context
								.getPackageName());
						PayloadBookingPushNotification
								.setSmallIcon(
										ALTCommonUtils.getImageId(
												"icon_bradarix")
												.intValue())
								.setContentTitle(
										ALTCommonUtils.getApplicationName(context))
								.setContentText(messageValue)
								.setWhen(System.currentTimeMillis());
					} else {
						PayloadBookingPushNotification
								.setSmallIcon(
										ALTCommonUtils.getImageId(
												"icon_bradarix")
												.intValue())
								.setContentTitle(
										ALTCommonUtils.getApplicationName(context))
								.setContentText(messageValue)
								.setWhen(System.currentTimeMillis());
					}
					PayloadBookingPushNotification.setAutoCancel(true);
					PayloadBookingPushNotification.setSound(Uri.parse("android.resource://"
							+ context.getPackageName() + "/2131558400"));
					// This page name tells the opened screen to handle an advance-booking tap.
					String pageName = "AdvanceBooking";
					Class<?> intentClass = getInstance().getClass();
					Intent payloadBookingIntent = new Intent(
							context, intentClass);
					if (urlValue != null
							&& !"".equalsIgnoreCase(urlValue)
							&& !"null".equals(urlValue)) {
						payloadBookingIntent.putExtra(
								AsterRideConstant.pageName,
								pageName);
						payloadBookingIntent.putExtra(
								"bookingRefId", messageurl[0]);
						payloadBookingIntent.putExtra(
								"message", messageValue);
					}
					int notify_id = (int) System.currentTimeMillis();
					payloadBookingIntent
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					payloadBookingIntent.putExtra("message",
							messageValue);
					PendingIntent pIntent = PendingIntent
							.getActivity(context, notify_id,
									payloadBookingIntent, 0);
					PayloadBookingPushNotification
							.setContentIntent(pIntent);
					mPayloadbookingPush.notify(
							notify_id,
							PayloadBookingPushNotification
									.build());
			}
         break;
		default:
			break;
		}

	} catch (NumberFormatException e) {
		e.printStackTrace();
	}
  }
  
  
  /**
   * Decides whether a SERVICE_NOT_AVAILABLE registration error is retried; this class always
   * allows it.
   */
  protected boolean onRecoverableError(Context paramContext, String paramString)
  {
    return true;
  }
  
  /**
   * Sends a push acknowledgment with booking reference, passenger id and push type. The passenger
   * id stays "" when there is no context or the lookup fails, and with no context nothing is sent.
   * Each call starts a new UpdateServer task.
   */
  public void progressNotifyPushToServer(Context context, String bookingRefId, String pushType){
		String  passengerId = "";
					if(context != null){
						try {
							passengerId = AsterRideUtils.getPassengerId(context);
						} catch (Exception e) {
							ALTLog.d("driverUtils",Log.getStackTraceString(e));
						}
					}
				Map<String, String> postParamMap = new HashMap<String, String>();
				postParamMap.put("bookingRefId", bookingRefId);
				postParamMap.put("passengerId", passengerId);
				postParamMap.put("pushType", pushType);
				if(context != null){
				new UpdateServer(postParamMap,context).execute();
	  		}
		}
  
  /**
   * Background task that posts a form-encoded acknowledgment, adding device details, and logs the
   * response code. Nothing is returned to the caller or retried.
   */
  private static class UpdateServer extends AsyncTask<Void, Void, Void>
  {
		/**
		 * Static, so all UpdateServer instances share it: each construction replaces the map, and
		 * a task reads whichever map was stored most recently when its background work starts.
		 */
		private static Map<String,String> postParamMap;
		/**
		 * Both timeouts are 50,000 ms, that is 50 seconds, applied separately to connecting and to
		 * reading.
		 */
		private static int CONNECTION_TIMEOUT = 50000;
		private static int SOCKET_TIMEOUT = 50000;
		/**
		 * Used both for the body writer and for URL-encoding values, so the two encodings agree.
		 */
		private static String charset = "UTF-8"; 
		/**
		 * Fallback endpoint, used when the configured URL is null or empty.
		 */
		private final String FINAL_URL = "https://api.ride-service.example/service/passengerAcknowledgePush.do";
		private String URL_2;
		private Context mContext = null;
		
		private UpdateServer(Map<String,String> postParam, Context context) {
			postParamMap = postParam;
			mContext = context;
			// The configuration is read first so that the URL lookup on the next line finds it.
			AsterRideConstant.readJson(context);
			URL_2 = AsterRideConstant.URL.PUSH_NOTIFICATION_ACT.getURL();
		}

		/**
		 * Builds "k1=v1&k2=v2" from the values. Values are URL-encoded and keys are not; a null
		 * value becomes the text "null". Order follows the ContentValues iteration. Example:
		 * passengerId "P 1" gives "passengerId=P+1".
		 */
		private String getQuery( ContentValues params) throws UnsupportedEncodingException
		{
		    StringBuilder result = new StringBuilder();
		    boolean first = true;

		    for (Map.Entry<String, Object> entry : params.valueSet())
		    {
		    	// The first-entry flag keeps the body from starting with "&".
		    	if (first)
		            first = false;
		        else
		            result.append("&");
		    	
		        result.append(entry.getKey());
		        result.append("=");
		        result.append(URLEncoder.encode(String.valueOf(entry.getValue()), charset));
		    }

		    return result.toString();
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			String url= URL_2;
			if (url == null || "".equals(url))
				url = FINAL_URL;
			HttpURLConnection conn = null;
			try 
			{
				conn = (HttpURLConnection) new URL(url).openConnection();
				// POST with output enabled, so the form fields travel in the request body rather
				// than the URL.
				conn.setRequestMethod("POST");
				conn.setConnectTimeout(CONNECTION_TIMEOUT);
				conn.setReadTimeout(SOCKET_TIMEOUT);
				conn.setDoOutput(true);
				conn.setDoInput(true);
				ContentValues mParams = new ContentValues();
				// The shared map is copied first; the device fields added below replace any keys
				// of the same name.
				if (!postParamMap.isEmpty())
				{
				  for(String key : postParamMap.keySet())
				  {
					  mParams.put(key,postParamMap.get(key));
				  }
				}
				
				String deviceVersion =Build.VERSION.RELEASE;
				String deviceModel = ALTCommonUtils.getDeviceName();
				mParams.put("deviceVersion", deviceVersion);
				mParams.put("deviceModel", deviceModel);
				mParams.put("platform", ALTConstants.APP_PLATFORM);
				
				if (mContext != null){
					// The device token comes from ALTDeviceUtils.getmd5HashUUID and is added only
					// when a context was given.
					String deviceToken = ALTDeviceUtils.getmd5HashUUID(mContext);
					mParams.put("deviceToken",deviceToken);
				}
				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, charset));
				writer.write(getQuery(mParams));
				writer.flush();
				// The writer and stream are closed before getResponseCode, which completes the
				// request and waits for the reply.
				writer.close();
				os.close();
				int code = conn.getResponseCode();
				ALTLog.d("PushResponseCode",""+code);
				// A non-200 status is only logged; the acknowledgment is not sent again.
				if (code != 200)
				{
				    ALTLog.i("Got response code as ",String.valueOf(code));
				}
			}
			catch(Exception ex)
			{
				// Network and encoding failures are logged at verbose level and dropped.
				ALTLog.v("Exception getPostMethod",Log.getStackTraceString(ex));
			}
			finally
			{
				// The connection is released whether or not the request succeeded.
				if (conn != null)
		            conn.disconnect();
			}
			return null;
		}
	}

}
