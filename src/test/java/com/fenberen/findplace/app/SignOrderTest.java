/*
 * Checks that AppHelper.getSign hashes parameters in key order, whatever the order they were put
 * in, by adding c, a, b and comparing with a fixed upper-case MD5.
 */
package com.fenberen.findplace.app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TreeMap;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SignOrderTest {

    @Test
    public void signHashesParamsInKeyOrderThenAppIdAndKey() {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("c", "3");
        params.put("a", "1");
        params.put("b", "2");
        // MD5 of "a=1b=2c=3YOUR_APP_IDYOUR_APP_KEY"
        assertEquals("F524D5208DADA97B9F3ADA9BBD870EA4", AppHelper.getSign(params));
    }
}
