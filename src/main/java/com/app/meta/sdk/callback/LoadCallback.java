/*
 * Single-method callback that receives a Context and a FlyerType through onComplete.
 */
package com.app.meta.sdk.callback;

import android.content.Context;

import com.app.meta.sdk.internal.flyer.model.FlyerType;

public interface LoadCallback {

    void onComplete(Context context, FlyerType flyerType);
}
