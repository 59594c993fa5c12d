/*
 * A bare HttpRequest prints its unset method and URL as "null null" instead of throwing.
 */
package com.bravoria.commonutils.connection.httplib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HttpRequestTest {

    @Test
    public void aRequestWithoutMethodOrUrlStillPrints() {
        assertEquals("null null", new HttpRequest().toString());
    }
}
