package com.bradarix.passenger.placesapi;

import java.util.HashMap;
import java.util.List;

/**
 * Callback for AutoCompleteTask, called on the UI thread.
 */
public interface AutoCompleteListener {
	/**
	 * result holds one map per prediction ("description", "place_id"); response is the raw reply.
	 */
	public void onParseTaskRequestComplete(List<HashMap<String, String>> result, String response);

	/**
	 * Gets a message text rather than a response body.
	 */
	public void onParseTaskRequestFailure(String exception);
}
