/*
 * Tests FTTIAP purchases against a fake billing service bound in place of the store, with Adjust
 * and Facebook event loggers checked as well. Each test starts the game and creates a fresh RSA
 * key pair. The public key goes to FTTIAP through init(), and the private key signs store grants.
 * Most flows run init() first: bind the store, register the key and SKU, and wait for the product
 * query. They then call buy() to open the store screen and screenResult() to hand its result back,
 * waiting on status strings, because the work finishes asynchronously.
 */
package com.lannotro.ftt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.adjust.sdk.Adjust;
import com.facebook.appevents.AppEventsLogger;

import com.android.vending.billing.InAppBillingService;
import com.lannotro.pool.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {
    /**
     * The single product both registered with FTTIAP and listed by the fake store.
     */
    private static final String SKU = "coins_100";

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    /**
     * Only a purchase signed with this pair's private key passes FTTIAP's check of the public key.
     */
    private KeyPair gameKeys;

    @Before
    public void startGame() throws Exception {
        activity = GameHarness.start().get();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        gameKeys = generator.generateKeyPair();
        // Listed as a formatted price, a price in micros (4.99 × 1,000,000) and a currency code.
        InAppBillingService.addProduct(SKU, "€4.99", 4990000, "EUR");
    }

    private void storeInstalled() {
        // bindService with this action and package is answered with the fake service; tests that
        // skip storeInstalled get nothing bound.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), new InAppBillingService(app));
    }

    private void init() throws Exception {
        // The public key is passed as its encoded bytes in unwrapped Base64, and the SKU count of
        // 1 matches the single AddSku.
        FTTIAP.SetPublicKeyAndSkuCount(Base64.encodeToString(gameKeys.getPublic().getEncoded(), Base64.NO_WRAP), 1);
        FTTIAP.AddSku(SKU);
        FTTIAP.Init();
        // Init completes asynchronously, so the helper waits until the status leaves EAIAP_NONE.
        awaitStatusOtherThan(FTTIAP.IapStatus.EAIAP_NONE);
    }

    private static void awaitStatusOtherThan(final FTTIAP.IapStatus status) throws Exception {
        // Compares by enum name, because FTTIAP exposes its status as a string.
        GameHarness.await(() -> !FTTIAP.GetStatusString().equals(status.toString()));
    }

    /** The engine starts a purchase; returns the store's purchase screen. */
    private Intent buy() {
        // Setting PURCHASING first gives screenResult a state to wait to leave. Buy raises an
        // IntentSender whose send opens the store screen returned below.
        FTTIAP.SetStatusString("EAIAP_PURCHASING");
        FTTIAP.Buy(SKU);
        shadowOf(activity).getLastIntentSenderRequest().send();
        return shadowOf(app).getNextStartedActivity();
    }

    /** The purchase screen's result reaches the game. */
    private void screenResult(int resultCode, Intent data) throws Exception {
        ((FTTMainActivity) activity).onActivityResult(FTTIAP.RC_REQUEST, resultCode, data);
        // Blocks until handling of the screen's result has moved the status on from PURCHASING.
        awaitStatusOtherThan(FTTIAP.IapStatus.EAIAP_PURCHASING);
    }

    private void boughtWithGrant() throws Exception {
        storeInstalled();
        init();
        // Signed with the game's own private key, so the signature check passes.
        InAppBillingService.grant(SKU, gameKeys.getPrivate());
        Intent screen = buy();
        screenResult(Activity.RESULT_OK, InAppBillingService.pay(screen));
    }

    @Test
    public void productQueryGivesPricesAndRevenue() throws Exception {
        storeInstalled();
        init();

        assertEquals("EAIAP_PRODUCTREQUEST_SUCCESS", FTTIAP.GetStatusString());
        assertEquals("€4.99", FTTIAP.GetPrice(SKU));
        assertEquals(4990000, FTTIAP.GetPriceMicros(SKU));
        assertEquals("EUR", FTTIAP.GetCurrencyCode(SKU));
        // Expected revenue is 0.7 × 4.99 × 0.8333333, about 2.9108.
        assertEquals(0.7 * 4.99 * 0.8333333f, FTTIAP.GetRevenueValue(SKU), 1e-6);
        assertTrue(FTTIAP.SkuEnabled(SKU));
        // A SKU never registered has no price.
        assertNull(FTTIAP.GetPrice("unknown"));
    }

    @Test
    public void withoutTheStoreTheProductQueryFails() throws Exception {
        // No store is bound here, and "key" is not an encoded key.
        FTTIAP.SetPublicKeyAndSkuCount("key", 1);
        FTTIAP.AddSku(SKU);
        FTTIAP.Init();
        // Init is called a second time after the main looper has drained; the query still ends in
        // PRODUCTREQUEST_FAILED with the SKU disabled.
        GameHarness.idle();
        FTTIAP.Init();
        awaitStatusOtherThan(FTTIAP.IapStatus.EAIAP_NONE);

        assertEquals("EAIAP_PRODUCTREQUEST_FAILED", FTTIAP.GetStatusString());
        assertFalse(FTTIAP.SkuEnabled(SKU));
    }

    @Test
    public void aNegativePriceSendsTheNegativeIapEvent() throws Exception {
        ((FTTAnalyticsManager) FTTMainActivity.GetAnalyticsManager()).Init("stream", "app", "buy", "fail", "unknown", "", "", "", true);
        // The stock product is re-listed at a negative price, after analytics are set up on the
        // line above with stream name "stream".
        InAppBillingService.addProduct(SKU, "-€1.00", -1000000, "EUR");
        storeInstalled();
        init();

        assertTrue(FTTIAP.GetRevenueValue(SKU) < 0);

        // Exactly one record is stored under the cache folder named after that stream, carrying
        // the NEGATIVE_IAP_FOUND type and the price in micros as attribute0.
        File[] records = new File(app.getCacheDir(), "kinesis_firehose_recorder/stream").listFiles();
        assertEquals(1, records.length);
        String record = new String(java.nio.file.Files.readAllBytes(records[0].toPath()));
        assertTrue(record.contains("\"event_type\": \"NEGATIVE_IAP_FOUND\""));
        assertTrue(record.contains("\"event_attribute0\": \"-1000000\""));
    }

    @Test
    public void anUnpaidPurchaseFailsAndBackingOutCancels() throws Exception {
        storeInstalled();
        init();

        // Without a grant, paying on the screen still returns OK, but the purchase fails and is
        // not owned.
        screenResult(Activity.RESULT_OK, InAppBillingService.pay(buy()));
        assertEquals("EAIAP_PURCHASE_FAILED", FTTIAP.GetStatusString());
        assertFalse(FTTIAP.HasPurchased(SKU));

        buy();
        // Backing out gives RESULT_CANCELED, reported as cancelled rather than failed.
        screenResult(Activity.RESULT_CANCELED, InAppBillingService.backOut());
        assertEquals("EAIAP_PURCHASE_CANCELLED", FTTIAP.GetStatusString());
    }

    @Test
    public void withoutAHelperABuyFailsAtOnce() {
        // Init was never called, so Buy fails synchronously, with no wait needed.
        FTTIAP.Buy(SKU);

        assertEquals("EAIAP_PURCHASE_FAILED", FTTIAP.GetStatusString());
    }

    @Test
    public void aGrantedPurchaseIsOwnedWithItsSignedData() throws Exception {
        boughtWithGrant();

        assertEquals("EAIAP_PURCHASE_SUCCESS", FTTIAP.GetStatusString());
        assertTrue(FTTIAP.HasPurchased(SKU));
        // Not yet consumed, the SKU is still reported as an incomplete purchase.
        assertEquals(SKU, FTTIAP.GetIncompletePurchase());
        assertTrue(FTTIAP.GetOrderID(SKU).startsWith("GPA."));
        assertTrue(FTTIAP.GetPurchaseData(SKU).contains("\"productId\":\"" + SKU + "\""));
        assertNotNull(FTTIAP.GetDataSignature(SKU));
    }

    @Test
    public void aLoggedPurchaseReachesAdjustAndFacebookWithItsRevenue() throws Exception {
        FTTAnalyticsManager analytics = (FTTAnalyticsManager) FTTMainActivity.GetAnalyticsManager();
        // The third argument, "buy-token", is the prefix the Adjust event is checked for.
        analytics.Init("stream", "app", "buy-token", "fail", "unknown", "", "", "", true);
        boughtWithGrant();

        analytics.LogPurchase(SKU);

        // String.valueOf of about 2.9108 begins "2.9108", the six characters matched after the
        // token.
        double revenue = 0.7 * 4.99 * 0.8333333f;
        String adjustEvent = Adjust.trackedEvents().get(Adjust.trackedEvents().size() - 1);
        assertTrue(adjustEvent, adjustEvent.startsWith("buy-token " + String.valueOf(revenue).substring(0, 6)));
        assertTrue(adjustEvent.endsWith(" EUR"));
        List<Bundle> events = AppEventsLogger.loggedEvents();
        Bundle purchase = events.get(events.size() - 1);
        assertEquals("fb_mobile_purchase", purchase.getString("_eventName"));
        assertEquals(revenue, purchase.getDouble("_valueToSum"), 1e-6);
        assertEquals("EUR", purchase.getString("fb_currency"));
    }

    @Test
    public void aPurchaseSignedWithAnotherKeyIsRefused() throws Exception {
        storeInstalled();
        init();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        // A grant signed by an unrelated key fails verification against the game's public key.
        InAppBillingService.grant(SKU, generator.generateKeyPair().getPrivate());

        screenResult(Activity.RESULT_OK, InAppBillingService.pay(buy()));

        assertEquals("EAIAP_PURCHASE_FAILED", FTTIAP.GetStatusString());
        assertFalse(FTTIAP.HasPurchased(SKU));
    }

    @Test
    public void consumingErasesThePurchase() throws Exception {
        boughtWithGrant();

        // Consumption is asynchronous, so the test waits for the status to leave CONSUMING.
        FTTIAP.Consume(SKU);
        awaitStatusOtherThan(FTTIAP.IapStatus.EAIAP_CONSUMING);
        assertEquals("EAIAP_CONSUME_SUCCESS", FTTIAP.GetStatusString());
        assertFalse(FTTIAP.HasPurchased(SKU));
        assertNull(FTTIAP.GetIncompletePurchase());

        // With nothing owned any more, CheckPurchaseAndConsume returns false and sets
        // CONSUME_FAILED.
        assertFalse(FTTIAP.CheckPurchaseAndConsume(SKU));
        assertEquals("EAIAP_CONSUME_FAILED", FTTIAP.GetStatusString());

        // A fresh inventory query confirms the store side too.
        FTTIAP.QueryInventoryAsync();
        GameHarness.await(() -> FTTIAP.GetStatusString().equals("EAIAP_PRODUCTREQUEST_SUCCESS"));
        assertFalse("the store no longer lists it", FTTIAP.HasPurchased(SKU));
    }

    @Test
    public void statusStringsNameTheStatus() {
        FTTIAP.SetStatusString("EAIAP_CONSUMING");
        assertEquals("EAIAP_CONSUMING", FTTIAP.GetStatusString());
        // EAIAP_COUNT is not accepted as a status, so the previous status stays; the count of
        // statuses is 11.
        FTTIAP.SetStatusString("EAIAP_COUNT");
        assertEquals("EAIAP_CONSUMING", FTTIAP.GetStatusString());
        assertEquals(11, FTTIAP.GetIAPStatusCount());
        FTTIAP.ResetStatus();
        assertEquals("EAIAP_NONE", FTTIAP.GetStatusString());
    }
}
