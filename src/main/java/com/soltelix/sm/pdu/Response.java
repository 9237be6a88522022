package com.soltelix.sm.pdu;

/**
 * A response from the store server.
 */
public class Response {
}
