/*
 * Feeds hand-written JSON answers to BaseResponse2.createFrom and to the typed responses built on
 * it, then checks how they are read. It covers the failure code for bodies that cannot be parsed
 * and how a terminal search picks its id. It also covers how history and latest-point data turn
 * location strings into coordinates.
 */
package com.amap.api.track.k.response;

import com.amap.api.track.k.model.HistoryTrack;
import com.amap.api.track.k.model.TrackLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class TrackResponsesTest {

    /**
     * Wraps data in an envelope whose errcode 10000 the tests treat as success. Data is spliced in
     * as raw JSON text, so a JSON string must carry its own quotes, as in "\"\"".
     */
    private static BaseResponse2 ok(String data) {
        return BaseResponse2.createFrom("{\"errcode\":10000,\"errmsg\":\"OK\",\"data\":" + data + "}");
    }

    @Test
    public void answersThatAreNotJsonOrLackErrcodeFailWith3003() {
        // Null, empty, HTML and JSON without errcode all end up as code 3003. The body also serves
        // as the assertion message, so a failure names its input.
        for (String body : new String[]{null, "", "<html>502</html>", "{\"errmsg\":\"x\",\"data\":{\"a\":1}}"}) {
            BaseResponse2 r = BaseResponse2.createFrom(body);
            assertEquals(body, 3003, r.getErrorCode());
            assertFalse(r.isSuccess());
        }
        // A body that cannot be parsed leaves data as the empty string rather than null.
        assertEquals("", BaseResponse2.createFrom("oops").getData());
        BaseResponse2 r = ok("{\"count\":1}");
        assertTrue(r.isSuccess());
        // getData returns the data member as raw JSON text, not as a parsed value.
        assertEquals("{\"count\":1}", r.getData());
    }

    @Test
    public void terminalExistsOnlyWithATidFromASuccessfulSearch() {
        QueryTerminalResponse found = new QueryTerminalResponse(ok("{\"count\":2,\"results\":[{\"tid\":42},{\"tid\":7}]}"));
        // With two results, the first one's tid wins: 42, not 7.
        assertEquals(42, found.getTid());
        assertTrue(found.isTerminalExist());
        // A zero count, an empty results array or data that is a plain string all give tid -1 and
        // no terminal.
        for (String data : new String[]{"{\"count\":0}", "{\"count\":0,\"results\":[]}", "\"\""}) {
            QueryTerminalResponse none = new QueryTerminalResponse(ok(data));
            assertEquals(data, -1, none.getTid());
            assertFalse(none.isTerminalExist());
        }
        // A result without a tid counts as no terminal.
        assertFalse(new QueryTerminalResponse(ok("{\"results\":[{\"name\":\"u\"}]}")).isTerminalExist());
        // errcode 20000 is not success, so the tid in the data is ignored, while errdetail is
        // still exposed.
        QueryTerminalResponse refused = new QueryTerminalResponse(BaseResponse2.createFrom(
                "{\"errcode\":20000,\"errdetail\":\"no key\",\"data\":{\"results\":[{\"tid\":42}]}}"));
        assertFalse(refused.isTerminalExist());
        assertEquals("no key", refused.getErrorDetail());
    }

    @Test
    public void historyTrackReadsNestedEndPointsAndLocatedPoints() {
        // Location strings put longitude first, so "116.1,39.2" reads as lng 116.1 and lat 39.2.
        // The end point's locatetime arrives as the string "3000" and still reads as a number. The
        // second point has no location and is left out, so count says 3 but only 2 points remain.
        HistoryTrack track = new HistoryTrackResponse(ok("{\"count\":3,\"distance\":12.5,"
                + "\"startPoint\":{\"location\":\"116.1,39.2\",\"locatetime\":1000},"
                + "\"endPoint\":{\"location\":\"116.3,39.4\",\"locatetime\":\"3000\"},"
                + "\"points\":[{\"location\":\"116.1,39.2\",\"locatetime\":1000},{\"locatetime\":2000},"
                + "{\"location\":\"116.3,39.4\",\"locatetime\":3000}]}")).getHistoryTrack();
        assertEquals(3, track.getCount());
        assertEquals(12.5, track.getDistance(), 0);
        assertEquals(1000, track.getStartPoint().getLocatetime());
        assertEquals(39.2, track.getStartPoint().getLocation().getLat(), 0);
        assertEquals(116.1, track.getStartPoint().getLocation().getLng(), 0);
        assertEquals(3000, track.getEndPoint().getLocatetime());
        assertEquals(39.4, track.getEndPoint().getLocation().getLat(), 0);
        assertEquals(2, track.getPoints().size());
        assertEquals(116.3, track.getPoints().get(1).getLng(), 0);
        assertEquals(3000, track.getPoints().get(1).getLocatetime());

        HistoryTrack empty = new HistoryTrackResponse(ok("{\"count\":0,\"distance\":0,\"points\":[]}")).getHistoryTrack();
        // Without a startPoint member the track still returns a start point object, but its
        // location is null.
        assertNull(empty.getStartPoint().getLocation());
        assertTrue(empty.getPoints().isEmpty());
    }

    @Test
    public void latestPointIsTheDataItselfOrNullWithoutLocation() {
        // The latest point is read from the data object itself, with no wrapping member.
        TrackLocation point = new LatestPointResponse(ok("{\"location\":\"121.47,31.23\",\"locatetime\":5}"))
                .getLatestPoint().getPoint();
        assertEquals(31.23, point.getLat(), 0);
        assertEquals(121.47, point.getLng(), 0);
        assertEquals(5, point.getLocatetime());
        // Without a location the point is null, even though locatetime is present.
        assertNull(new LatestPointResponse(ok("{\"locatetime\":5}")).getLatestPoint().getPoint());
    }
}
