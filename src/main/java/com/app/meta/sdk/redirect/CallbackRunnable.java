/*
 * Runs on the main thread to finish one startAdvertiser call. It always dismisses the waiting
 * dialog first, then reports success or failure to the listener, and finally logs the time elapsed
 * since startTime.
 */
package com.app.meta.sdk.redirect;

import com.app.meta.sdk.R;
import com.app.meta.sdk.internal.util.AppLogger;
import com.app.meta.sdk.core.util.ToastUtils;
import com.app.meta.sdk.api.offerwall.MetaOfferWallManager;

class CallbackRunnable implements Runnable {
    final ProcessCallback processCallback;
    final boolean success;
    final String message;
    final int code;

    CallbackRunnable(ProcessCallback processCallback, boolean success, String message, int code) {
        this.processCallback = processCallback;
        this.success = success;
        this.message = message;
        this.code = code;
    }

    @Override
    public void run() {
        processCallback.startTask.redirectHelper.dismissWaitingDialog();
        if (success) {
            AppLogger.debug("RedirectHelper", "processUrl success: " + message);
            MetaOfferWallManager.StartAdvertiserListener startAdvertiserListener = processCallback.startTask.listener;
            if (startAdvertiserListener != null) {
                startAdvertiserListener.onSuccess();
            }
        } else {
            AppLogger.info("RedirectHelper", "processUrl fail, code: " + code + ", message: " + message);
            // Codes of 0 or less come from local checks, and with allowed set they reopen the
            // original URL in the browser. Example: a null connection (code -1) opens the browser,
            // while a server code of 2 shows the failure toast. In both cases onFail is still
            // called afterwards.
            if (processCallback.allowed && code <= 0) {
                GooglePlayUtils.openBrowserByUrl(processCallback.startTask.context, processCallback.startTask.url);
            } else {
                ToastUtils.show(processCallback.startTask.context, R.string.meta_sdk_task_redirect_failed);
            }

            MetaOfferWallManager.StartAdvertiserListener startAdvertiserListener = processCallback.startTask.listener;
            if (startAdvertiserListener != null) {
                startAdvertiserListener.onFail(code, message);
            }
        }
        AppLogger.debug("RedirectHelper", "duration: " + (System.currentTimeMillis() - processCallback.startTask.startTime));
    }
}
