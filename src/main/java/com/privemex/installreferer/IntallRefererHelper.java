/*
 * Decides once whether the app install was organic, using the Play install referrer, and keeps the
 * answer in the static fields of Cantants and in stored values under the keys is_organic and
 * install_referrer. Both methods share one flow: if is_organic is already stored, they read the
 * stored values and never contact the service. Otherwise they connect an InstallReferrerClient,
 * classify the referrer, and store the result once the referrer has been read. initInstallReferer
 * also passes the result to an IInstallRefererResult. obtainReferrer only fills storage and
 * Cantants.
 */
package com.privemex.installreferer;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

public class IntallRefererHelper {

    static String TAG = "InstallReferer";

    /**
     * 初始化InstallReferer相关数据
     * @param context：上下文
     * @param resultCallback：结果回调
     */
    public static void initInstallReferer(final Context context, final IInstallRefererResult resultCallback) {
        //判断是否有原有的设置值
        if (Utils.contains(context, "is_organic")) {
            // The stored flag is used without contacting the referrer service. On this branch the
            // two callbacks run on the caller's thread before the method returns.
            boolean isOrganic = Utils.getBoolean(context, "is_organic", false);
            String af_status = isOrganic == true ? "organic" : "non-organic";
            Log.e(TAG, "afStatus = " + af_status);
            // af_status only feeds the log; IS_ORIGIN ends up equal to isOrganic.
            Cantants.IS_ORIGIN = "organic".equals(af_status);
            Cantants.INSTALL_REFERRER = Utils.getString(context, "install_referrer", "");
            resultCallback.onReceiveRefererResult(Cantants.IS_ORIGIN);
            resultCallback.onReceiveRefererInstall(Cantants.INSTALL_REFERRER);
        } else {
            final long beginTime = System.currentTimeMillis();   //开始时间
            // A new client is built on every uncached call. On this branch the results, and the
            // callbacks, come later from the listener, after startConnection has returned.
            final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();
            referrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    long endTime = System.currentTimeMillis(); //获取结束时间
                    // These defaults are kept when the service is unsupported or unavailable,
                    // returns any other response code, or throws: non-organic with an empty
                    // referrer, which is not stored, so a later call asks again.
                    final String[] referrerUrl = {""};
                    String af_status = "non-organic";
                    boolean referrerRead = false;
                    switch (responseCode) {
                        case InstallReferrerClient.InstallReferrerResponse.OK:
                            // Connection established.
                            try {
                                ReferrerDetails response = referrerClient.getInstallReferrer();
                                referrerUrl[0] = response.getInstallReferrer();
                                Log.v(TAG, "referrer = " + referrerUrl[0]);
                                Log.e(TAG, "referrer = " + referrerUrl[0]);
                                if (referrerUrl[0] != null && referrerUrl[0].length() > 0) {
                                    // The install counts as organic if utm_medium=organic appears
                                    // anywhere, at the start too. For
                                    // "utm_source=google-play&utm_medium=organic", indexOf gives
                                    // 23, so it is organic.
                                    if (referrerUrl[0].indexOf("utm_medium=organic") >= 0) {
                                        af_status = "organic";
                                    }
                                }
                                referrerRead = true;
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                            // API not available on the current Play Store app.
                            Log.e(TAG, "API not available on the current Play Store app");
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                            // Connection couldn't be established.
                            Log.e(TAG, "Connection could not be established");
                            break;
                    }
                    // The connection is ended whatever the response code, after any details have
                    // been read.
                    referrerClient.endConnection();
                    boolean isOrganic = "organic".equals(af_status);
                    // Storing is_organic sends every later call down the cached branch, so it is
                    // stored only once the referrer has been read.
                    if (referrerRead) {
                        Utils.putBoolean(context, "is_organic", isOrganic);
                    }
                    Cantants.IS_ORIGIN = isOrganic;
                    Utils.putString(context, "install_referrer", referrerUrl[0]);
                    Cantants.INSTALL_REFERRER = referrerUrl[0];
                    // Cantants is updated before the callbacks, so a listener that reads it sees
                    // the new values.
                    resultCallback.onReceiveRefererResult(isOrganic);
                    resultCallback.onReceiveRefererInstall(referrerUrl[0]);
                    Log.e(TAG, "afStatus = " + af_status + ",isOrganic:" + isOrganic);
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {
                }
            });
        }
    }

    /**
     * 初始化InstallReferer相关数据，仅用于获取
     * @param context：上下文
     */
    public static void obtainReferrer(final Context context) {
        //判断是否有原有的设置值
        if (Utils.contains(context, "is_organic")) {
            // The cached branch fills Cantants before obtainReferrer returns. There is no
            // callback, so callers learn the result only by reading Cantants or the stored values.
            boolean isOrganic = Utils.getBoolean(context, "is_organic", false);
            String af_status = isOrganic == true ? "organic" : "non-organic";
            Log.e(TAG, "afStatus = " + af_status);
            Cantants.IS_ORIGIN = "organic".equals(af_status);
            Cantants.INSTALL_REFERRER = Utils.getString(context, "install_referrer", "");
        } else {
            final long beginTime = System.currentTimeMillis();   //开始时间
            // On the uncached path Cantants is set only when the listener fires, after this method
            // has returned, so reading it right away may still show the defaults.
            final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();
            referrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    long endTime = System.currentTimeMillis(); //获取结束时间
                    final String[] referrerUrl = {""};
                    String af_status = "non-organic";
                    boolean referrerRead = false;
                    switch (responseCode) {
                        case InstallReferrerClient.InstallReferrerResponse.OK:
                            // Connection established.
                            try {
                                ReferrerDetails response = referrerClient.getInstallReferrer();
                                referrerUrl[0] = response.getInstallReferrer();
                                Log.v(TAG, "referrer = " + referrerUrl[0]);
                                Log.e(TAG, "referrer = " + referrerUrl[0]);
                                if (referrerUrl[0] != null && referrerUrl[0].length() > 0) {
                                    // This uses the same organic rule as initInstallReferer: the
                                    // marker may appear anywhere.
                                    if (referrerUrl[0].indexOf("utm_medium=organic") >= 0) {
                                        af_status = "organic";
                                    }
                                }
                                referrerRead = true;
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                            // API not available on the current Play Store app.
                            Log.e(TAG, "API not available on the current Play Store app");
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                            // Connection couldn't be established.
                            Log.e(TAG, "Connection could not be established");
                            break;
                    }
                    referrerClient.endConnection();
                    boolean isOrganic = "organic".equals(af_status);
                    // Here the stored values are written before the Cantants fields. The values
                    // themselves match those of initInstallReferer.
                    if (referrerRead) {
                        Utils.putBoolean(context, "is_organic", isOrganic);
                    }
                    Utils.putString(context, "install_referrer", referrerUrl[0]);
                    Cantants.IS_ORIGIN = isOrganic;
                    Cantants.INSTALL_REFERRER = referrerUrl[0];
                    Log.e(TAG, "afStatus = " + af_status + ",isOrganic:" + isOrganic);
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {
                }
            });
        }
    }
}
