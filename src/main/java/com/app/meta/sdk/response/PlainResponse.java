/*
 * Response whose data stays a generic Object, for calls that need no typed payload.
 */
package com.app.meta.sdk.response;

@SuppressWarnings("WeakerAccess")
public class PlainResponse extends BaseResponse<Object> {

}
