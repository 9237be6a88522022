/*
 * Converts command requests to JSON and parses JSON into responses or receipt-verification
 * results.
 */
package com.soltelix.sm.helper;

import com.soltelix.sm.pdu.CommandRequest;
import com.soltelix.sm.pdu.Response;
import com.soltelix.sm.pdu.VerifyReceipt;

public interface Converter {
	public String toJson(CommandRequest request);
	public Response fromJson(String json);
	public VerifyReceipt fromJson2VerifyReceipt(String json);
}
