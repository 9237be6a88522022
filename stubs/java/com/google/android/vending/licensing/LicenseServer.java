/*
 * Stand-in for the store's licence server (not reachable here). It always refuses, and keeps the
 * last request it refused.
 */
package com.google.android.vending.licensing;

public class LicenseServer {
    public static final int NOT_LICENSED = 0x1;

    private static String sLastPackage;
    private static String sLastPublicKey;
    private static byte[] sLastSalt;

    public static synchronized int check(String packageName, String publicKey, byte[] salt) {
        sLastPackage = packageName;
        sLastPublicKey = publicKey;
        sLastSalt = salt;
        return NOT_LICENSED;
    }

    public static synchronized String lastPackage() {
        return sLastPackage;
    }

    public static synchronized String lastPublicKey() {
        return sLastPublicKey;
    }

    public static synchronized byte[] lastSalt() {
        return sLastSalt;
    }
}
