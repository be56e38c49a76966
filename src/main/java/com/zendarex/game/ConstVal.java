/*
 * Holds two string identifiers as compile-time constants for use elsewhere.
 */
package com.zendarex.game;

public class ConstVal {
    public static final String APPMETA_ID = "YOUR_APPMETA_ID";
    public static final String APPID = "YOUR_APP_ID";
}
