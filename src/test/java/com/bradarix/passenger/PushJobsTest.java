/*
 * Drives push registration, push delivery and the content sync end to end under Robolectric. Each
 * test builds its own passenger and ride on the in-JVM stub server, hands the app broadcasts
 * shaped like those of Google's push service, and checks what follows: a dialog on the open
 * screen, a notification, a started activity, or a field the server records on the ride or the
 * passenger. The test messages are "~"-separated key=value parts: t picks the kind, m is the text,
 * u holds comma-separated arguments (mostly the ride's refId first), and tips lists tip choices.
 * The sync tests read and rewrite the local version row to see which parts are fetched again.
 */
package com.bradarix.passenger;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.bradarix.passenger.database.SyncData;
import com.bradarix.passenger.database.SyncDataHandler;
import com.bradarix.passenger.database.VehiclePrefContentHandler;
import com.bradarix.passenger.gcm.ALTGCMPushRegisterMessaging;
import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.ScreenForwordUtils;
import com.bradarix.stubserver.Store;
import com.draronor.altlib.ALTCommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push registration, the pushes the receiver tells apart and where each leads, and the content sync. */
public class PushJobsTest extends AppTest {

	private static final String PASSWORD = "secret123";
	/**
	 * Static because JUnit makes a new instance for each test, so only a static count goes on
	 * rising; the first test's email carries 1, the second's 2, and so on.
	 */
	private static int sPassengers;
	private String mEmail;
	private Store.Passenger mPassenger;
	/**
	 * The ride the pushes name by its refId; the app's answers land in its extra JSON
	 * (notifyStatus, driverTip, acks).
	 */
	private Store.Booking mRide;

	@Before
	public void passengerWithARide() {
		// the receiver takes broadcasts only from holders of SEND, as Google's push service is
		shadowOf(mApp).grantPermissions("com.google.android.c2dm.permission.SEND");
		// the server outlives a test: each test has its own passenger
		mEmail = "ann" + (++sPassengers) + "@push.example.com";
		mPassenger = passenger(mEmail, PASSWORD);
		mRide = Store.newBooking(mPassenger.id);
		mRide.pickupAddress = "1 Market St, San Francisco";
		mRide.dropAddress = "SFO Airport";
		// The driver's name is what the tip dialog and its confirmation show.
		mRide.driver = Store.DRIVERS[0];
	}

	/** Google's push service hands an intent to the app's registered receiver. */
	private void deliver(String action, String key, String value) {
		// setPackage keeps the broadcast to this app, and the category named after the package is
		// the one the push service's own intents carry.
		Intent intent = new Intent(action).setPackage(mApp.getPackageName()).addCategory(mApp.getPackageName());
		mApp.sendBroadcast(intent.putExtra(key, value));
		// Robolectric delivers the broadcast on the main looper; idling runs onReceive and
		// whatever it posts before the test checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void push(String message) {
		deliver("com.google.android.c2dm.intent.RECEIVE", "message", message);
	}

	private List<Notification> notifications() {
		// The shadow keeps every notification posted in this test; tests that read get(0) expect
		// exactly one.
		return shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** Taps the notice: the system starts the activity its intent names. */
	private Intent tap(Notification notification) throws Exception {
		// Robolectric records the activity start on the application's shadow rather than running
		// it, so the intent is read back and the test builds the screen itself.
		notification.contentIntent.send();
		return shadowOf(mApp).getNextStartedActivity();
	}

	/** The screen the activity asked for, once it has asked. */
	private static Intent asked(Activity from, Class<?> type) {
		Intent[] started = new Intent[1];
		// Unlike AppTest.next, the screen is not started: the caller reads the intent's extras or
		// gives the activity a lifecycle of its own.
		waitFor(type.getSimpleName(), () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(type.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	/** The screens (and rides) the activity has asked for so far. */
	private static List<String> opened(Activity from) {
		List<String> screens = new ArrayList<>();
		// getNextStartedActivity pops its queue, so each call drains only the starts made since
		// the previous call.
		for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
			screens.add(i.getComponent().getClassName() + (i.hasExtra("bookingRefId") ? " " + i.getStringExtra("bookingRefId") : ""));
		}
		return screens;
	}

	/**
	 * Takes a sign-in screen already built, for example from a tapped notice's intent, so that
	 * intent's extras reach the sign-in flow.
	 */
	private SignInActivity signInOn(SignInActivity signIn) {
		type(signIn, R.id.login_email_value, mEmail);
		type(signIn, R.id.login_password_value, PASSWORD);
		click(signIn, R.id.login_signin_button);
		return signIn;
	}

	private static void clickInDialog(int id) {
		// The latest dialog is the one the push opened.
		click(ShadowDialog.getLatestDialog().findViewById(id));
	}

	/**
	 * Index 0 is the vehicle version and index 1 the content version of the first sync row; the
	 * handler is opened and closed on each call because the tests poll this inside waitFor.
	 */
	private static String[] versions(Context context) {
		SyncDataHandler sync = new SyncDataHandler(context);
		sync.open();
		SyncData row = sync.getAllComments().get(0);
		String[] v = {row.getVehicleVersion(), row.getContentVersion()};
		sync.close();
		return v;
	}

	private static VehiclePreferenceActivity vehiclePreferenceFromSettings(HomeFragmentActivity home) {
		// Picks the settings item by position with a null view, without opening the drawer; idling
		// lets the settings list attach before it is looked up, and its row 0 opens the vehicle
		// preference.
		HomeFragmentActivity.mDrawerList.performItemClick(null, AsterRideConstant.FRAGMENT_MENU_SETTINGS, 0);
		shadowOf(Looper.getMainLooper()).idle();
		((ListView) home.findViewById(R.id.settings_menu_list_view)).performItemClick(null, 0, 0);
		return next(home, VehiclePreferenceActivity.class);
	}

	@Test
	public void registrationIdIsKeptAndReachesTheServer() {
		// the id Google gives on the sign-in screen goes with the sign-in
		SignInActivity signIn = start(SignInActivity.class, new Intent());
		// Delivered before sign-in, so the id can only reach the server with the sign-in request
		// itself.
		deliver("com.google.android.c2dm.intent.REGISTRATION", "registration_id", "gcm-reg-1");
		assertEquals("gcm-reg-1", ALTGCMPushRegisterMessaging.getRegistrationId(mApp));
		signInOn(signIn);
		// Polled because the stub server handles requests on its own threads.
		waitFor("the id on the server", () -> "gcm-reg-1".equals(mPassenger.regId));
		// a new id while signed in is sent at once
		deliver("com.google.android.c2dm.intent.REGISTRATION", "registration_id", "gcm-reg-2");
		waitFor("the new id on the server", () -> "gcm-reg-2".equals(mPassenger.regId));
	}

	@Test
	public void safetyAlertAsksAndTheAnswerReachesTheServer() {
		HomeFragmentActivity home = signIn(mEmail, PASSWORD);
		push("t=4~m=Safety alert~u=" + mRide.refId + ",InstaALERT");
		// The pickup address comes from the server's booking, so the dialog shows up only after
		// the app has fetched the ride.
		waitShown(home, "Do you want your InstaALERT contacts to follow ride " + mRide.refId + " from 1 Market St");
		clickInDialog(R.id.insta_alert_push_alert_yes);
		waitShown(home, "Your InstaALERT contacts will be told how ride " + mRide.refId + " goes.");
		assertEquals("yes", mRide.extra.optString("notifyStatus"));
	}

	@Test
	public void reachedSafelyAsksAndTheAnswerIsMailed() {
		HomeFragmentActivity home = signIn(mEmail, PASSWORD);
		push("t=6~m=Did you arrive?~u=" + mRide.refId + ",Reached safely?");
		waitShown(home, "Have you reached SFO Airport safely?");
		clickInDialog(R.id.insta_alert_push_alert_no);
		waitShown(home, "We have alerted your InstaALERT contacts");
		// The outbox holds the mail sent to each address; the no answer must have mailed the
		// passenger.
		assertTrue(Store.outbox.get(mEmail).contains("Ann may need help: ride " + mRide.refId));
	}

	@Test
	public void driverTipChosenGoesToTheRideAndBecomesTheDefault() {
		HomeFragmentActivity home = signIn(mEmail, PASSWORD);
		push("t=3~m=How was your ride with Sam?~u=" + mRide.refId + ",10%,Tip your driver~tips=10%,15%,20%");
		waitShown(home, "How was your ride with Sam?");
		Dialog dialog = ShadowDialog.getLatestDialog();
		Spinner tips = dialog.findViewById(R.id.driver_tips_spinner);
		// Index 1 of the tips list is 15%; its drop-down row is clicked as a person taps it in the
		// open list.
		click(tips.getAdapter().getDropDownView(1, null, tips).findViewById(R.id.spinner_row_text));
		dialog.findViewById(R.id.default_checkbox).performClick();
		clickInDialog(R.id.continue_booking_alert_continue);
		waitShown(home, "Thank you! A tip of 15% has been added for Sam Ortiz.");
		// Stored as "15", without the percent sign, both on the ride and as the passenger's
		// default.
		assertEquals("15", mRide.extra.optString("driverTip"));
		assertEquals("15", mPassenger.defaultTip);
	}

	@Test
	public void messageAlertOkLeadsToTheRideHistory() {
		HomeFragmentActivity home = signIn(mEmail, PASSWORD);
		push("t=1~m=Your refund of $12 is on its way.~u=Refund,true");
		waitShown(home, "Refund\nYour refund of $12 is on its way.");
		clickInDialog(R.id.message_ok);
		// OK starts the home screen again; its static selected position shows which menu page it
		// opened.
		next(home, HomeFragmentActivity.class);
		assertEquals(AsterRideConstant.FRAGMENT_MENU_BOOKING_HISTORY, HomeFragmentActivity.mSelectedMenuPosition);
	}

	@Test
	public void safetyAlertStatusOkOpensInstaAlertWithItsSyncedSlides() {
		HomeFragmentActivity home = signIn(mEmail, PASSWORD);
		// Content version 2 means the synced slides are in the local database before the alert
		// screen needs them.
		waitFor("the sync", () -> "2".equals(versions(home)[1]));
		push("t=5~m=Mia accepted your InstaALERT request.~u=InstaALERT,Contacts");
		waitShown(home, "Mia accepted your InstaALERT request.");
		clickInDialog(R.id.message_ok);
		InstaAlertActivity alert = next(home, InstaAlertActivity.class);
		waitShown(alert, "InstaALERT lets the people you trust follow your ride.");
	}

	@Test
	public void taxiBillNoticeOpensTheBillFormOnceSignedIn() throws Exception {
		HomeFragmentActivity home = signIn(mEmail, PASSWORD);
		push("t=7~m=Please add your taxi bill.~u=" + mRide.refId + ",Taxi bill");
		// Checked right after the push: this kind opens no dialog, only a notice and an
		// acknowledgement to the server.
		assertFalse(shown(home).contains("Please add your taxi bill."));
		waitFor("the acknowledgement", () -> "[\"taxiBilling\"]".equals(String.valueOf(mRide.extra.optJSONArray("acks"))));
		SignInActivity signIn = signInOn(start(SignInActivity.class, tap(notifications().get(0))));
		assertEquals(mRide.refId, asked(signIn, UpdateBillingFormActivity.class).getStringExtra("bookingRefId"));
	}

	@Test
	public void advanceBookingNoticeBringsTheRideToHome() throws Exception {
		SignInActivity first = signInOn(start(SignInActivity.class, new Intent()));
		// the passenger leaves the app: no screen of it is resumed when the push comes
		Robolectric.buildActivity(HomeFragmentActivity.class, asked(first, HomeFragmentActivity.class)).setup().pause().stop();
		push("t=8~m=Your advance booking is confirmed.~u=" + mRide.refId);
		// The app keeps the passenger's email for the accepted advance booking, which the sign-in
		// from the notice later matches.
		assertEquals(mEmail, AsterRideUtils.getLastAdvanceBookingAcceptedRidePassengerEmail(mApp));
		SignInActivity signIn = signInOn(start(SignInActivity.class, tap(notifications().get(0))));
		HomeFragmentActivity home = next(signIn, HomeFragmentActivity.class);
		// the page's notices are cleared and the menu tracks the passenger's own ride
		assertTrue(notifications().isEmpty());
		click(home, R.id.home_screen_menu_toggle_image);
		waitShown(home, "Track Driver");
	}

	@Test
	public void pushThatStartsTheAppPostsItsNoticeUnderTheAppsName() {
		signIn(mEmail, PASSWORD);
		// the app's process has ended: the push starts it with no screen open
		ALTCommonUtils.currentActivity = null;
		push("t=6~m=Did you arrive?~u=" + mRide.refId + ",Reached safely?");
		Notification notice = notifications().get(0);
		assertEquals("Did you arrive?", shadowOf(notice).getContentText());
		assertEquals("Bradarix", shadowOf(notice).getContentTitle());
		// a driver's acceptance is a notice too
		push("t=2~m=Sam is on the way.~u=" + mRide.refId + ",Ride accepted,true");
		assertTrue(notifications().stream().anyMatch(n -> "Sam is on the way.".equals(shadowOf(n).getContentText())));
	}

	@Test
	public void registrationThatFindsGoogleDownIsAskedAgain() throws Exception {
		start(SignInActivity.class, new Intent());
		// Opening the sign-in screen asks for a registration; Robolectric records the startService
		// call instead of reaching Google's service.
		Intent asked = shadowOf(mApp).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", asked.getAction());
		// Google's service is down: the alarm set for a retry asks again, under the same sender id
		deliver("com.google.android.c2dm.intent.REGISTRATION", "error", "SERVICE_NOT_AVAILABLE");
		// The alarm's PendingIntent is fired at once, as the alarm would fire it after the
		// backoff.
		shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent again = shadowOf(mApp).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", again.getAction());
		assertEquals(asked.getStringExtra("sender"), again.getStringExtra("sender"));
	}

	@Test
	public void dialogPushInTheBackgroundIsANoticeThatOpensTheDialog() throws Exception {
		signIn(mEmail, PASSWORD);
		ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo(mApp.getPackageName(), 1, null);
		// A cached importance makes the app's process count as in the background, so a dialog push
		// becomes a notice.
		app.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(app));
		push("t=4~m=Safety alert for your ride~u=" + mRide.refId + ",InstaALERT");
		assertEquals("Safety alert for your ride", shadowOf(notifications().get(0)).getContentText());
		waitFor("the acknowledgement", () -> "[\"safetyAlert\"]".equals(String.valueOf(mRide.extra.optJSONArray("acks"))));
		// The tapped notice's intent carries what the home screen needs to open the dialog itself.
		HomeFragmentActivity home = start(HomeFragmentActivity.class, tap(notifications().get(0)));
		waitShown(home, "Do you want your InstaALERT contacts to follow ride " + mRide.refId);
	}

	@Test
	public void syncedSlidesShowAfterSignIn() {
		HomeFragmentActivity home = signIn(mEmail, PASSWORD);
		waitFor("the sync", () -> "2".equals(versions(home)[1]));
		waitShown(vehiclePreferenceFromSettings(home), "Choose the vehicle you like best: Sedan, SUV or Luxury.");
	}

	@Test
	public void syncFetchesOnlyWhatIsOutOfDate() {
		HomeFragmentActivity home = signIn(mEmail, PASSWORD);
		waitFor("the first sync", () -> "2".equals(versions(home)[0]) && "2".equals(versions(home)[1]));
		// slides this version already holds, and vehicles of an older version
		VehiclePrefContentHandler slides = new VehiclePrefContentHandler(home);
		slides.open();
		slides.deleteAllAirportData();
		// Hand-written slides under the current content version: if the next sync fetched the
		// content again, this text would be replaced.
		slides.addAirport("1", "vehichle_preference", "Slides of content version 2");
		slides.close();
		SyncDataHandler sync = new SyncDataHandler(home);
		sync.open();
		// Marks the vehicle part as version 1, older than the 2 the first sync stored, so only the
		// vehicles are out of date.
		sync.updateOneColumn(1, "1", "VEHICLE_VERSION", "1");
		sync.close();
		HomeFragmentActivity again = signIn(mEmail, PASSWORD);
		waitFor("the vehicle sync", () -> "2".equals(versions(again)[0]));
		// The vehicle version is back at 2 while the hand-written slides stay, so the content was
		// not fetched again.
		waitShown(vehiclePreferenceFromSettings(again), "Slides of content version 2");
	}

	@Test
	public void pushesRouteByTheOpenScreen() {
		signIn(mEmail, PASSWORD);
		// searching for a driver: an accepted ride opens its tracking, a status is a plain message
		InstaRidePreBookingActivity searching = start(InstaRidePreBookingActivity.class,
				ScreenForwordUtils.InstaRidePrestartScreen("Home", "sedan"));
		push("t=5~m=Mia accepted your InstaALERT request.~u=InstaALERT,Contacts");
		waitShown(searching, "Mia accepted your InstaALERT request.");
		clickInDialog(R.id.message_ok);
		// On this screen OK only closes the message; on the home screen the same push leads to the
		// InstaALERT screen.
		assertFalse(opened(searching).contains(InstaAlertActivity.class.getName()));
		push("t=2~m=Sam is on the way.~u=" + mRide.refId + ",Ride accepted,true");
		assertTrue(opened(searching).contains(TrackDriverActivity.class.getName() + " " + mRide.refId));
		// the sign-in screen shows no dialog: the safety alert becomes a notice
		SignInActivity signIn = start(SignInActivity.class, new Intent());
		push("t=4~m=Safety alert for your ride~u=" + mRide.refId + ",InstaALERT");
		// No earlier push in this test posted a notice, so the one here is the safety alert.
		assertEquals(1, notifications().size());
		assertFalse(shown(signIn).contains("InstaALERT"));
	}

	@Test
	public void unknownOrIncompletePushesAreDropped() {
		HomeFragmentActivity home = signIn(mEmail, PASSWORD);
		// an unknown type, no ride, no type, no key=value, too few parts, and Google's dropped-messages note
		for (String message : new String[]{"t=99~m=What?~u=x,y", "t=4~m=No ride given", "m=No type~u=x,y", "Plain text", "t=3~m=Tip?~u=" + mRide.refId}) {
			push(message);
		}
		// Google's note that messages were dropped comes as message_type, not as a message, and
		// must not show or post anything.
		deliver("com.google.android.c2dm.intent.RECEIVE", "message_type", "deleted_messages");
		assertTrue(notifications().isEmpty());
		for (String text : new String[]{"What?", "No ride given", "No type", "Plain text", "Tip?"}) {
			assertFalse(text, shown(home).contains(text));
		}
		push("t=1~m=Still listening.~u=Hello,false");
		// A valid push after the dropped ones shows the receiver still works.
		waitShown(home, "Still listening.");
	}

	@Test
	public void serverRefusesOthersRidesAndBadTips() {
		// Prefixing the email gives a second passenger distinct from this test's, so the ride
		// belongs to someone else.
		Store.Booking others = Store.newBooking(passenger("bo" + mEmail, PASSWORD).id);
		HomeFragmentActivity home = signIn(mEmail, PASSWORD);
		push("t=4~m=Safety alert~u=" + others.refId + ",InstaALERT");
		waitShown(home, "We could not find ride " + others.refId + ".");
		clickInDialog(R.id.message_ok);
		// With only 10% and Custom Tip Amount on offer, index 1 picks the custom amount, which
		// needs a typed value.
		push("t=3~m=Any tip?~u=" + mRide.refId + ",10%,Tip your driver~tips=10%,Custom Tip Amount");
		Dialog dialog = ShadowDialog.getLatestDialog();
		Spinner tips = dialog.findViewById(R.id.driver_tips_spinner);
		click(tips.getAdapter().getDropDownView(1, null, tips).findViewById(R.id.spinner_row_text));
		clickInDialog(R.id.continue_booking_alert_continue);
		waitShown(home, "Please provide Tips.");
		type(dialog, R.id.driver_tips_alert_tips, "150");
		clickInDialog(R.id.continue_booking_alert_continue);
		waitShown(home, "Please enter a tip between 0 and 100%.");
		// optString gives "" when the key is absent, so no tip was stored after either refusal.
		assertEquals("", mRide.extra.optString("driverTip"));
	}

	/**
	 * AppTest.type takes an Activity; this one finds the field in the dialog's own views.
	 */
	private static void type(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}
}
