/*
 * Stand-in for the game engine, the native library behind DKActivity (not rebuilt here): a
 * Robolectric shadow that takes the engine's Native_* calls, records them and prints them.
 */
package com.soltelix.sm;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(DKActivity.class)
public class ShadowDKActivity extends ShadowActivity {
    /** What reached the engine, oldest first. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private static void record(String call) {
        calls.add(call);
        System.out.println("engine <- " + call);
    }

    @Implementation
    protected void Native_ChangedEditText(String text) {
        record("Native_ChangedEditText(" + text + ")");
    }

    @Implementation
    protected void Native_PurchaseFail() {
        record("Native_PurchaseFail()");
    }

    @Implementation
    protected void Native_IabCheck(int response, String purchaseData, String signature) {
        record("Native_IabCheck(" + response + ", " + purchaseData + ", " + signature + ")");
    }

    @Implementation
    protected void Native_Consume(int response, String purchaseData, String signature) {
        record("Native_Consume(" + response + ", " + purchaseData + ", " + signature + ")");
    }
}
