/*
 * Bridges Google Play in-app billing to the native game code in DKActivity. StartIab creates one
 * IabHelper and, once its asynchronous setup succeeds, moves to the UI thread to fill mSkuMap with
 * product details and to consume any items still owned. Buy launches the purchase flow, whose
 * outcome comes back through HandleActivityResult to mPurchaseFinishedListener and on to
 * Native_IabCheck or Native_PurchaseFail, while Consume reports to Native_Consume. Buy and Consume
 * do nothing until the helper exists and setup has succeeded, and Destroy drops the helper again.
 */
package com.soltelix.sm;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.vending.billing.util.IabException;
import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DKIabHelper {
    /**
     * Compile-time switch; while it is false, the Log method below writes nothing.
     */
    public static final boolean mbShowLog = false;
    public static void Log(String in_str) {
        if (mbShowLog) {
            Log.d("FOH", in_str);
        }
    }
    public static int mStoreType = 0;
    
    public DKActivity mActivity;
    
    private IabHelper mIabHelper = null;
    /**
     * Holds the setup result; Buy and Consume refuse to run while it is false.
     */
    private boolean mbIsIapReady = false;
    /**
     * Request code passed to launchPurchaseFlow; IabHelper matches incoming activity results
     * against it before calling the purchase listener.
     */
    static final private int IAP_REQUEST_CODE = 701;

    // product id -> sku details
    Map<String, JSONObject> mSkuMap = new HashMap<String, JSONObject>();
    /**
     * Becomes true once QuerySku finishes without throwing, even when the store returned a
     * non-zero response, so it marks that the query ran rather than that prices are present.
     */
    public boolean mbQuerySkuReady = false;

    /**
     * Receives the purchase outcome from IabHelper. When a purchase object exists it is forwarded
     * with the raw response code even if the result is a failure, leaving the decision to the
     * native side; only a missing purchase or a disposed helper becomes Native_PurchaseFail.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log("Purchase finished: " + result + ", purchase: " + purchase);

            if (mIabHelper == null) {
                mActivity.Native_PurchaseFail();
            } else if (result.isFailure()) {
                // A response of 0 is not logged as an error here.
                if (result.getResponse() != 0) {
                    DKLog.d("Error purchasing: " + result);
                }
                if (purchase != null) {
                    mActivity.Native_IabCheck(result.getResponse(), purchase.getOriginalJson(), purchase.getSignature());
                } else {
                    mActivity.Native_PurchaseFail();
                }
            } else {
                if (purchase != null) {
                    mActivity.Native_IabCheck(result.getResponse(), purchase.getOriginalJson(), purchase.getSignature());
                } else {
                    mActivity.Native_PurchaseFail();
                }
                Log("Purchase successful.");
            }
        }
    };

    /**
     * Reuses an existing helper, so a second call only reruns setup. Setup finishes
     * asynchronously; the callback records readiness and, on success, queues the product query and
     * the sweep of owned items on the UI thread.
     */
    public void StartIab(String appKey) {
        if (mIabHelper == null) {
            mIabHelper = new IabHelper(mActivity, appKey);
        }
        mIabHelper.enableDebugLogging(false, "FOH");
        mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log("onIabSetupFinished");
                mbIsIapReady = result.isSuccess();
                if (mbIsIapReady) {
                    // Destroy may have cleared the helper before setup finished.
                    if (mIabHelper != null) {
                        Log("Iab start succeeded!");
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                QuerySku();
                                CheckPurchaseItemsSub();
                            }
                        });
                    }
                } else {
                    DKLog.d("Iab start failed! " + result);
                }
            }
        });
    }

    /**
     * Meant to be called from the activity's onActivityResult; returns false when no helper exists
     * so the activity can handle the result itself.
     */
    public boolean HandleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mIabHelper == null) {
            return false;
        }
        return mIabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true as soon as the work is queued, not when consumption succeeds; the outcome,
     * including a non-zero response, reaches Native_Consume. Purchase data that is not JSON or has
     * no purchaseToken throws inside the task, is caught, and nothing is reported.
     */
    public boolean Consume(String strPurchaseData, String strSignature, String appKey) throws IabException {
        if (mIabHelper == null || !mbIsIapReady) {
            return false;
        }
        final String strPurchaseDataFinal = strPurchaseData;
        final String strSignatureFinal = strSignature;
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    String token = new JSONObject(strPurchaseDataFinal).getString("purchaseToken");
                    Log("tokens " + token);
                    // 3 is the billing API version; a response of 0 means the item was consumed.
                    int response = mIabHelper.mService.consumePurchase(3, mActivity.getPackageName(), token);
                    if (response != 0) {
                        DKLog.d("Error consuming " + token + ". " + IabHelper.getResponseDesc(response));
                    } else {
                        Log("Success consuming " + response);
                    }
                    mActivity.Native_Consume(response, strPurchaseDataFinal, strSignatureFinal);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        return true;
    }

    /**
     * Returns true once the launch is queued on the UI thread; the purchase result arrives later
     * through mPurchaseFinishedListener.
     */
    public boolean Buy(String strItem, String strPayload, String appKey) {
        if (mIabHelper == null || !mbIsIapReady) {
            return false;
        }
        final String strItemFinal = strItem;
        final String strPayloadFinal = strPayload;
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    mIabHelper.launchPurchaseFlow(mActivity, strItemFinal, IAP_REQUEST_CODE,
                            mPurchaseFinishedListener, strPayloadFinal);
                } catch (Exception ex) {
                    DKLog.d("launchPurchaseFlow - Exception caught - " + ex.getMessage());
                    ex.printStackTrace();
                }
            }
        });
        return true;
    }

    /**
     * Returns the store's formatted price string, or an empty string for an id not in the map,
     * before QuerySku has filled it, or when the entry has no price field.
     */
    public String GetPrice(String pid) {
        try {
            if (!mSkuMap.containsKey(pid)) {
                return "";
            }
            return mSkuMap.get(pid).getString("price");
        } catch (Exception ex) {
            DKLog.d("GetPrice - Exception caught - " + ex.getMessage());
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Asks the billing service, API version 3, for the details of the fixed in-app product list
     * and keys each returned JSON object by its productId; entries from earlier queries stay, and
     * a repeated id replaces the old entry.
     */
    public void QuerySku() {
        try {
            // products sold in the store
            ArrayList<String> skuList = new ArrayList<String>();
            skuList.add("cube_test");
            skuList.add("cube_1000");
            skuList.add("cube_5000");
            skuList.add("cube_10000");
            skuList.add("cube_30000");
            skuList.add("cube_60000");
            skuList.add("cube_110000");
            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

            Bundle skuDetails = mIabHelper.mService.getSkuDetails(3, mActivity.getPackageName(), "inapp", querySkus);
            int response = skuDetails.getInt("RESPONSE_CODE");
            // Writes through android.util.Log directly, so this line logs whatever mbShowLog says.
            Log.d("FOH", "QuerySku resp:" + response);
            if (response == 0) {
                ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                Log.d("FOH", "QuerySku num:" + responseList.size());
                for (String thisResponse : responseList) {
                    JSONObject object = new JSONObject(thisResponse);
                    String pid = object.getString("productId");
                    mSkuMap.put(pid, object);
                }
            }
            mbQuerySkuReady = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // consumes every in-app item the user still owns
    public void CheckPurchaseItemsSub() {
        // The null continuation token requests the first page of owned items, and no later page is
        // fetched; the data and signature lists are parallel and matched by index. Each Consume
        // queues its own UI-thread task and returns false if setup has not succeeded, in which
        // case that item stays owned.
        try {
            Bundle ownedItems = mIabHelper.mService.getPurchases(3, mActivity.getPackageName(), "inapp", null);
            int response = ownedItems.getInt("RESPONSE_CODE");
            Log("CheckPurchaseItems resp:" + response);
            if (response == 0) {
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                for (int i = 0; i < purchaseDataList.size(); ++i) {
                    String purchaseData = purchaseDataList.get(i);
                    String signature = signatureList.get(i);
                    Consume(purchaseData, signature, "");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Without a helper this goes through StartIab, whose setup callback runs the same sweep;
     * otherwise the sweep is queued on the UI thread directly.
     */
    public void CheckPurchaseItems(String appKey) {
        if (mIabHelper == null) {
            StartIab(appKey);
        } else {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    CheckPurchaseItemsSub();
                }
            });
        }
    }

    /**
     * Afterwards Buy, Consume and HandleActivityResult all return false until StartIab builds a
     * new helper.
     */
    public void Destroy() {
        if (mIabHelper != null) {
            mIabHelper.dispose();
            mIabHelper = null;
        }
    }

}
