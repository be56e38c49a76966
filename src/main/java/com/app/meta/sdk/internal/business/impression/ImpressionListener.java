/*
 * Told once when a tracked view is first seen on screen.
 */
package com.app.meta.sdk.internal.business.impression;

public interface ImpressionListener {

    void onImpression();
}
