/*
 * Stand-in for the store's billing service (version 3 of its interface), in process. It answers
 * unpaid: nothing is listed or owned and a purchase ends without one, unless a test's own call
 * adds a product (addProduct) or a purchase (addPurchase).
 */
package com.android.vending.billing.util;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class BillingService {
    static final String RESPONSE_CODE = "RESPONSE_CODE";
    static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

    private static final Map<String, String> sDetails = new LinkedHashMap<String, String>();
    /** purchase JSON -> signature; a purchase stays owned until it is consumed */
    private static final Map<String, String> sPurchases = new LinkedHashMap<String, String>();

    /** Lists a product with its price. For tests only. */
    public static void addProduct(String productId, String price) {
        try {
            sDetails.put(productId, new JSONObject().put("productId", productId).put("type", "inapp")
                    .put("price", price).toString());
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Adds an owned purchase (the store's JSON and its signature). For tests only. */
    public static void addPurchase(String purchaseJson, String signature) {
        sPurchases.put(purchaseJson, signature);
    }

    /** Forgets every product and purchase. */
    public static void reset() {
        sDetails.clear();
        sPurchases.clear();
    }

    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 ? IabHelper.BILLING_RESPONSE_RESULT_OK : IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
    }

    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle out = new Bundle();
        ArrayList<String> details = new ArrayList<String>();
        ArrayList<String> asked = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (asked == null) {
            out.putInt(RESPONSE_CODE, IabHelper.BILLING_RESPONSE_RESULT_DEVELOPER_ERROR);
            return out;
        }
        for (String sku : asked) {
            if (sDetails.containsKey(sku)) {
                details.add(sDetails.get(sku));
            }
        }
        out.putInt(RESPONSE_CODE, IabHelper.BILLING_RESPONSE_RESULT_OK);
        out.putStringArrayList("DETAILS_LIST", details);
        return out;
    }

    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle out = new Bundle();
        out.putInt(RESPONSE_CODE, IabHelper.BILLING_RESPONSE_RESULT_OK);
        // This list is always empty here. The store lists each owned purchase's product id, in the
        // same order as the data list.
        out.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        out.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(sPurchases.keySet()));
        out.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(sPurchases.values()));
        return out;
    }

    /** The store's answer to a purchase of sku: the owned purchase of that product, else cancelled. */
    public Bundle buy(int apiVersion, String packageName, String sku, String developerPayload) {
        Bundle out = new Bundle();
        for (Map.Entry<String, String> e : sPurchases.entrySet()) {
            if (sku.equals(field(e.getKey(), "productId"))) {
                out.putInt(RESPONSE_CODE, IabHelper.BILLING_RESPONSE_RESULT_OK);
                out.putString(INAPP_PURCHASE_DATA, e.getKey());
                out.putString(INAPP_DATA_SIGNATURE, e.getValue());
                return out;
            }
        }
        out.putInt(RESPONSE_CODE, IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED);
        return out;
    }

    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (String json : sPurchases.keySet()) {
            if (purchaseToken.equals(field(json, "purchaseToken"))) {
                sPurchases.remove(json);
                return IabHelper.BILLING_RESPONSE_RESULT_OK;
            }
        }
        return IabHelper.BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
    }

    private static String field(String json, String name) {
        try {
            return new JSONObject(json).optString(name);
        } catch (Exception e) {
            return "";
        }
    }
}
