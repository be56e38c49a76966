/*
 * Reply envelope of the single-advertiser request; data holds the advertiser with its offers.
 */
package com.app.meta.sdk.internal.net.api.offerwall.advertiser;

import com.app.meta.sdk.api.offerwall.MetaAdvertiser;
import com.app.meta.sdk.response.BaseResponse;

public class AdvertiserResponse extends BaseResponse<MetaAdvertiser> {

}
