/*
 * Runs a BaseModule subclass against a local DatastoreServer that has one account, and checks what
 * its post call hands back. DataModule supplies the server URL and keeps the last error in a
 * field. Its varargs post builds request parameters from name-value pairs, waits for the callback
 * through DatastoreClientTest.await, and returns the Result. One test writes a value and reads it
 * back; the other posts to a path the server lacks and expects a server error carrying the HTTP
 * status.
 */
package com.torvalor.datastore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torvalor.datastore.domain.LastError;
import com.torvalor.datastore.domain.Result;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import datastore.DatastoreServer;

@RunWith(RobolectricTestRunner.class)
public class BaseModuleTest {
    private DatastoreServer server;
    private DataModule module;

    /** A module as a caller writes one: it names its server. */
    class DataModule extends BaseModule {
        LastError lastError;

        @Override
        public String getBaseUrl() {
            return server.getUrl();
        }

        @Override
        public void setLastError(int code, Result result) {
            lastError = new LastError(code, result);
        }

        @Override
        public void setLastError(int code, String extra) {
            lastError = new LastError(code, extra);
        }

        @Override
        public LastError getLastError() {
            return lastError;
        }

        /**
         * pairs alternates names and values, so "putData", "1" becomes the parameter putData=1; an
         * odd count throws ArrayIndexOutOfBoundsException on the last name.
         */
        Result post(String url, String... pairs) throws InterruptedException {
            UTF8RequestParams params = new UTF8RequestParams();
            for (int i = 0; i < pairs.length; i += 2) {
                params.add(pairs[i], pairs[i + 1]);
            }
            AtomicReference<Result> reply = new AtomicReference<>();
            // The inherited post reports through a callback, so the reply is caught in an
            // AtomicReference and awaited; await returns null if nothing arrives in its polling
            // window.
            post(url, params, reply::set);
            return DatastoreClientTest.await(reply);
        }
    }

    @Before
    public void startServer() throws Exception {
        server = new DatastoreServer();
        server.addAccount("truck7", "s3cret");
        module = new DataModule();
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void postReturnsTheServersResult() throws Exception {
        assertTrue(module.post(module.getBaseUrl(), "putData", "1", "id", "truck7", "password", "s3cret",
                "key", "axles", "value", "3").success);
        Result result = module.post(module.getBaseUrl(), "getData", "1", "id", "truck7", "password", "s3cret",
                "key", "axles");
        assertTrue(result.success);
        assertEquals("3", result.extra);
    }

    @Test
    public void serverErrorCarriesTheStatus() throws Exception {
        // Swapping Data.action for Missing.action keeps the host and port but aims at a path the
        // server does not serve, so intExtra is expected to hold 404.
        Result result = module.post(module.getBaseUrl().replace("Data.action", "Missing.action"), "getData", "1");
        assertFalse(result.success);
        assertEquals("error_server", result.reason);
        assertEquals(404, result.intExtra);
    }
}
