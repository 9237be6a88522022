package com.soltelix.sm.pdu;

/**
 * The store server's answer to a receipt check.
 */
public class VerifyReceipt {
}
