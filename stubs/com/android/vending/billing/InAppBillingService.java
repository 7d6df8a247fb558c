package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Play billing service, the binder a test hands to the app's bind as the store.
 * Its catalogue is empty until a test adds products. It answers unpaid: paying on its purchase
 * screen fails, and backing out of it cancels, unless a test granted a purchase of that product;
 * then the purchase is owned, signed with the key the test gave, until it is consumed.
 */
public class InAppBillingService extends Binder implements IInAppBillingService {
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_BILLING_UNAVAILABLE = 3;
    static final int RESULT_ITEM_UNAVAILABLE = 4;
    static final int RESULT_ERROR = 6;
    static final int RESULT_ITEM_ALREADY_OWNED = 7;
    static final int RESULT_ITEM_NOT_OWNED = 8;

    private static final Map<String, JSONObject> catalogue = new LinkedHashMap<String, JSONObject>();
    private static final Map<String, PrivateKey> grants = new HashMap<String, PrivateKey>();
    /** Owned purchases by token: SKU, purchase data and signature. */
    private static final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();

    private final Context context;

    public InAppBillingService(Context context) {
        this.context = context;
    }

    /** Part of the stand-in: empties the catalogue, the grants and the owned purchases. */
    public static synchronized void reset() {
        catalogue.clear();
        grants.clear();
        owned.clear();
    }

    /** Part of the stand-in: puts a product in the catalogue. */
    public static synchronized void addProduct(String sku, String price, long priceMicros, String currencyCode) {
        try {
            catalogue.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("price", price)
                    .put("price_amount_micros", priceMicros).put("price_currency_code", currencyCode));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Part of the stand-in: the next payment for the product succeeds, signed with the key. */
    public static synchronized void grant(String sku, PrivateKey signingKey) {
        grants.put(sku, signingKey);
    }

    /**
     * Part of the stand-in: the buyer pays on the purchase screen; the result data the screen
     * gives back with RESULT_OK.
     */
    public static synchronized Intent pay(Intent purchaseScreen) {
        String sku = purchaseScreen.getStringExtra("sku");
        PrivateKey key = grants.remove(sku);
        Intent data = new Intent();
        if (key == null) {
            return data.putExtra("RESPONSE_CODE", RESULT_ERROR);
        }
        try {
            String token = UUID.randomUUID().toString();
            String purchase = new JSONObject().put("orderId", "GPA." + token.substring(0, 18))
                    .put("packageName", purchaseScreen.getStringExtra("packageName")).put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", purchaseScreen.getStringExtra("developerPayload"))
                    .put("purchaseToken", token).toString();
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(key);
            signer.update(purchase.getBytes(StandardCharsets.UTF_8));
            String signature = Base64.getEncoder().encodeToString(signer.sign());
            owned.put(token, new String[] {sku, purchase, signature});
            return data.putExtra("RESPONSE_CODE", RESULT_OK).putExtra("INAPP_PURCHASE_DATA", purchase)
                    .putExtra("INAPP_DATA_SIGNATURE", signature);
        } catch (JSONException | GeneralSecurityException e) {
            return data.putExtra("RESPONSE_CODE", RESULT_ERROR);
        }
    }

    /**
     * Part of the stand-in: the buyer backs out of the purchase screen; the result data the
     * screen gives back with RESULT_CANCELED.
     */
    public static Intent backOut() {
        return new Intent().putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
    }

    private static boolean owns(String sku) {
        for (String[] purchase : owned.values()) {
            if (purchase[0].equals(sku)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Only the "inapp" type counts as supported here, while the Play service with API version
        // 3 also reports subscriptions ("subs") as supported on devices that allow them.
        return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        synchronized (InAppBillingService.class) {
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                if (catalogue.containsKey(sku)) {
                    // The entries here carry only productId, type, price, price_amount_micros and
                    // price_currency_code, and lack the title and description the Play service
                    // puts in each DETAILS_LIST entry.
                    details.add(catalogue.get(sku).toString());
                }
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = new Bundle();
        synchronized (InAppBillingService.class) {
            if (!catalogue.containsKey(sku)) {
                result.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
                return result;
            }
            if (owns(sku)) {
                result.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
                return result;
            }
        }
        Intent screen = new Intent(ACTION_PURCHASE).putExtra("sku", sku).putExtra("packageName", packageName)
                .putExtra("developerPayload", developerPayload);
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        synchronized (InAppBillingService.class) {
            // Every owned purchase comes back in one answer whatever the type, package or
            // continuation token, and INAPP_CONTINUATION_TOKEN is never set, whereas the Play
            // service pages a long list of purchases.
            for (String[] purchase : owned.values()) {
                skus.add(purchase[0]);
                data.add(purchase[1]);
                signatures.add(purchase[2]);
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        synchronized (InAppBillingService.class) {
            return owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
        }
    }
}
