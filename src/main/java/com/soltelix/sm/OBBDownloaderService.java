package com.soltelix.sm;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Supplies the licensing key, salt and alarm receiver that the expansion-file downloader base
 * class asks for.
 */
public class OBBDownloaderService extends DownloaderService {

    // You must use the public key belonging to your publisher account
    private static final String BASE64_PUBLIC_KEY =
            "YOUR_BASE64_PUBLIC_KEY";
    // You should also modify this salt
    private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    /**
     * Length of the key string held in BASE64_PUBLIC_KEY, not of the decoded key bytes.
     */
    public static int getPublicKeyLength(){
        return BASE64_PUBLIC_KEY.length();
    }

    @Override
    public String getPublicKey() {
        return BASE64_PUBLIC_KEY;
    }

    @Override
    public byte[] getSALT() {
        // The same array instance is returned on every call, so a caller that writes into it
        // changes the salt for every later caller.
        return SALT;
    }

    @Override
    public String getAlarmReceiverClassName() {
        return OBBAlarmReceiver.class.getName();
    }

}
