/*
 * Parses the store's purchase JSON once, in the constructor, and keeps the raw text and signature
 * so they can be checked later.
 */
package com.lannotro.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it: the signed purchase data and its signature.
 */
public class Purchase {
    private final String purchaseData;
    private final String signature;
    private final String orderId;
    private final String sku;
    private final String token;
    private boolean logged = false;

    public Purchase(String purchaseData, String signature) throws JSONException {
        this.purchaseData = purchaseData;
        this.signature = signature;
        // productId is required, and getString throws JSONException when it is missing. orderId
        // and purchaseToken fall back to an empty string.
        JSONObject o = new JSONObject(purchaseData);
        orderId = o.optString("orderId");
        sku = o.getString("productId");
        token = o.optString("purchaseToken");
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getToken() {
        return token;
    }

    /**
     * This is the raw text, not a re-encoding, so it still matches the signature.
     */
    public String getPurchaseData() {
        return purchaseData;
    }

    public String getSignature() {
        return signature;
    }

    /**
     * Marks the purchase as sent to analytics.
     */
    public void onPurchaseLogged() {
        logged = true;
    }
}
