/*
 * Reads the errcode and msg every backend answer carries, so callers can check success before
 * reading a subclass's data. resolve turns any text into a response without throwing.
 */
package com.fenberen.findplace.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * The errcode and msg every backend answer carries; errcode 0 means success.
 */
public class BaseResponse {

    private int errcode;
    private String msg;

    public BaseResponse() {
    }

    /**
     * Reads errcode and msg from an answer. Never throws: text that is not an object with an
     * errcode gives errcode -1 and a "request failed" msg.
     */
    public static BaseResponse resolve(String json) {

        try {
            JsonObject object = new Gson().fromJson(json, JsonObject.class);
            // An answer without errcode, or with a null errcode, would read as errcode 0, i.e.
            // success, so it is treated as a failure instead.
            if (object != null && object.has("errcode") && !object.get("errcode").isJsonNull()) {
                // Reads from the already parsed object, so the text is parsed only once; an
                // errcode of the wrong type throws here and is caught below.
                BaseResponse response = new Gson().fromJson(object, BaseResponse.class);
                if (response != null) {
                    return response;
                }
            }
        } catch (RuntimeException e) {
            // not an answer of the backend: reported as a failed request below
        }
        BaseResponse response = new BaseResponse();
        response.setErrcode(-1);
        response.setMsg("网络请求失败");
        return response;
    }

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
