/*
 * Runnable executed on the pool thread. It reads isAllowed and then runs processUrl with
 * includeData true, wrapping itself in a ProcessCallback so the result can later reach its
 * context, url, listener and start time.
 */
package com.app.meta.sdk.redirect;

import android.content.Context;

import com.app.meta.sdk.api.offerwall.MetaOfferWallManager;

class StartTask implements Runnable {
    final RedirectHelper redirectHelper;
    final Context context;
    final String url;
    final MetaOfferWallManager.StartAdvertiserListener listener;
    final long startTime;

    StartTask(RedirectHelper redirectHelper, Context context, String url, MetaOfferWallManager.StartAdvertiserListener listener, long startTime) {
        this.redirectHelper = redirectHelper;
        this.context = context;
        this.url = url;
        this.listener = listener;
        this.startTime = startTime;
    }

    @Override
    public void run() {
        final boolean allowed = redirectHelper.isAllowed();
        redirectHelper.processUrl(context, true, url, new ProcessCallback(this, allowed));
    }
}
