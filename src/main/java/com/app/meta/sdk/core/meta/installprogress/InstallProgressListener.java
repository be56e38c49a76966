/*
 * Receives InstallChecker's reports on the install session of the app being installed.
 */
package com.app.meta.sdk.core.meta.installprogress;

public interface InstallProgressListener {

    void onFailed(int errorCode, String message);

    /**
     * @param progress percent, 0 to 100
     */
    void onProgress(int progress);

    void onComplete();
}
