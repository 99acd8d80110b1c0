// Stand-in for the Facebook SDK (com.facebook.GraphResponse): a successful answer (HTTP 200) of a graph request.
package com.facebook;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class GraphResponse {
	private final HttpURLConnection mConnection;

	GraphResponse(URL url) {
		mConnection = new HttpURLConnection(url) {
			@Override
			public int getResponseCode() throws IOException {
				return HTTP_OK;
			}

			// The connection never opens, so no request leaves the device.
			@Override
			public void connect() {
			}

			@Override
			public void disconnect() {
			}

			@Override
			public boolean usingProxy() {
				return false;
			}
		};
	}

	public HttpURLConnection getConnection() {
		return mConnection;
	}

	/** The request's error; the stand-in's requests do not fail. */
	public FacebookException getError() {
		return null;
	}
}
