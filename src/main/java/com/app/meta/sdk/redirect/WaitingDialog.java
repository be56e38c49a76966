/*
 * A full-width progress dialog that cannot be cancelled and shows one line of tip text. show and
 * the final dismissal act only when the owning context is a live Activity. dismiss keeps the
 * dialog on screen for at least one second after it was shown by posting a delayed dismissal to
 * the main looper. The message may be set before or after onCreate, because it is cached in a
 * field and applied once the tip view exists.
 */
package com.app.meta.sdk.redirect;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.app.meta.sdk.R;
import com.app.meta.sdk.internal.util.AppLogger;

public class WaitingDialog extends Dialog{
    private TextView tipView;

    private String message;
    private Context context;
    /**
     * Wall-clock time of the last successful show. It stays 0 if show was skipped, so dismiss then
     * sees a large interval and closes at once.
     */
    private long showTime;

    public WaitingDialog(Context cxt) {
        super(cxt);
        this.context = cxt;
    }

    @Override
    public void dismiss() {
        long interval = System.currentTimeMillis() - showTime;
        AppLogger.debug("ProgressDialog", "show interval: " + interval);
        // Example: shown at t=10000 and dismissed at t=10300 gives an interval of 300, so
        // dismissNow runs 700 ms later; with an interval of 1500 it runs immediately.
        long minDismissDelay = 1000;
        if (interval < minDismissDelay)  {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissNow();
                }
            }, minDismissDelay - interval);
        } else {
            dismissNow();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Window window = getWindow();
            // Removing the decor padding and window background, together with MATCH_PARENT width,
            // lets the layout draw its own full-width panel.
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setBackgroundDrawable(null);
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(attrs);

            setContentView(R.layout.meta_sdk_dialog_progress);
            // With both flags off, neither back presses nor outside taps close the dialog; only
            // dismiss does.
            setCanceledOnTouchOutside(false);
            setCancelable(false);
            tipView = findViewById(R.id.textView_tip);
            tipView.setText(message);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Showing a dialog for a finishing or destroyed activity would throw, so show does
            // nothing and showTime is left unchanged. The same happens for any context that is not
            // an Activity.
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                super.show();
                showTime = System.currentTimeMillis();
            }
        }
    }

    public WaitingDialog setMessage(int resId) {
        try {
            message = getContext().getString(resId);
            // tipView is null until onCreate runs, and onCreate applies the cached message then.
            if (tipView != null) {
                tipView.setText(message);
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * The activity is checked again because the delayed post may run after the activity has begun
     * finishing.
     */
    private void dismissNow() {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                super.dismiss();
            }
        }

    }


}
