/*
 * Callbacks through which a request reports its response or failure.
 */
package com.draronor.altlib;

public interface ALTDataRequestListener {
    public void onRequestComplete(String response, boolean isSuccess);
    public void onRequestFailure(String message);
}
