/*
 * The kinds of data flyer; TagLogger keeps one logger per kind and LoadCallback reports which
 * kind finished loading.
 */
package com.app.meta.sdk.internal.flyer.model;

public enum FlyerType {
    OFFER_WALL,
    ADVERTISER
}
