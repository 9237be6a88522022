/*
 * Stand-in for the in-app billing helper library (not served by a registry): a billing failure.
 */
package com.android.vending.billing.util;

public class IabException extends Exception {
    /**
     * Message only; the library's IabException wraps an IabResult.
     */
    public IabException(String message) {
        super(message);
    }
}
