/*
 * Checks the app's first screens under Robolectric. It covers the launcher opening sign-in, the
 * configured URLs pointing at the local server on port 8099, sign-in reaching home (or the
 * advance-booking page where only that is served), the validation and server messages for bad
 * input, and the session ending at the server on log-out. controls walks the view tree to print
 * the sign-in screen's visible controls.
 */
package com.bradarix.passenger;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bradarix.passenger.utils.AsterRideConstant;
import com.bradarix.stubserver.Store;
import com.draronor.altlib.ALTConstants;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

	@Test
	public void launcherShowsTheSignInScreen() {
		SignInActivity signIn = start(SignInActivity.class, new Intent(Intent.ACTION_MAIN));
		String shown = shown(signIn);
		// the README's start command prints this
		System.out.println("First screen (" + signIn.getClass().getSimpleName() + ") shows:\n" + controls(signIn.getWindow().getDecorView()));
		// The shown text is the failure message, so a failing run prints what the screen had.
		assertTrue(shown, shown.contains("Sign in") && shown.contains("Forgot password?") && shown.contains("New user? Sign up"));
	}

	@Test
	public void theSettingPointsTheAppAndGooglesApisAtThisMachine() {
		assertEquals("http://127.0.0.1:8099/asterride/signIn.do", AsterRideConstant.URL.LOGIN.getURL());
		assertTrue(ALTConstants.NEAREST_LOCATION, ALTConstants.NEAREST_LOCATION.startsWith("http://127.0.0.1:8099/maps/api/place/nearbysearch/json"));
		assertTrue(ALTConstants.GOOGLE_API_LOCATION_ZIPCODE, ALTConstants.GOOGLE_API_LOCATION_ZIPCODE.startsWith("http://127.0.0.1:8099/maps/api/geocode/json"));
	}

	@Test
	public void signInOpensHomeWithThePassengersName() {
		passenger("ann@example.com", "secret123");
		HomeFragmentActivity home = signIn("ann@example.com", "secret123");
		// a fresh install's first page has the bundled vehicles, the first one chosen
		assertEquals("Sedan", ((TextView) home.findViewById(R.id.book_ride_selected_vehicle_name)).getText().toString());
		click(home, R.id.home_screen_menu_toggle_image);
		waitShown(home, "Ann Lee");
	}

	@Test
	public void signInWhereOnlyAdvanceBookingIsServedOpensHomeOnIt() {
		passenger("ari@example.com", "secret123");
		// Los Angeles, outside the insta rides' area
		setLocation(34.0522, -118.2437);
		HomeFragmentActivity home = signIn("ari@example.com", "secret123");
		// Where insta rides are not served, the content frame holds AdvanceBookingFragment instead
		// of the normal home page.
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.home_content_frame) instanceof AdvanceBookingFragment);
	}

	@Test
	public void wrongPasswordAndEmptyFieldShowTheAppsMessage() {
		passenger("bob@example.com", "secret123");
		SignInActivity signIn = start(SignInActivity.class, new Intent());
		type(signIn, R.id.login_email_value, "bob@example.com");
		// The password field is still empty, so the app's own check answers and no request is
		// made.
		click(signIn, R.id.login_signin_button);
		waitShown(signIn, ALTConstants.LOGIN_VALIDATION_MSG);

		type(signIn, R.id.login_password_value, "wrongpass1");
		click(signIn, R.id.login_signin_button);
		// This text comes from the server, not from ALTConstants.
		waitShown(signIn, "Invalid email or password.");
	}

	@Test
	public void logOutFromTheMenuEndsTheSession() {
		Store.Passenger p = passenger("cy@example.com", "secret123");
		HomeFragmentActivity home = signIn("cy@example.com", "secret123");
		// Store.sessions maps sessions to passenger ids, so the check is on its values.
		assertTrue(Store.sessions.containsValue(p.id));
		click(home, R.id.home_screen_menu_toggle_image);
		ListView menu = HomeFragmentActivity.mDrawerList;
		// Position 9 of the drawer is the log-out entry. It asks for confirmation before ending
		// the session.
		menu.performItemClick(menu.getAdapter().getView(9, null, menu), 9, 9);
		waitShown(home, ALTConstants.LOGOUT_INFO_MESSAGE);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.logout_yes));
		next(home, SignInActivity.class);
		// Confirming removes the session at the server and returns to sign-in.
		assertFalse(Store.sessions.containsValue(p.id));
	}

	/** Each visible control with its text, one a line. */
	private static String controls(View view) {
		// A view that is not VISIBLE returns nothing and its children are not visited, so hidden
		// subtrees never print.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		String line = "";
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty field with a hint prints the hint in brackets, for example an empty email
			// box as "[hint]".
			line = "  " + view.getClass().getSimpleName() + ": " + (text.length() == 0 && text.getHint() != null ? "[" + text.getHint() + "]" : text.getText()) + "\n";
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Depth-first in child order, so the lines follow the layout's order.
				line += controls(((ViewGroup) view).getChildAt(i));
			}
		}
		return line;
	}
}
