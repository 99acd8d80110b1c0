package com.bradarix.passenger;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;


public class PromoJobsTest extends AppTest {

	/** Opens a row of the home screen's side menu, as a tap on it does. */
	private static void menu(HomeFragmentActivity home, int row) {
		click(home, R.id.home_screen_menu_toggle_image);
		HomeFragmentActivity.mDrawerList.performItemClick(null, row, row);
		waitFor("menu row " + row, () -> HomeFragmentActivity.mSelectedMenuPosition == row);
	}

	/** Taps a view of the dialog that is open. */
	private static void clickDialog(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		click(dialog.findViewById(id));
	}

	private static void applyPromo(Activity home, String code, String expected) {
		type(home, R.id.promotion_fragment_promcode_edittext, code);
		click(home, R.id.promotion_fragment_promcode_apply_button);
		waitShown(home, expected);
	}

	@Test
	public void applyTwoPromoCodesAndAWrongOne() {
		passenger("promo@example.com", "secret123");
		HomeFragmentActivity home = signIn("promo@example.com", "secret123");
		menu(home, 3);
		applyPromo(home, "welcome10", "Promo code WELCOME10 applied: 10% off your next ride.");
		clickDialog(R.id.message_ok);
		next(home, HomeFragmentActivity.class);
		// a second code: the server asks whether to keep the first, and the passenger replaces it
		applyPromo(home, "RIDE5", "Your promo code WELCOME10 is waiting for your next ride. Replace it with RIDE5?");
		clickDialog(R.id.overrideButton);
		waitShown(home, "Promo code RIDE5 applied: $5 off your next ride.");
		applyPromo(home, "NOPE42", "NOPE42 is not a valid promo code.");
	}
}
