/*
 * Carries a service reply as an error code, message, detail and raw data string. createFrom turns
 * JSON text into an instance, and each typed response passes that instance to its own constructor,
 * which copies the fields and then parses getData for its own values. Code 10000 means success; a
 * reply that is missing or cannot be read becomes code 3003 with a fixed failure message and empty
 * data.
 */
package com.amap.api.track.k.response;

import android.text.TextUtils;

import org.json.JSONObject;

public class BaseResponse2 {
    protected int errorCode;
    protected String errorMsg;
    protected String errorDetail;
    protected String data;

    /**
     * Copies every field. With a null source, errorCode stays 0 and the strings stay null, so
     * isSuccess is false.
     */
    public BaseResponse2(BaseResponse2 baseResponse2) {
        if (null != baseResponse2) {
            this.errorCode = baseResponse2.getErrorCode();
            this.errorMsg = baseResponse2.getErrorMsg();
            this.errorDetail = baseResponse2.getErrorDetail();
            this.data = baseResponse2.getData();
        }
    }

    /**
     * Leaves out trid when it is zero or negative: sid=5, tid=7, trid=0 gives " sid=5 , tid=7",
     * while trid=9 adds " , trid=9".
     */
    protected static String formatIds(long sid, long tid, long trid) {
        if (trid <= 0) {
            return " sid=" + sid + " , tid=" + tid;
        } else {
            return " sid=" + sid + " , tid=" + tid + " , trid=" + trid;
        }
    }

    /**
     * Null or empty text and JSON that fails to parse both yield code 3003; in a parsed object
     * each missing key falls back on its own default, with data defaulting to an empty string.
     */
    public static BaseResponse2 createFrom(String json) {
        if (TextUtils.isEmpty(json)) {
            return new BaseResponse2(3003, "网络请求失败", "网络请求失败","");
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            int errorcode = jsonObject.optInt("errcode", 3003);
            String retErrorMsg = jsonObject.optString("errmsg", "网络请求失败");
            String errordetail = jsonObject.optString("errdetail", "网络请求失败");
            String data = jsonObject.optString("data", "");
            return new BaseResponse2(errorcode, retErrorMsg, errordetail, data);
        } catch (Throwable e) {
            return new BaseResponse2(3003, "网络请求失败", "网络请求失败","");
        }
    }

    public String getData() {
        return this.data;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public String getErrorDetail() {
        return this.errorDetail;
    }

    public String getErrorMsg() {
        return this.errorMsg;
    }

    /**
     * For example, message "x" with sid=5, tid=7, trid=9 gives "x sid=5 , tid=7 , trid=9."
     */
    public String getOuterErrorMsg(long sid, long tid, long trid) {
        return this.errorMsg + formatIds(sid, tid, trid) + ".";
    }

    public boolean isSuccess() {
        return 10000 == this.getErrorCode();
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorDetail(String errorDetail) {
        this.errorDetail = errorDetail;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    /**
     * Uses the message as the detail as well.
     */
    public BaseResponse2(int errorCode, String retErrorMsg, String data) {
        this.errorCode = errorCode;
        this.errorMsg = retErrorMsg;
        this.errorDetail = retErrorMsg;
        this.data = data;
    }

    public BaseResponse2(int errorCode, String retErrorMsg, String errorDetail, String data) {
        this.errorCode = errorCode;
        this.errorMsg = retErrorMsg;
        this.errorDetail = errorDetail;
        this.data = data;
    }

}
