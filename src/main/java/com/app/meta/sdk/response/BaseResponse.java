/*
 * Shared envelope that Gson fills from server JSON: code, sub_code, message (also accepted as
 * "msg") and a typed data payload. isSuccess() holds only when code is 0. Until setCode(0) is
 * called, an instance created in code reads as a failure, since it starts with code -1, an empty
 * message and null data. The setters return this so calls can be chained.
 */
package com.app.meta.sdk.response;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("WeakerAccess")
public class BaseResponse<T> {

    /**
     * Starts at -1 so that a reply without a code field, or an instance created in code, does not
     * count as success.
     */
    @SerializedName("code")
    private int code = -1;

    @SerializedName("sub_code")
    private int subCode;

    @SerializedName(value = "message", alternate = {"msg"})
    private String message = "";

    @SerializedName("data")
    private T data = null;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public int getSubCode() {
        return subCode;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    /**
     * Only the code goes back to -1; message, sub code and data keep their values.
     */
    public BaseResponse<T> reset() {
        code = -1;
        return this;
    }

    @Override
    public String toString() {
        return "Response{" +
                "mCode=" + code +
                ", mSubCode=" + subCode +
                ", mMessage='" + message + '\'' +
                ", mData=" + data +
                '}';
    }

    public BaseResponse<T> setCode(int newCode) {
        this.code = newCode;
        return this;
    }

    public BaseResponse<T> setMessage(String newMessage) {
        this.message = newMessage;
        return this;
    }

    /**
     * Joins with ", ", so "timeout" plus "retry" gives "timeout, retry"; a null argument changes
     * nothing and a null current message is simply replaced.
     */
    public BaseResponse<T> appendMessage(String newMessage) {
        if (newMessage != null) {
            this.message = this.message != null ? this.message.concat(", ").concat(newMessage) : newMessage;
        }
        return this;
    }
}
