/*
 * Receives the outcome of processUrl: a success flag, a code (0 or -1 from local checks, or a
 * server-supplied code) and a message.
 */
package com.app.meta.sdk.redirect;

public interface RedirectCallback {
    void onResult(boolean success, int code, String message);
}
