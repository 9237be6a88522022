/*
 * Stand-in for the in-app billing helper library (not served by a registry). It talks to the
 * in-process BillingService stand-in (mService), which answers unpaid unless a test says otherwise.
 */
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Runs setup and each purchase against an in-process BillingService and calls the listener before
 * returning, whereas the public IabHelper binds to the store's service and answers through later
 * callbacks.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public BillingService mService;
    private final Context mContext;
    private boolean mDebugLog;
    private String mDebugTag = "IabHelper";
    private int mRequestCode = -1;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * The key is ignored here; the public helper uses it to verify purchase signatures.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable, String tag) {
        mDebugLog = enable;
        mDebugTag = tag;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        mService = new BillingService();
        int response = mService.isBillingSupported(3, mContext.getPackageName(), "inapp");
        if (response != BILLING_RESPONSE_RESULT_OK) {
            mService = null;
        }
        listener.onIabSetupFinished(new IabResult(response,
                response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Billing v3 unavailable."));
    }

    /**
     * Asks the store for sku; its answer comes back as the activity result of requestCode,
     * through handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        Bundle answer = mService.buy(3, act.getPackageName(), sku, extraData);
        int response = answer.getInt(BillingService.RESPONSE_CODE);
        Intent data = new Intent().putExtras(answer);
        // Any non-OK buy answer reaches the listener as a user cancel; the public helper reports
        // it with its own response code.
        handleActivityResult(requestCode,
                response == BILLING_RESPONSE_RESULT_OK ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        int response = data.getIntExtra(BillingService.RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra(BillingService.INAPP_PURCHASE_DATA);
        String signature = data.getStringExtra(BillingService.INAPP_DATA_SIGNATURE);
        // No signature check here, unlike the public helper.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK && purchaseData != null) {
            try {
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
                        new Purchase(purchaseData, signature));
            } catch (Exception e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    public void dispose() {
        mService = null;
        mPurchaseListener = null;
    }

    public static String getResponseDesc(int code) {
        switch (code) {
            case BILLING_RESPONSE_RESULT_OK: return "OK";
            case BILLING_RESPONSE_RESULT_USER_CANCELED: return "User Canceled";
            case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE: return "Billing Unavailable";
            case BILLING_RESPONSE_RESULT_DEVELOPER_ERROR: return "Developer Error";
            case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED: return "Item not owned";
            case IABHELPER_BAD_RESPONSE: return "Bad response received";
            case IABHELPER_USER_CANCELLED: return "User cancelled";
            case IABHELPER_UNKNOWN_PURCHASE_RESPONSE: return "Unknown purchase response";
            // Codes 2, 4, 6 and 7 fall here, though the public helper names them.
            default: return "Unknown error (" + code + ")";
        }
    }
}
