/*
 * Static helpers for session, signing and reply handling, all reaching the system through
 * App.getmContext(), so App.onCreate must have run first. Session state is three preference keys:
 * login means a non-empty user id, and logout blanks the keys then broadcasts an exit action.
 * Requests are signed by getSign over a sorted map of the posted fields, and httpRequest screens
 * replies by errcode.
 */
package com.fenberen.findplace.app;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.selvivik.media.HashUtils;
import com.selvivik.media.PrefsUtils;
import com.selvivik.media.ToastUtils;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.fenberen.findplace.model.BaseResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class AppHelper {

    public static final String APPID = "YOUR_APP_ID";
    public static final String APPKEY = "YOUR_APP_KEY";

    public static void sendBroadcast(String action) {

        App.getmContext().sendBroadcast(new Intent(action));
    }

    public static void copyClipboard(String data) {

        ClipboardManager clipboardManager = (ClipboardManager) App.getmContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setPrimaryClip(ClipData.newPlainText("bookkeeping_text", data));
    }

    /**
     * User info is cleared before the broadcast, so any receiver reacting to the exit action
     * already sees isLogin() return false.
     */
    public static void exitApp() {

        cleanUserInfo();
        sendBroadcast("android.findplace.action.exit_app");
    }

    public static void cleanUserInfo() {

        // Keys are overwritten with empty strings rather than removed; isLogin depends on
        // TextUtils.isEmpty treating an empty id as logged out.
        PrefsUtils.putString("key_sp_userid", "");
        PrefsUtils.putString("key_sp_mobile", "");
        PrefsUtils.putString("key_sp_serviceId", "");
    }

    public static boolean isLogin() {

        return !TextUtils.isEmpty(PrefsUtils.getString("key_sp_userid"));
    }

    /**
     * 请求结果处理，成功时解析为指定类型，失败时提示错误信息
     */
    public static <T> T httpRequest(String jsonStr, Class<T> data) {

        Logger.t("httpRequest").d(jsonStr);
        // The reply is read twice: first as BaseResponse for errcode and msg, then, only on
        // success, the whole JSON is parsed again into the caller's class. A non-zero errcode
        // (after its toast) and a null Gson result both return null, so callers must null-check.
        BaseResponse response = BaseResponse.resolve(jsonStr);
        if (isSuccess(response.getErrcode())) {
            T o = new Gson().fromJson(jsonStr, data);
            if (o != null) {
                return o;
            }
        } else {
            ToastUtils.makeToast(response.getMsg());
        }
        return null;
    }


    /**
     * 生成带签名的请求头
     *
     * @param params 参数集合
     * @return 请求头
     */
    public static Map<String, String> getHeader(TreeMap<String, String> params) {

        Map<String, String> headMap = new HashMap<>();
        headMap.put("appId", APPID);
        headMap.put("sig", getSign(params));
        return headMap;
    }

    /**
     * 获取签名数据
     *
     * @param params 参数集合
     * @return 签名摘要
     */
    public static String getSign(TreeMap<String, String> params) {

        String sign = "";
        // TreeMap yields keys in ascending order, so the signed text does not depend on insertion
        // order: {userId=7, phone=138} gives "phone=138userId=7", then APPID and APPKEY are
        // appended before hashing. A null value is appended as the text null.
        for (String key : params.keySet()) {
            sign += key + "=" + params.get(key);
        }
        sign += APPID + APPKEY;
        sign = HashUtils.digest(sign);
        Logger.t("AppHelper").e("签名后：" + sign);
        return sign;
    }

    public static String getSign(Map<String, String> params) {

        return "";
    }

    /**
     * 请求成功，与服务协商的正常请求code
     */
    public static boolean isSuccess(int errcode) {

        return errcode == 0;
    }

    public static boolean isHttpUrl(String url) {

        String regex = "(((https|http)?://)?([a-z0-9]+[.])|(www.))"
                + "\\w+[.|\\/]([a-z0-9]{0,})?[[.]([a-z0-9]{0,})]+((/[\\S&&[^,;\u4E00-\u9FA5]]+)+)?([.][a-z0-9]{0,}+|/?)";
        // matches() requires the whole trimmed string to fit the pattern, and a null url throws
        // NullPointerException at trim().
        return Pattern.compile(regex).matcher(url.trim()).matches();
    }
}
