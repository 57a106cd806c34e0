/*
 * Exercises DatastoreClient against a local DatastoreServer whose URL reaches the client only
 * through the datastore.url system property, which is set before each test and cleared after. Each
 * client call reports a Result through a callback. The shared await helper pumps the main looper
 * until that callback has fired, and BaseModuleTest reuses it. The tests cover a put-then-get
 * round trip, a wrong password, a server error and a truncated reply. The last three each end as
 * an unsuccessful Result with a reason.
 */
package com.torvalor.datastore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torvalor.datastore.domain.Result;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import datastore.DatastoreServer;
import httpserver.LoopbackHttpServer;

@RunWith(RobolectricTestRunner.class)
public class DatastoreClientTest {
    private DatastoreServer server;

    @Before
    public void startServer() throws Exception {
        server = new DatastoreServer();
        server.addAccount("truck7", "s3cret");
        // The client under test finds this server only through this property; stopServer clears it
        // again.
        System.setProperty("datastore.url", server.getUrl());
    }

    @After
    public void stopServer() {
        System.clearProperty("datastore.url");
        server.close();
    }

    /** Waits for the task's reply, which comes back on the main looper. */
    static Result await(AtomicReference<Result> reply) throws InterruptedException {
        // Up to 1000 rounds of idling the main looper and sleeping 10 ms, about ten seconds in
        // all; after that, null is returned if no reply came.
        for (int i = 0; i < 1000 && reply.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return reply.get();
    }

    @Test
    public void putThenGetReturnsTheValue() throws Exception {
        DatastoreClient client = new DatastoreClient("truck7", "s3cret");
        AtomicReference<Result> put = new AtomicReference<>();
        client.put("axle 1", "4500 kg", put::set);
        assertTrue(await(put).success);

        AtomicReference<Result> get = new AtomicReference<>();
        client.get("axle 1", get::set);
        Result result = await(get);
        assertTrue(result.success);
        assertEquals("4500 kg", result.extra);
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        new DatastoreClient("truck7", "s3cret").put("axle 1", "4500 kg", r -> { });
        AtomicReference<Result> get = new AtomicReference<>();
        new DatastoreClient("truck7", "guess").get("axle 1", get::set);
        Result result = await(get);
        assertFalse(result.success);
        assertEquals("invalid_password", result.reason);
    }

    @Test
    public void serverErrorBecomesInvalidResponse() throws Exception {
        // a null key leaves "key=" empty in the query, and the server answers 400
        AtomicReference<Result> get = new AtomicReference<>();
        new DatastoreClient("truck7", "s3cret").get(null, get::set);
        Result result = await(get);
        assertFalse(result.success);
        assertEquals("invalid_response", result.reason);
    }

    @Test
    public void aCutOffReplyBecomesInvalidResponse() throws Exception {
        try (LoopbackHttpServer cutOff = new LoopbackHttpServer()) {
            // The canned body stops in the middle of a JSON string inside extra, so the reply
            // cannot be parsed and the client reports invalid_response; the property points at
            // this server for this test only.
            System.setProperty("datastore.url", cutOff.put("/Data.action", "application/json",
                    "{\"success\":true,\"extra\":\"{\\\"dataName\\\":\\\"axle".getBytes("UTF-8")));
            AtomicReference<Result> get = new AtomicReference<>();
            new DatastoreClient("truck7", "s3cret").get("axle 1", get::set);
            Result result = await(get);
            assertFalse(result.success);
            assertEquals("invalid_response", result.reason);
        }
    }
}
