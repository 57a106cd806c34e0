/*
 * Serves a two-element JSON array from a loopback server and checks what HTTPClient.getJSONArray
 * returns for it.
 */
package com.torvalor.util;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import httpserver.LoopbackHttpServer;

@RunWith(RobolectricTestRunner.class)
public class HTTPClientTest {

    @Test
    public void readsAJsonArray() throws Exception {
        try (LoopbackHttpServer server = new LoopbackHttpServer()) {
            String url = server.put("/axles.json", "application/json; charset=UTF-8",
                    "[{\"axle\":1,\"name\":\"front%20axle\"},{\"axle\":2,\"name\":\"무게\"}]".getBytes(StandardCharsets.UTF_8));
            JSONArray axles = HTTPClient.getJSONArray(url);
            assertEquals(2, axles.length());
            // The served name is front%20axle, so expecting "front axle" shows that the client
            // URL-decodes the text; the second, non-ASCII name checks that UTF-8 bytes come back
            // unchanged.
            assertEquals("front axle", axles.getJSONObject(0).getString("name"));
            assertEquals("무게", axles.getJSONObject(1).getString("name"));
        }
    }
}
