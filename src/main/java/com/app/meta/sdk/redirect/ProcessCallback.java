/*
 * Moves a processUrl result from the worker thread to the main thread by posting a
 * CallbackRunnable on the helper's mainHandler, keeping the allowed flag read at task start.
 */
package com.app.meta.sdk.redirect;

class ProcessCallback implements RedirectCallback {
    final StartTask startTask;
    final boolean allowed;

    ProcessCallback(StartTask startTask, boolean allowed) {
        this.startTask = startTask;
        this.allowed = allowed;
    }

    @Override
    public void onResult(boolean success, int code, String message) {
        startTask.redirectHelper.mainHandler.post(new CallbackRunnable(this, success, message, code));
    }
}
