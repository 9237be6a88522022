/*
 * Checks that CommandRequest.makeRequest keeps the method and that makeParam fills appid, action
 * and the product list. The product ids may come as varargs with no action, or as an action plus
 * an explicit array.
 */
package com.soltelix.sm.pdu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Arrays;

public class CommandRequestTest {
    @Test
    public void makeRequestCarriesMethodAppidActionAndProducts() {
        CommandRequest request = CommandRequest.makeRequest("list",
                CommandRequest.Parameter.makeParam("app1", "cube_1000", "cube_5000"));
        assertEquals("list", request.method);
        assertEquals("app1", request.param.appid);
        // Given only an appid and product ids, makeParam leaves action null.
        assertNull(request.param.action);
        assertEquals(Arrays.asList("cube_1000", "cube_5000"), request.param.product_id);

        request = CommandRequest.makeRequest("verify",
                CommandRequest.Parameter.makeParam("app2", "buy", new String[] {"cube_test"}));
        assertEquals("verify", request.method);
        assertEquals("app2", request.param.appid);
        assertEquals("buy", request.param.action);
        assertEquals(Arrays.asList("cube_test"), request.param.product_id);
    }
}
