/*
 * Checks that IGGInstagramJSONParser sends a GET to a URL and parses the body into a JSONObject,
 * and that a path with no route gives null.
 */
package com.syvitia.sdk.instagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.syvitia.sdk.instagram.utils.IGGInstagramJSONParser;
import com.syvitia.stubs.backend.StubBackend;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IGGInstagramJSONParserTest {

    private StubBackend backend;

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void getsAJsonObjectOrNull() throws Exception {
        backend = StubBackend.start();
        // The route echoes the id query parameter, so the assertion shows the query was sent;
        // "Zoë" checks that non-ASCII text comes through intact.
        backend.route("graph.instagram.example", "/me",
                r -> StubBackend.Response.json("{\"id\":\"" + r.param("id") + "\",\"username\":\"Zoë\"}"));

        JSONObject json = new IGGInstagramJSONParser().getJSONFromUrlByGet("http://graph.instagram.example/me?id=17");
        assertEquals("17", json.getString("id"));
        assertEquals("Zoë", json.getString("username"));

        // /none has no route, and the parser returns null rather than throwing.
        assertNull(new IGGInstagramJSONParser().getJSONFromUrlByGet("http://graph.instagram.example/none"));
    }
}
