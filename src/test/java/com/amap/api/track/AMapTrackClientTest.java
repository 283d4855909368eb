/*
 * Drives the track client end to end against the test server. One test creates a terminal under a
 * fixed service id, opens a track and uploads one point, then reads it back as the latest point
 * and as a one-point history. Each request goes through ask(), which hands the client a callback
 * adapter, runs the main looper until one callback has stored its response, and returns that
 * response cast to the type the caller expects. A second test checks that a request with service
 * id 0 is refused before anything reaches the server.
 */
package com.amap.api.track;

import static org.junit.Assert.*;

import com.amap.api.track.k.model.HistoryTrack;
import com.amap.api.track.k.model.TrackLocation;
import com.amap.api.track.k.response.*;
import com.fenberen.findplace.AppTestBase;
import com.fenberen.findplace.permission.TrackListenerAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;

public class AMapTrackClientTest extends AppTestBase {
    /**
     * The id is nonzero because 0 is the value the second test expects the client to refuse.
     */
    private static final long SID = 1001;
    private final AMapTrackClient client = new AMapTrackClient(RuntimeEnvironment.getApplication());

    /**
     * T comes from the assignment target or from an explicit witness such as
     * this.<AddTrackResponse>ask. A callback outside the six overridden here never sets got, so
     * await gives up after its time limit and the assertion fails.
     */
    @SuppressWarnings("unchecked") // the caller's cast fails when another callback answers
    private <T> T ask(BiConsumer<AMapTrackClient, TrackCallback> call) {
        AtomicReference<BaseResponse2> got = new AtomicReference<>();
        call.accept(client, new TrackListenerAdapter() {
            public void onQueryTerminalCallback(QueryTerminalResponse r) { got.set(r); }
            public void onCreateTerminalCallback(CreateTerminalResponse r) { got.set(r); }
            public void onAddTrackCallback(AddTrackResponse r) { got.set(r); }
            public void onLatestPointCallback(LatestPointResponse r) { got.set(r); }
            public void onHistoryTrackCallback(HistoryTrackResponse r) { got.set(r); }
            public void onParamErrorCallback(ParamErrorResponse r) { got.set(r); }
        });
        assertTrue(await(() -> got.get() != null));
        return (T) got.get();
    }

    @Test
    public void terminalTrackAndPointsComeBackThroughCallbacks() {
        // The nanoTime suffix gives a name no earlier run has registered, so the first query must
        // report that no terminal exists.
        String name = "t3-" + System.nanoTime();
        QueryTerminalResponse none = ask((c, cb) -> c.queryTerminal(new QueryTerminalRequest(SID, name), cb));
        assertFalse(none.isTerminalExist());
        // The explicit type witness is needed because the result is chained into getTid(), which
        // leaves no assignment target to infer T from.
        long tid = this.<CreateTerminalResponse>ask((c, cb) -> c.addTerminal(new AddTerminalRequest(name, SID), cb)).getTid();
        QueryTerminalResponse found = ask((c, cb) -> c.queryTerminal(new QueryTerminalRequest(SID, name), cb));
        assertTrue(found.isTerminalExist());
        assertEquals(tid, found.getTid());
        long trid = this.<AddTrackResponse>ask((c, cb) -> c.addTrack(new AddTrackRequest(SID, tid), cb)).getTrid();

        long now = System.currentTimeMillis();
        // The upload's own answer is ignored; instead the test waits for the server log line
        // ending in this track id, so the point is stored before it is queried.
        client.uploadPoint(new UploadPointRequest(SID, tid, trid, 31.25, 121.5, now), new TrackListenerAdapter());
        assertTrue(await(() -> SERVER.log().stream().anyMatch(l -> l.endsWith("&trid=" + trid))));
        TrackLocation last = this.<LatestPointResponse>ask((c, cb) -> c.queryLatestPoint(new LatestPointRequest(SID, tid), cb))
                .getLatestPoint().getPoint();
        assertEquals(31.25, last.getLat(), 1e-9);
        assertEquals(now, last.getLocatetime());

        // The time window runs from one hour before the upload to one second after it, so it holds
        // only the single point uploaded.
        HistoryTrack track = this.<HistoryTrackResponse>ask((c, cb) -> c.queryHistoryTrack(new HistoryTrackRequest(
                SID, tid, now - 3_600_000, now + 1000, 0, 0, 0, 0, 1, 100, ""), cb)).getHistoryTrack();
        assertEquals(1, track.getCount());
        assertEquals(now, track.getEndPoint().getLocatetime());
        assertEquals(121.5, track.getPoints().get(0).getLng(), 1e-9);
    }

    @Test
    public void requestWithoutServiceIdIsRefusedUnsent() {
        // The answer comes through onParamErrorCallback and the server log never shows the
        // terminal name, so the request was stopped before it was sent.
        ParamErrorResponse r = ask((c, cb) -> c.queryTerminal(new QueryTerminalRequest(0, "t3-nosid"), cb));
        assertFalse(r.isSuccess());
        assertTrue(SERVER.log().stream().noneMatch(l -> l.contains("t3-nosid")));
    }
}
