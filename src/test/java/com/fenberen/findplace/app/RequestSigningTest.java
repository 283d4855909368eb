/*
 * Checks that AppHelper signs a request as the MD5 of its sorted params followed by APPID and
 * APPKEY. It then checks that FriendApi's add-friend request carries matching appId and sig
 * headers. The headers are captured through a temporary default CookieHandler, which is reset in
 * finally so no other test sees it.
 */
package com.fenberen.findplace.app;

import static org.junit.Assert.*;

import com.fenberen.findplace.AppTestBase;
import com.fenberen.findplace.callback.HttpCallback;
import com.fenberen.findplace.friend.FriendApi;

import org.junit.Test;

import java.math.BigInteger;
import java.net.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

public class RequestSigningTest extends AppTestBase {

    /**
     * Returns upper-case hex. Signum 1 keeps the value non-negative, and %032X pads back any
     * leading zero digits.
     */
    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes());
        return String.format("%032X", new BigInteger(1, d));
    }

    @Test
    public void signedRequestSendsAppIdAndMd5OfSortedParamsWithKey() throws Exception {
        TreeMap<String, String> params = new TreeMap<>(Map.of("k2", "v2", "k1", "v1"));
        // For keys k1, k2 the signed text is k1=v1k2=v2 followed by APPID and APPKEY, with no
        // separators.
        assertEquals(Map.of("appId", AppHelper.APPID, "sig", md5("k1=v1k2=v2" + AppHelper.APPID + AppHelper.APPKEY)),
                AppHelper.getHeader(params));

        String friend = "13700001802";
        // The friend logs in first so that phone number exists. The user who logs in last sends
        // the request, so its id appears as userId.
        loginAs(friend);
        String me = loginAs("13700001801");
        Map<String, List<String>> sent = new ConcurrentHashMap<>();
        CookieHandler.setDefault(new CookieHandler() { // sees each request's headers
            public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) {
                if (uri.getPath().endsWith("/applyFriend")) sent.putAll(headers);
                return Map.of();
            }

            public void put(URI uri, Map<String, List<String>> headers) { }
        });
        String[] answer = new String[1];
        try {
            FriendApi.httpAddFriend(friend, new HttpCallback() {
                public void onSuccess(String data) { answer[0] = "ok"; }
                public void onError(String msg) { answer[0] = "error"; }
            });
            assertTrue(await(() -> answer[0] != null));
        } finally {
            CookieHandler.setDefault(null);
        }
        assertEquals("ok", answer[0]);
        String form = "phone=" + friend + "&userId=" + me;
        assertTrue(SERVER.log().contains("/qingbaofeng/friend/applyFriend " + form));
        assertEquals(List.of(AppHelper.APPID), sent.get("appId"));
        // The signed text is the form with its & removed, such as phone=…userId=…, plus APPID and
        // APPKEY. The keys are already in alphabetical order.
        assertEquals(List.of(md5(form.replace("&", "") + AppHelper.APPID + AppHelper.APPKEY)), sent.get("sig"));
    }
}
