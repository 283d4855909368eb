/*
 * Pins down two small rules of the track model: how a lower and an upper accuracy bound become a
 * range string, and which integers map to each sort order.
 */
package com.amap.api.track.k.model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RangeAndSortTest {

    @Test
    public void accuracyRangeLeavesOutBoundsOfZeroOrLess() {
        assertEquals("10-50", RangeUtil.createAccurationMode(10, 50));
        // A bound of zero or less is left out: 100 and 0 give "100-", -1 and 50 give "-50", and
        // when both bounds are dropped the string is empty.
        assertEquals("100-", RangeUtil.createAccurationMode(100, 0));
        assertEquals("-50", RangeUtil.createAccurationMode(-1, 50));
        assertEquals("", RangeUtil.createAccurationMode(0, -3));
        assertTrue(RangeUtil.isValid("100-"));
        // Two zero bounds produce the empty string, which isValid rejects, as it also rejects
        // null.
        assertFalse(RangeUtil.isValid(RangeUtil.createAccurationMode(0, 0)));
        assertFalse(RangeUtil.isValid(null));
    }

    @Test
    public void onlyZeroSortsOldFirst() {
        // 0 is the only input that gives OLD_FIRST; positive and negative values alike give
        // NEW_FIRST.
        assertEquals(SortOrder.OLD_FIRST, SortOrder.getMode(0));
        assertEquals(SortOrder.NEW_FIRST, SortOrder.getMode(1));
        assertEquals(SortOrder.NEW_FIRST, SortOrder.getMode(5));
        assertEquals(SortOrder.NEW_FIRST, SortOrder.getMode(-1));
    }
}
