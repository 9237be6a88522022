package com.soltelix.sm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;

import com.naver.glink.android.sdk.Glink;

/**
 * The game's activity. The game engine, a native library, drives it: it calls the public members
 * below and receives the Native_* calls.
 */
public class DKActivity extends Activity {
    /**
     * The key storeRegistrationId writes under, in a preferences file named after this class.
     */
    private static final String PROPERTY_REG_ID = "registration_id";

    public static String mRegID = "";
    public static int mnNewRegID = 0;

    public MusicHandler mMusicHandler;
    public DKIabHelper mIabHelper;
    private Keyboard mKeyboard = null;

    public native void Native_ChangedEditText(String text);
    public native void Native_PurchaseFail();
    public native void Native_IabCheck(int response, String purchaseData, String signature);
    public native void Native_Consume(int response, String purchaseData, String signature);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMusicHandler = new MusicHandler(this);
        mIabHelper = new DKIabHelper();
        // The helper is given this activity before any purchase step can use it.
        mIabHelper.mActivity = this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper sees each result first. Only a result it doesn't handle goes on to the
        // default handling.
        if (!mIabHelper.HandleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // The helper is released before the activity's own teardown.
        mIabHelper.Destroy();
        super.onDestroy();
    }

    public static void storeRegistrationId(Context context, String regId) {
        // apply writes in the background, so the call returns before the value reaches storage.
        context.getSharedPreferences(DKActivity.class.getSimpleName(), Context.MODE_PRIVATE)
                .edit().putString(PROPERTY_REG_ID, regId).apply();
    }

    public AssetManager GetAssetMgr() {
        return getAssets();
    }

    /**
     * Opens the text entry box; the engine passes the text, the input type, the hint and the
     * maximum length (0 for none).
     */
    public void ShowEditBox(final String text, final int nKeyboardType, final String hintText, final int maxChar) {
        // The box is built on the UI thread, whichever thread calls this.
        runOnUiThread(new Runnable() {
            public void run() {
                // Any box already open is closed first, so at most one is ever open.
                HideEditBox(false);
                mKeyboard = new Keyboard(DKActivity.this, DKActivity.this, text, nKeyboardType, hintText, maxChar);
                mKeyboard.show();
            }
        });
    }

    /**
     * Closes the text entry box; the flag is the engine's and the box closes either way.
     */
    public void HideEditBox(boolean bEngine) {
        if (mKeyboard != null) {
            mKeyboard.dismiss();
            mKeyboard = null;
        }
    }

    /**
     * Opens the community screens over the game.
     */
    public void OpenCommunity() {
        runOnUiThread(new Runnable() {
            public void run() {
                // Started on the UI thread, like the edit box.
                Glink.startHome(DKActivity.this);
            }
        });
    }
}
