/*
 * Checks that BaseResponse.resolve turns null, empty text, non-JSON, JSON that is not an object,
 * and objects without a non-null errcode into errcode -1 with the network-failure message, while a
 * proper object keeps its own errcode and msg.
 */
package com.fenberen.findplace.model;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class BaseResponseResolveTest {

    @Test
    public void textThatIsNotAnAnswerIsAFailedRequest() {
        for (String text : new String[]{null, "", "<html>", "[1,2]", "\"ok\"", "{\"msg\":\"x\"}", "{\"errcode\":null}"}) {
            BaseResponse r = BaseResponse.resolve(text);
            assertEquals(text, -1, r.getErrcode());
            assertEquals("网络请求失败", r.getMsg());
        }
        BaseResponse r = BaseResponse.resolve("{\"errcode\":5,\"msg\":\"验证码错误\",\"data\":{}}");
        assertEquals(5, r.getErrcode());
        assertEquals("验证码错误", r.getMsg());
    }
}
