/*
 * Reply envelope of the offer-wall request; data holds one page of the wall.
 */
package com.app.meta.sdk.internal.net.api.offerwall.wall;

import com.app.meta.sdk.api.offerwall.MetaOfferWall;
import com.app.meta.sdk.response.BaseResponse;

public class OfferWallResponse extends BaseResponse<MetaOfferWall> {

}
