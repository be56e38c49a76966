/*
 * Watches a view group before each draw and calls its listener once, the first time the group is
 * laid out, shown and has part of itself visible on screen.
 */
package com.app.meta.sdk.internal.business.impression;

import android.graphics.Rect;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class ImpressionTracker {

    public void track(final ViewGroup viewGroup, final ImpressionListener listener) {
        viewGroup.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (viewGroup.isLaidOut() && viewGroup.isShown() && viewGroup.getGlobalVisibleRect(new Rect())) {
                    viewGroup.getViewTreeObserver().removeOnPreDrawListener(this);
                    listener.onImpression();
                }
                return true;
            }
        });
    }
}
