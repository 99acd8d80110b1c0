package com.bradarix.passenger;

import android.content.Intent;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

	@Test
	public void signInOpensHomeWithThePassengersName() {
		passenger("ann@example.com", "secret123");
		HomeFragmentActivity home = signIn("ann@example.com", "secret123");
		click(home, R.id.home_screen_menu_toggle_image);
		waitShown(home, "Ann");
	}
}
