/*
 * Callback pair for one request: the body text on success, nothing on failure.
 */
package com.dalleza.http;

public interface OnResponseListener {
    void responseSuccess(String response);

    void responseFailed();
}
