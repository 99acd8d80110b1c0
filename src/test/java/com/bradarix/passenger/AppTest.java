package com.bradarix.passenger;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bradarix.passenger.gcm.ALTGCMBroadcastReceiver;
import com.bradarix.passenger.location.ALTLocationClient;
import com.bradarix.passenger.location.CurrentLocationDetails;
import com.bradarix.passenger.trackride.DriverDataRequestTask;
import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.stubserver.RideServer;
import com.bradarix.stubserver.Store;
import com.draronor.altlib.ALTCommonUtils;
import com.draronor.altlib.ALTDataRequestTask;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collection;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the stand-in server in this JVM, the device's location and permissions, and the
 * moves a user makes (type, click, wait for the server's answer, read what the screen shows).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected Application mApp;

	@Before
	public void startApp() throws Exception {
		RideServer.start(RideServer.PORT);
		// and a server that knows no one from an earlier test
		Store.passengers.clear();
		Store.sessions.clear();
		Store.outbox.clear();
		Store.bookings.clear();
		mApp = RuntimeEnvironment.getApplication();
		// each test is a fresh process: no location client bound to an earlier test's application
		ALTLocationClient.lcInstance = null;
		ALTLocationClient.mLocation = null;
		CurrentLocationDetails.setCurrentLocation(null);
		// nor the screen the push receiver picked for an earlier test's notice
		Field pushScreen = ALTGCMBroadcastReceiver.class.getDeclaredField("mPushActivity");
		pushScreen.setAccessible(true);
		pushScreen.set(null, null);
		// nor requests an earlier test left running (their answers would never come back to it), and
		// the request tasks keep this test's cookies, not those of the test that loaded them
		for (Class<?> task : new Class<?>[] {ALTDataRequestTask.class, DriverDataRequestTask.class}) {
			requests(task, "requestInProgress").clear();
			requests(task, "requestQueue").clear();
			Field cookies = task.getDeclaredField("cookieManager");
			cookies.setAccessible(true);
			cookies.set(null, CookieManager.getInstance());
		}
		// the app's URLs are fixed once from the settings file
		AsterRideConstant.readJson(mApp);
		shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_CONTACTS,
				Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		setLocation(37.7793, -122.4193);
	}

	@After
	public void stopPolling() throws Exception {
		// the test's process ends: no timer of its screens ticks on, and the requests it started
		// answer it, not the next test (a reply to a stale screen can stop the next one's polling)
		for (int i = 0; i < 2; i++) {
			cancelTimers();
			for (Class<?> task : new Class<?>[] {ALTDataRequestTask.class, DriverDataRequestTask.class}) {
				requests(task, "requestQueue").clear();
				long end = System.currentTimeMillis() + 10000;
				while (!requests(task, "requestInProgress").isEmpty() && System.currentTimeMillis() < end) {
					Thread.sleep(20);
				}
			}
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** A request task's static set of running requests or queue of waiting ones. */
	protected static Collection<?> requests(Class<?> task, String name) throws Exception {
		Field field = task.getDeclaredField(name);
		field.setAccessible(true);
		return (Collection<?>) field.get(null);
	}

	/** The stub server's endpoints by name, for a test that holds or drops a reply. */
	@SuppressWarnings("unchecked")
	protected static Map<String, RideServer.Handler> routes() throws Exception {
		Field field = RideServer.class.getDeclaredField("ROUTES");
		field.setAccessible(true);
		return (Map<String, RideServer.Handler>) field.get(null);
	}

	/** Cancels every java.util.Timer the app made (their threads are named Timer-N), as Timer.cancel does. */
	private static void cancelTimers() throws Exception {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().matches("Timer-\\d+")) {
				Field queueField = thread.getClass().getDeclaredField("queue");
				queueField.setAccessible(true);
				Object queue = queueField.get(thread);
				Field open = thread.getClass().getDeclaredField("newTasksMayBeScheduled");
				open.setAccessible(true);
				synchronized (queue) {
					open.setBoolean(thread, false);
					java.lang.reflect.Method clear = queue.getClass().getDeclaredMethod("clear");
					clear.setAccessible(true);
					clear.invoke(queue);
					queue.notify();
				}
			}
		}
	}

	@AfterClass
	public static void stopServer() {
		RideServer.stop();
	}

	/** Sets the device's location, as its GPS would. */
	protected void setLocation(double lat, double lng) {
		LocationManager lm = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).simulateLocation(location);
	}

	/** Runs the main looper until the condition holds (the server answers on other threads). */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			// the clock moves as well, so that animations and delayed posts run
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("Timed out waiting for " + what);
	}

	/** A passenger the server keeps, signed up and activated. */
	protected static Store.Passenger passenger(String email, String password) {
		Store.Passenger p = Store.newPassenger(email);
		p.firstName = "Ann";
		p.lastName = "Lee";
		p.mobile = "4155550100";
		p.password = ALTCommonUtils.getMD5String(password);
		p.active = true;
		p.tipOffered = true;
		return p;
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the activity that the given one asked for, once it has asked. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent[] started = new Intent[1];
		waitFor(type.getSimpleName(), () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertTrue("started " + started[0], type.getName().equals(started[0].getComponent().getClassName()));
		return start(type, started[0]);
	}

	/** Signs in on the launcher screen and gives the home screen it opens. */
	protected static HomeFragmentActivity signIn(String email, String password) {
		SignInActivity signIn = start(SignInActivity.class, new Intent());
		type(signIn, R.id.login_email_value, email);
		type(signIn, R.id.login_password_value, password);
		click(signIn, R.id.login_signin_button);
		return next(signIn, HomeFragmentActivity.class);
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		click(activity.findViewById(id));
	}

	protected static void click(View view) {
		assertTrue("clickable " + view, view.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts a person sees on the activity's window, its open dialog's included. */
	protected static String shown(Activity activity) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return texts(activity.getWindow().getDecorView())
				+ (dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : "");
	}

	protected static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof TextView) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				sb.append(texts(group.getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** Waits until the screen shows the text. */
	protected static void waitShown(Activity activity, String text) {
		View decor = activity.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888));
		// drawing the window runs its scrolls (a drawer sliding open)
		waitFor("\"" + text + "\" on " + activity.getClass().getSimpleName(), () -> {
			decor.draw(canvas);
			return shown(activity).contains(text);
		});
	}
}
