/*
 * Process-wide static holders for the organic-install flag and the install referrer string.
 */
package com.privemex.installreferer;

public class Cantants {
    public static boolean IS_ORIGIN = false;                  //是否自然量
    public static String INSTALL_REFERRER = "";               //InstallReferer获取到的数据
}
