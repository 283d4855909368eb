/*
 * Holds the request URLs and a few fixed identifiers that the network helpers read as static
 * fields. Server endpoints are built by appending a path to BASE_URL, while the two page links and
 * the track-service URLs use fixed hosts of their own. Most URL fields are public, static and not
 * final, so any code can reassign them at runtime.
 */
package com.fenberen.findplace.app;

public class ApiUrls {

    /**
     * 基础请求地址，可由系统属性 findplace.baseUrl 指向别的服务器
     */
    public final static String BASE_URL = System.getProperty("findplace.baseUrl", "https://api.example");
    /**
     * 获取验证码接口
     */
    public static String SEND_CODE = BASE_URL + "/qingbaofeng/base/sendVerifyCode";
    /**
     * 登录接口
     */
    public static String USER_LOGIN = BASE_URL + "/qingbaofeng/user/loginByPhone";
    /**
     * Every BASE_URL-based string is concatenated once when the class initializes, so setting
     * findplace.baseUrl after ApiUrls is first touched leaves these URLs on the old host.
     */
    public static String USER_REMOVE_ACCOUNT = BASE_URL + "/qingbaofeng/user/removeAccount";

    /**
     * 好友列表
     */
    public static String USER_FRIEND_LIST = BASE_URL + "/qingbaofeng/friend/friendList";
    /**
     * 添加好友
     */
    public static String USER_FRIEND_ADD = BASE_URL + "/qingbaofeng/friend/applyFriend";
    /**
     * 同意好友
     */
    public static String USER_FRIEND_AGREE = BASE_URL + "/qingbaofeng/friend/addFriend";
    /**
     * 拒绝好友
     */
    public static String USER_FRIEND_REFUSE = BASE_URL + "/qingbaofeng/friend/reject";
    /**
     * 隐私
     */
    public static String URL_YSZC = "https://static.example/qingbaofeng/html/qbfyszc.html";
    /**
     * 协议
     */
    public static String URL_YHXY = "https://static.example/qingbaofeng/html/qbfyhxy.html";


    /**
     * 上传位置
     */
    public static String USER_LOCATION = BASE_URL + "/qingbaofeng/user/uploadLocation";
    /**
     * 获取消息列表
     */
    public static String USER_GET_MESSAGE = BASE_URL + "/qingbaofeng/message/pageMessage";
    /**
     * 查询app更新版本
     */
    public static String APP_CHECK_UPDATA = BASE_URL + "/statistics/dataDict/queryData";


    public static final long SERVICE_ID = 0L;
    public static final String TERMINAL_NAME = "test_terminal_name";
    /**
     * These two carry their own host instead of BASE_URL, so the findplace.baseUrl property never
     * redirects them.
     */
    public static String addService = "https://tsapi.amap.com/v1/track/service/add";
    public static String searchService = "https://tsapi.amap.com/v1/track/service/list";
}
