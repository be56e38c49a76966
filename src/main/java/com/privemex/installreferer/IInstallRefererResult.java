/*
 * Callback pair that receives the organic flag and then the raw install referrer string.
 */
package com.privemex.installreferer;

public interface IInstallRefererResult {
    void onReceiveRefererResult(boolean isOrganic);   //是否是自然量
    void onReceiveRefererInstall(String referer);     //InstallReferer获取到的数据
}
