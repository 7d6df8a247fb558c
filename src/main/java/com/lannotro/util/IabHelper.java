/*
 * startSetup binds the billing service and sets setupDone once in-app billing is supported. Every
 * later operation checks that flag first and fails with IABHELPER_NOT_SET_UP when it is not set.
 * queryInventoryAsync and consumeAsync run their remote calls on a fresh thread and post the
 * outcome through handler, so their listeners run on the main looper. A purchase is split in two:
 * launchPurchaseFlow stores the request code and listener, and the host activity must pass its
 * activity result to handleActivityResult, which reports exactly once. Failures that the helper
 * detects itself carry negative codes, and store failures pass the store's own code through.
 */
package com.lannotro.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the Play billing service (version 3 of its API) for the game's in-app products: set-up,
 * the owned purchases and product details, the purchase flow and consumption. A purchase is
 * accepted only when its signature verifies against the game's public key. Results of the
 * asynchronous operations are posted through handler.
 */
public class IabHelper implements ProductCatalog.Store {
    /**
     * Store response codes: 0 is success and 3 means billing is unavailable. The negative codes
     * below are only produced within this class.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_NOT_SET_UP = -1008;

    /**
     * Bundle keys and the product type used with the billing service. They have to match the
     * service's names exactly, or every lookup comes back null.
     */
    static final String ITEM_TYPE_INAPP = "inapp";
    static final String RESPONSE_CODE = "RESPONSE_CODE";
    static final String BUY_INTENT = "BUY_INTENT";
    static final String DETAILS_LIST = "DETAILS_LIST";
    static final String ITEM_ID_LIST = "ITEM_ID_LIST";
    static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    private static final String TAG = "IabHelper";
    /**
     * Sent as the API version in every service call.
     */
    private static final int API_VERSION = 3;

    /**
     * Each listener below is called once per operation, and the asynchronous ones are called
     * through handler.
     */
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Bound to the main looper. The asynchronous methods post their listener calls here, and
     * because the field is public and not final, a caller can replace it to choose a different
     * thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Holds the application context, so the bind and the package-name lookups do not depend on any
     * one activity.
     */
    private final Context context;
    private final String publicKey;
    private boolean debugLogging;
    /**
     * Set in onServiceConnected and cleared on disconnect. The store calls below use it only after
     * checking setupDone.
     */
    private IInAppBillingService service = null;
    /**
     * Written by the connection callbacks and read by the worker threads of the query and consume
     * methods.
     */
    private boolean setupDone = false;
    /**
     * These two fields remember the single purchase flow in progress. purchaseListener is non-null
     * only between a successful launch and the matching handleActivityResult call.
     */
    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener purchaseListener = null;

    public IabHelper(Context context, Activity activity, String publicKey, boolean debugLogging) {
        // The application context is taken from the given context.
        this.context = context.getApplicationContext();
        this.publicKey = publicKey;
        this.debugLogging = debugLogging;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public String getPublicKey() {
        return publicKey;
    }

    @Override
    public boolean isAvailable() {
        return setupDone;
    }

    private void logDebug(String message) {
        if (debugLogging) {
            Log.d(TAG, message);
        }
    }

    /**
     * Binds to the billing service and checks that it sells in-app products to this app.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A binder that is not the billing interface leaves service null, and the listener
                // is told billing is unavailable.
                service = binder instanceof IInAppBillingService ? (IInAppBillingService) binder : null;
                if (service == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                    return;
                }
                // Asks whether version 3 in-app billing works for this package. Any non-zero
                // answer goes to the listener unchanged, and setupDone stays false.
                int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                    return;
                }
                // setupDone is set before the success callback, so the listener can start queries
                // straight away.
                setupDone = true;
                logDebug("Billing set up");
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // After a disconnect, every later query, purchase or consume fails with
                // IABHELPER_NOT_SET_UP until setup is run again.
                service = null;
                setupDone = false;
            }
        };
        // An explicit intent aimed at the Play Store package, because the platform refuses to bind
        // services through implicit intents.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // bindService returns false when the service cannot be bound. The listener is then told at
        // once, and onServiceConnected never runs.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * A null bundle is a bad response and a missing code counts as OK. Any Number is narrowed with
     * intValue, so an Integer 7 and a Long 7 both give 7. A value of any other type is a bad
     * response.
     */
    private static int responseCode(Bundle bundle) {
        if (bundle == null) {
            return IABHELPER_BAD_RESPONSE;
        }
        Object code = bundle.get(RESPONSE_CODE);
        if (code == null) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        return code instanceof Number ? ((Number) code).intValue() : IABHELPER_BAD_RESPONSE;
    }

    /**
     * Reads the owned purchases, keeping those whose signature verifies, and the details of the
     * SKUs asked for.
     */
    private IabResult queryInventory(boolean querySkuDetails, List<String> skus, Inventory inventory) {
        // Runs on the worker thread started by queryInventoryAsync. Without setup nothing is
        // asked, and the inventory stays empty.
        if (!setupDone) {
            return new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up.");
        }
        String packageName = context.getPackageName();
        try {
            // Owned items arrive in pages. The first call passes null, and each reply may carry a
            // token for the next page. The loop ends when the token is null or empty.
            String continuation = null;
            do {
                Bundle owned = service.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, continuation);
                int response = responseCode(owned);
                // A failure on any page ends the query. Purchases from earlier pages are already
                // in the inventory, but queryInventoryAsync then gives the listener null.
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    return new IabResult(response, "Error refreshing inventory (querying owned items).");
                }
                ArrayList<String> data = owned.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
                ArrayList<String> signatures = owned.getStringArrayList(INAPP_DATA_SIGNATURE_LIST);
                // The two lists pair by index, so item i is checked against signature i. With
                // unequal lengths the pairs cannot be trusted, so the whole reply is rejected.
                if (data == null || signatures == null || data.size() != signatures.size()) {
                    return new IabResult(IABHELPER_BAD_RESPONSE, "Bad response listing owned items.");
                }
                for (int i = 0; i < data.size(); i++) {
                    // Only verified purchases enter the inventory. For example, with three owned
                    // items of which one fails verification, two are added and one is logged.
                    if (verifyPurchase(publicKey, data.get(i), signatures.get(i))) {
                        // The Purchase constructor throws JSONException on malformed data or a
                        // missing productId, which ends the whole query as a bad response.
                        inventory.addPurchase(new Purchase(data.get(i), signatures.get(i)));
                    } else {
                        logDebug("Owned item with a bad signature left out: " + data.get(i));
                    }
                }
                continuation = owned.getString(INAPP_CONTINUATION_TOKEN);
            } while (!TextUtils.isEmpty(continuation));

            // Details are fetched only when they are asked for and at least one SKU is given. A
            // null or empty list skips this step, and the query still succeeds.
            if (querySkuDetails && skus != null && !skus.isEmpty()) {
                Bundle query = new Bundle();
                // The list is copied into an ArrayList because the bundle only accepts that type.
                query.putStringArrayList(ITEM_ID_LIST, new ArrayList<String>(skus));
                Bundle details = service.getSkuDetails(API_VERSION, packageName, ITEM_TYPE_INAPP, query);
                int response = responseCode(details);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    return new IabResult(response, "Error refreshing inventory (querying prices of items).");
                }
                ArrayList<String> list = details.getStringArrayList(DETAILS_LIST);
                if (list == null) {
                    return new IabResult(IABHELPER_BAD_RESPONSE, "Bad response listing item details.");
                }
                // Each entry is one product's JSON. A repeated productId replaces the earlier
                // entry in the inventory.
                for (String json : list) {
                    inventory.addSkuDetails(new SkuDetails(json));
                }
            }
        } catch (JSONException e) {
            return new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response from the store.");
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        // A new thread per call keeps the remote billing calls off the main thread.
        new Thread(new Runnable() {
            public void run() {
                final Inventory inventory = new Inventory();
                final IabResult result = queryInventory(querySkuDetails, moreSkus, inventory);
                handler.post(new Runnable() {
                    public void run() {
                        // The inventory is handed over only on success. On failure the listener
                        // gets null, even if some purchases were read.
                        listener.onQueryInventoryFinished(result, result.isSuccess() ? inventory : null);
                    }
                });
            }
        }).start();
    }

    /**
     * Opens the store's purchase screen for the SKU; the outcome comes back through
     * handleActivityResult with requestCode.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        // Without setup, the listener is told at once on the caller's thread, and nothing is
        // stored for handleActivityResult.
        if (!setupDone) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up."), null);
            return;
        }
        // extraData is sent to the store with the purchase request.
        Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
        int response = responseCode(buy);
        // A store error ends the flow before any listener is stored.
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
            return;
        }
        PendingIntent pendingIntent = buy.getParcelable(BUY_INTENT);
        // The request code and listener are stored before the screen starts, because its result
        // only comes back later through the activity's onActivityResult.
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
        try {
            // The store's screen is started from the caller's activity, with an empty fill-in
            // intent and no flags.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // The listener is cleared so that a later result with the same code is not reported as
            // this purchase.
            purchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        }
    }

    /**
     * Takes the purchase screen's result. Returns false for a result that is not the purchase
     * flow's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A different request code, or no flow in progress, is left for the caller. For example,
        // request 10001 is taken when purchaseRequestCode is 10001 and a listener is stored, and
        // request 5 is not.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        // The listener is cleared before any callback, so each flow reports exactly once, even if
        // the listener starts another purchase.
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;

        // A cancelled result wins over everything else, including any response code in the data.
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
            return true;
        }
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // A null extras bundle gives IABHELPER_BAD_RESPONSE. That code is only reported when the
        // result code was RESULT_OK.
        int response = responseCode(data.getExtras());
        // Any result code other than OK or CANCELED is reported as unknown.
        if (resultCode != Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
            return true;
        }
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
            return true;
        }
        // If the purchase data is missing, the Purchase constructor fails, and the failure is
        // caught below as a bad response.
        String purchaseData = data.getStringExtra(INAPP_PURCHASE_DATA);
        String signature = data.getStringExtra(INAPP_DATA_SIGNATURE);
        Purchase purchase;
        try {
            purchase = new Purchase(purchaseData, signature);
        } catch (JSONException | NullPointerException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            return true;
        }
        // Verification comes after parsing so that the failure can name the SKU. The unverified
        // purchase is still passed to the listener with IABHELPER_VERIFICATION_FAILED, so callers
        // must check the result before granting anything.
        if (!verifyPurchase(publicKey, purchaseData, signature)) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                    "Signature verification failed for sku " + purchase.getSku()), purchase);
            return true;
        }
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        // The remote consume runs on a new thread, and the same Purchase object comes back to the
        // listener through handler.
        new Thread(new Runnable() {
            public void run() {
                final IabResult result;
                // Two checks run first, setup and then the token. Either failure is reported
                // without calling the store.
                if (!setupDone) {
                    result = new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up.");
                } else if (TextUtils.isEmpty(purchase.getToken())) {
                    result = new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
                } else {
                    // The store's code is passed through as it is. A successful consume removes
                    // the item from the store's list of owned items, so it can be bought again.
                    int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
                    // The wording follows the response. For example, response 0 gives Successful
                    // consume of sku followed by the SKU, and any other code gives Error consuming
                    // sku.
                    result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku "
                            : "Error consuming sku ") + purchase.getSku());
                }
                handler.post(new Runnable() {
                    public void run() {
                        listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        }).start();
    }

    /**
     * True when the signature is the data signed with the private key of the game's public key.
     * Without a key nothing verifies.
     */
    static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // A null or empty argument fails at once, without reaching the crypto APIs.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The key is Base64 text of an X.509-encoded RSA public key.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The signed JSON text is checked as its exact UTF-8 bytes, so it must be passed along
            // untouched; re-serialising it would break the check.
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }
}
