/*
 * Calls the server's location, version and friend endpoints through Downloader: each method fills
 * a TreeMap of form fields, posts it and turns the reply into callbacks. The user id always comes
 * from the key_sp_userid preference, so a logged-in session is expected. Friend calls also send
 * the appId and signature header that AppHelper.getHeader computes over the same map that is
 * posted; the location and version calls send no header. Replies are judged by errcode 0, either
 * through AppHelper.httpRequest or BaseResponse directly, and server failures raise a toast.
 */
package com.fenberen.findplace.friend;

import android.text.TextUtils;

import com.selvivik.media.DateUtils;
import com.selvivik.media.Downloader;
import com.selvivik.media.PrefsUtils;
import com.selvivik.media.ToastUtils;
import com.orhanobut.logger.Logger;
import com.fenberen.findplace.app.ApiUrls;
import com.fenberen.findplace.app.AppHelper;
import com.fenberen.findplace.callback.FriendListCallback;
import com.fenberen.findplace.callback.HttpCallback;
import com.fenberen.findplace.model.BaseResponse;
import com.fenberen.findplace.model.dto.FriendInfoDto;
import com.fenberen.findplace.model.dto.UpDataDto;

import java.util.TreeMap;

public class FriendApi {

    /**
     * 提交位置信息
     */
    public static void httpUpLocation(String location) {

        // Fire-and-forget: the reply is only logged and network errors are ignored, so the caller
        // never learns whether the upload worked.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("userId", PrefsUtils.getString("key_sp_userid"));
        // The timestamp is taken on the device when the request is built, not when the server
        // receives it.
        params.put("lastTime", DateUtils.getDateTimeNow(DateUtils.STR_FOMATER_DATA_TIME));
        params.put("lastPostion", location);
        Downloader.getInstance().url(ApiUrls.USER_LOCATION)
                .post(params)
                .start(new Downloader.DownloadListener() {
                    @Override
                    public void onResponse(String jsonStr) {

                        Logger.t("httpRequest").json(jsonStr);
                    }

                    @Override
                    public void onError(String s) {

                    }
                });
    }

    /**
     * 查询app更新版本
     */
    public static void httpCheckUpdate(HttpCallback call) {

        TreeMap<String, String> params = new TreeMap<>();
        params.put("project", "qingbaofeng");
        params.put("type", "version");
        Downloader.getInstance().url(ApiUrls.APP_CHECK_UPDATA)
                .post(params)
                .start(new Downloader.DownloadListener() {
                    @Override
                    public void onResponse(String jsonStr) {

                        // A null here means either a non-zero errcode, already shown as a toast by
                        // httpRequest, or a reply Gson could not turn into an object.
                        UpDataDto upDataDto = AppHelper.httpRequest(jsonStr, UpDataDto.class);
                        // Only the first data entry counts: data [{value=v}] sends v to onSuccess,
                        // while a null or empty list or a blank value ends in onError with an
                        // empty message.
                        if (upDataDto != null && upDataDto.getData() != null && upDataDto.getData().size() > 0) {
                            if (!TextUtils.isEmpty(upDataDto.getData().get(0).getValue())) {
                                call.onSuccess(upDataDto.getData().get(0).getValue());
                            } else {
                                call.onError("");
                            }

                        } else {
                            call.onError("");
                        }
                    }

                    @Override
                    public void onError(String s) {

                        // Network failures pass Downloader's message through unchanged.
                        call.onError(s);
                    }
                });
    }

    /**
     * 拉取好友列表
     *
     * @param call
     */
    public static void httpFriendList(FriendListCallback call) {

        TreeMap<String, String> params = new TreeMap<>();
        params.put("userId", PrefsUtils.getString("key_sp_userid"));
        // Only page 1 with a page size of 20 is ever requested.
        params.put("pageNum", "1");
        params.put("pageSize", "20");
        // getHeader runs after every field is put, so the signature covers exactly the posted map;
        // a field added after this call would be posted but left out of the signature.
        Downloader.getInstance().url(ApiUrls.USER_FRIEND_LIST)
                .header(AppHelper.getHeader(params))
                .post(params)
                .start(new Downloader.DownloadListener() {
                    @Override
                    public void onResponse(String jsonStr) {

                        FriendInfoDto dto = AppHelper.httpRequest(jsonStr, FriendInfoDto.class);
                        if (dto != null) {
                            // Reached only when errcode was 0 and parsing gave an object; every
                            // other reply ends in onError with an empty message.
                            call.onSuccess(dto.getData());
                        } else {
                            call.onError("");
                        }
                    }

                    @Override
                    public void onError(String s) {

                        call.onError(s);
                    }
                });
    }


    /**
     * 添加好友
     *
     * @param friendPhone
     */
    public static void httpAddFriend(String friendPhone, HttpCallback call) {

        TreeMap<String, String> params = new TreeMap<>();
        params.put("phone", friendPhone);
        params.put("userId", PrefsUtils.getString("key_sp_userid"));
        Downloader.getInstance().url(ApiUrls.USER_FRIEND_ADD)
                .header(AppHelper.getHeader(params))
                .post(params)
                .start(new Downloader.DownloadListener() {
                    @Override
                    public void onResponse(String jsonStr) {

                        Logger.t("httpRequest").json(jsonStr);
                        BaseResponse response = BaseResponse.resolve(jsonStr);
                        // Tests errcode 0 directly, the same rule as AppHelper.isSuccess, and
                        // never parses the body further; success always reports an empty string.
                        if (response.getErrcode() == 0) {
                            call.onSuccess("");
                        } else {
                            // The callback gets an empty message and the server's msg goes only to
                            // the toast, whereas friendAgree passes msg to both.
                            call.onError("");
                            ToastUtils.makeToast(response.getMsg());
                        }
                    }

                    @Override
                    public void onError(String s) {

                        call.onError(s);
                    }
                });

    }

    /**
     * 同意好友
     *
     * @param friendId
     * @param messageId
     * @param call
     */
    public static void friendAgree(String friendId, String messageId, HttpCallback call) {

        TreeMap<String, String> params = new TreeMap<>();
        params.put("friendId", friendId);
        // The field name is sent exactly as written and belongs to the signed map, so renaming it
        // changes both the posted form and the signature.
        params.put("meesageId", messageId);
        params.put("userId", PrefsUtils.getString("key_sp_userid"));
        Downloader.getInstance().url(ApiUrls.USER_FRIEND_AGREE)
                .header(AppHelper.getHeader(params))
                .post(params)
                .start(new Downloader.DownloadListener() {
                    @Override
                    public void onResponse(String jsonStr) {

                        Logger.t("httpRequest").json(jsonStr);
                        BaseResponse response = BaseResponse.resolve(jsonStr);
                        if (response.getErrcode() == 0) {
                            call.onSuccess("");

                        } else {
                            call.onError(response.getMsg());
                            ToastUtils.makeToast(response.getMsg());
                        }
                    }

                    @Override
                    public void onError(String s) {

                        call.onError(s);
                    }
                });
    }

    /**
     * 拒绝好友
     *
     * @param messageId
     */
    public static void friendRefuse(String messageId) {

        TreeMap<String, String> params = new TreeMap<>();
        params.put("meesageId", messageId);
        params.put("userId", PrefsUtils.getString("key_sp_userid"));
        Downloader.getInstance().url(ApiUrls.USER_FRIEND_REFUSE)
                .header(AppHelper.getHeader(params))
                .post(params)
                .start(new Downloader.DownloadListener() {
                    // As in httpUpLocation, the outcome is only logged and errors are dropped;
                    // there is no callback to report either.
                    @Override
                    public void onResponse(String jsonStr) {

                        Logger.t("httpRequest").d(jsonStr);
                    }

                    @Override
                    public void onError(String s) {

                    }
                });
    }
}
