/*
 * Wraps the in-app billing helper behind static calls and reports progress through one shared
 * status value that callers poll. Setup runs SetPublicKeyAndSkuCount, then AddSku for each
 * product, then Init, which creates the helper and queries inventory for the collected SKUs.
 * Purchases, consumes and inventory queries finish asynchronously in the three listeners. Those
 * listeners set the status and either replace or edit the shared inventory. The price, order and
 * purchase getters read that inventory and return null, 0 or false until it has arrived.
 */
package com.lannotro.ftt;

import android.content.Context;
import android.os.Handler;

import com.lannotro.util.IabHelper;
import com.lannotro.util.IabResult;
import com.lannotro.util.Inventory;
import com.lannotro.util.ProductCatalog;
import com.lannotro.util.Purchase;
import com.lannotro.util.SkuDetails;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class FTTIAP
{     
    /**
     * States of the most recent billing request, stored in status and read by callers by name
     * through GetStatusString.
     */
    public static enum IapStatus
    {
        EAIAP_NONE,
        EAIAP_PRODUCTREQUEST,
        EAIAP_PRODUCTREQUEST_FAILED,
        EAIAP_PRODUCTREQUEST_SUCCESS,
        EAIAP_PURCHASING,
        EAIAP_PURCHASE_SUCCESS,
        EAIAP_PURCHASE_FAILED,
        EAIAP_PURCHASE_CANCELLED,       
        EAIAP_CONSUMING,
        EAIAP_CONSUME_FAILED,
        EAIAP_CONSUME_SUCCESS,
        
        /**
         * Not a real state: its ordinal (11) is the bound used by SetStatusString and
         * GetIAPStatusCount, so new states must be declared before it.
         */
        EAIAP_COUNT
    }
    
    /**
     * Handed to the helper only when Init creates it, so changing it after the helper exists does
     * not reach the helper.
     */
    static String publicKey;    
    
    /**
     * Both must be set before Init, which builds the helper from them; Buy also passes
     * mainActivity as the activity that launches the purchase flow.
     */
    static Context context;
    static FTTMainActivity mainActivity;
        
    //--------------------------------------------------------------------------------------------------------------
    //      GOOGLE IAB
    //--------------------------------------------------------------------------------------------------------------
    
    private static String TAG = "FTTIAP";
    static IabHelper helper;
    static ProductCatalog productCatalog;
    
    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;

    /**
     * Created empty by SetPublicKeyAndSkuCount; AddSku appends to it and every inventory query
     * sends the whole list.
     */
    static List<String> skuList;            // all products for this app
    /**
     * SkuEnabled reports false for any SKU in this set while the store is available.
     */
    static Set<String>  disabledSkus = new HashSet<String>();       // SKUs that are currently not enabled
    static boolean      debugLogging = false;

    /**
     * Precondition: SetPublicKeyAndSkuCount must have run, since skuList is null until then.
     * Duplicates are appended as given, and SKUs added after Init only affect later queries.
     */
    public static void AddSku(String sku)
    {
        FTTMainActivity.isAmazon();
        skuList.add(sku);        
    }
    
    /**
     * When the helper exists the status is left as it is; the outcome is set later by
     * purchaseListener.
     */
    public static void Buy(String sku)
    {
        DebugLog.debug(TAG, "Buy");
    
        boolean haveHelper = false;
        FTTMainActivity.isAmazon();
        if (helper != null)
        {       
            // random developer payload for the purchase
            Random rand = new SecureRandom();
            String devString = "";
            // Builds a 36-character payload: nextInt(93) yields 0 to 92, so adding 33 gives
            // character codes 33 to 125, e.g. 0 becomes '!' and 92 becomes '}'.
            for (int idx = 0; idx < 36; idx++)
            {
                int randInt = rand.nextInt(93);
                if (randInt < 0)
                    randInt *= -1;
                randInt += 33;
                devString += Character.toString ((char)randInt);
            }
            haveHelper = true;
            helper.launchPurchaseFlow(mainActivity, sku, RC_REQUEST, purchaseListener, devString);
        }   
        
        // Without a helper no listener will ever fire, so the failure is reported at once.
        if (!haveHelper)
            setStatus(IapStatus.EAIAP_PURCHASE_FAILED);
    }
    
    public static void Consume(String sku)
    {
        // Set before any check, so a caller sees CONSUMING even when the failure below follows
        // straight away.
        setStatus(IapStatus.EAIAP_CONSUMING);
        
        boolean haveHelper = false;
        
        Purchase purchase = null;
        if( inventory != null )
        {
            purchase = inventory.getPurchase( sku );
        }
        
        // erase before sending it to consume
        inventory.removeFromQueue(purchase);
        
        FTTMainActivity.isAmazon();
        
        // Needs both a helper and an owned purchase; otherwise consumeListener will never run, so
        // the failure is set here instead.
        if ( helper != null && purchase != null)
        {            
            helper.consumeAsync(purchase, consumeListener);
            
            haveHelper = true;
        }
        
        if (!haveHelper)
        {
            setStatus( IapStatus.EAIAP_CONSUME_FAILED );            
        }
    }
    
    public static boolean HasPurchased(String sku)
    {
        if( inventory != null )
        {
            return inventory.hasPurchase( sku );
        }
        
        return false;
    }
    
    public static boolean AllPurchasesDisabled()
    {
        return purchasesDisabled;
    }
    
    /**
     * The store checks come first, so a missing or unavailable store disables every SKU regardless
     * of disabledSkus.
     */
    public static boolean SkuEnabled( String sku )
    {
        if( productCatalog.getStore() == null )
        {
            return false;
        }
        
        if( !productCatalog.getStore().isAvailable() )
        {
            return false;
        }
        
        return !disabledSkus.contains(sku);
    }        
    
    public static void ErasePurchase( String sku )
    {
        inventory.erasePurchase( sku );
    }
    
    /**
     * Returns whether the SKU is owned in the current inventory. When it is, the consume outcome
     * arrives later via consumeListener; when not, CONSUME_FAILED is set at once, so the caller
     * reaches a final status either way.
     */
    public static boolean CheckPurchaseAndConsume( String sku )
    {
        boolean hasPurchased = HasPurchased(sku);
        
        if( hasPurchased )
        {
            Consume( sku );
        }
        else
        {
            setStatus( IapStatus.EAIAP_CONSUME_FAILED );
        }
        
        return hasPurchased;
    }
    
    /**
     * pdSKUCount only sizes the initial capacity; the list starts empty and is replaced on every
     * call, dropping any SKUs added before.
     */
    public static void SetPublicKeyAndSkuCount(String key, int pdSKUCount) 
    {
        publicKey = key;

        skuList = new ArrayList<String>(pdSKUCount);            
        
        FTTMainActivity.isAmazon();
        skuList = new ArrayList<String>(pdSKUCount);
    }

    /**
     * The first call creates the helper and catalog and starts setup, and the inventory query runs
     * only once setup succeeds. Later calls reuse the helper and just query again. A failed setup
     * only logs an error and leaves the status unchanged.
     */
    public static void Init() 
    {   
        debugLogging = false;
        FTTMainActivity.isAmazon();

        if (helper == null) 
        {                
            helper = new IabHelper(context, mainActivity,
                    publicKey, debugLogging);
            productCatalog = new ProductCatalog(helper);

            // Initialize the SDK
            helper.startSetup(new IabHelper.OnIabSetupFinishedListener() 
            {
                @Override
                public void onIabSetupFinished(IabResult result) 
                {
                    if (!result.isSuccess()) 
                    {
                        // Oh noes, there was a problem.
                        logError("Problem setting up in-app billing: " + result);
                        return;
                    }
                    // The Handler is created on the thread that runs this callback and binds to
                    // that thread's Looper.
                    helper.handler = new Handler();
                    helper.queryInventoryAsync(true, skuList, inventoryListener);                        
                }
            });
            helper.enableDebugLogging(debugLogging);
        }
        else
        {                
            helper.queryInventoryAsync(true, skuList, inventoryListener);
        }
    }
        
    /**
     * Does nothing until Init has created the helper; the result replaces the inventory through
     * inventoryListener.
     */
    public static void QueryInventoryAsync()
    {
        if( helper != null )
        {
            helper.queryInventoryAsync(true, skuList, inventoryListener);
        }
    }
        
    /**
     * Returns null while no inventory has been received.
     */
    public static String GetPrice(String sku)
    {
        SkuDetails skuDetails = getSkuDetails(sku);
        if( skuDetails != null )
        {
            DebugLog.debug(TAG, "GetPrice: " + skuDetails.getPrice());
            return skuDetails.getPrice();
        }   
        
        return null;            
    }
    
    /**
     * The price is in millionths of the currency unit; returns 0 while no inventory has been
     * received.
     */
    public static long GetPriceMicros( String sku )
    {
        SkuDetails skuDetails = getSkuDetails(sku);
        if( skuDetails != null )
        {
            DebugLog.debug(TAG, "GetPriceMicros: " + skuDetails.getPrice());
            return skuDetails.getPriceMicros();
        }
        
        return 0;
    }
    
    public static String GetCurrencyCode( String sku )
    {
        SkuDetails skuDetails = getSkuDetails(sku);
        if( skuDetails != null )
        {
            DebugLog.debug(TAG, "GetCurrency: " + skuDetails.getCurrencyCode());
            return skuDetails.getCurrencyCode();
        }
        
        return null;
    }
    
    /**
     * Keeps 70% of the price, converts micros to whole units and scales by the currency's rate:
     * 1,990,000 micros gives 0.7 × 1.99 = 1.393 before the rate. A negative price is first
     * reported to the analytics recorder and still goes through the same formula.
     */
    public static double GetRevenueValue( String sku )
    {
        long priceAmountMicros = GetPriceMicros(sku);
        String code = GetCurrencyCode(sku);
        
        if (priceAmountMicros < 0)
        {
            FTTAnalyticsManager analyticsManager = (FTTAnalyticsManager) FTTMainActivity.GetAnalyticsManager();
            if (analyticsManager != null && analyticsManager.recorder != null)
            {
                analyticsManager.recorder.sendNegativeIapEvent(priceAmountMicros);
            }
        }
        
        double revenueValue = 0.7 * priceAmountMicros / 1000000.0;
        
        revenueValue *= CurrencyRates.getRate(code);
        DebugLog.debug( TAG, "GetPriceAmountMicros: " + revenueValue);
        
        return revenueValue;
    }
    
    /**
     * Shared lookup for the three price getters; returns null whenever no inventory has been
     * received.
     */
    public static SkuDetails getSkuDetails(String sku)
    {
        if( inventory == null )
        {
            return null;
        }
        
        return inventory.getSkuDetails(sku);
    }
    
    public static String GetDataSignature( String sku )
    {
        if( inventory != null )
        {
            return inventory.getPurchase( sku ).getSignature();
        }
        
        return null;
    }
    
    public static String GetPurchaseData( String sku )
    {
        if( inventory != null )
        {
            return inventory.getPurchase( sku ).getPurchaseData();
        }
        
        return null;
    }
    
    /**
     * Returns the SKU of the inventory's first pending purchase, or null when there is none or no
     * inventory yet.
     */
    public static String GetIncompletePurchase()
    {
        if( inventory != null )
        {
            Purchase firstPendingPurchase = inventory.getFirstPendingPurchase();
            
            if( firstPendingPurchase != null )
            {
                return firstPendingPurchase.getSku();
            }
        }
        
        return null;
    }
    
    /**
     * Calls getStoredPurchase twice; both calls read the same inventory state.
     */
    public static String GetStoredOrderID( String sku )
    {                   
        return getStoredPurchase(sku) != null ? getStoredPurchase(sku).getOrderId() : null;
    }
    
    public static String GetOrderID( String sku )
    {
        if( inventory != null )
        {
            return inventory.getPurchase( sku ).getOrderId();
        }
        
        return null;
    }
    
    public static void GetUserData()
    {
        FTTMainActivity.isAmazon();
    }

    /**
     * Returns null until Init has created the helper.
     */
    public static String GetPublicKey()
    {
        return helper != null ? helper.getPublicKey() : null;
    }
    //--------------------------------------------------------------------------------------------------------------
    //      IAP STATUS
    //--------------------------------------------------------------------------------------------------------------

    static IapStatus status = IapStatus.EAIAP_NONE;
    
    static boolean purchasesDisabled = false;

    static Set<String> pendingSkus = null;

    /**
     * Replaced as a whole by each successful inventory query; a failed query keeps the previous
     * inventory.
     */
    static Inventory inventory = null;
    
    public static void ResetStatus()
    {
    	setStatus(IapStatus.EAIAP_NONE);
    }
    
    /**
     * Matches the enum constant name exactly, e.g. "EAIAP_CONSUMING". The loop stops before
     * EAIAP_COUNT, so that name is rejected. Unknown names only log an error and leave the status
     * unchanged.
     */
    public static void SetStatusString( String set )
    {
    	for( int i = 0; i < IapStatus.EAIAP_COUNT.ordinal(); i++ )
    	{
    		if( set.equals( IapStatus.values()[i].toString() ) )
    		{
    			setStatus( IapStatus.values()[i] );
    			return;
    		}
    	}
    	
    	DebugLog.error( TAG, "Set Status to: " + set + "Unhandled in FTTIAP");
    }
    
    public static int GetIAPStatusCount()
    {
    	return IapStatus.EAIAP_COUNT.ordinal();
    }
    
    public static String GetStatusString()
    {
    	return status.toString();
    }
    
    /**
     * Every state change goes through here, so each transition is logged with its old and new
     * value.
     */
    public static void setStatus( IapStatus newStatus )
    {
        DebugLog.debug( TAG, "SetStatus: from " + status + " to " + newStatus );
        status = newStatus;
    }

    //--------------------------------------------------------------------------------------------------------------
    //      GOOGLE IAB LISTENER METHODS
    //--------------------------------------------------------------------------------------------------------------

    // Callback for when a purchase is finished
    static IabHelper.OnIabPurchaseFinishedListener purchaseListener 
                = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            
            // Adds the new purchase to the current inventory, so HasPurchased and the order
            // getters see it without another query.
            if (result.isSuccess() ) 
            {
                // Success: we own the item!
                inventory.addPurchase(purchase);                
                setStatus( IapStatus.EAIAP_PURCHASE_SUCCESS );
            }
            else
            {
                // failure; -1005 means the user cancelled
                if( result.getResponse() == -1005 )
                {
                    setStatus( IapStatus.EAIAP_PURCHASE_CANCELLED );                    
                }
                else
                {
                    setStatus( IapStatus.EAIAP_PURCHASE_FAILED );
                }
            }                        
        }
    };
    
    // Query inventory listener; used when the IAP Helper finished getting inventory.
    static IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory iapInventory) {
            if (!result.isSuccess()) {
                logError("Failed to query inventory: " + result);
                setStatus( IapStatus.EAIAP_PRODUCTREQUEST_FAILED );
                return;
            }
            inventory = iapInventory;
            
            setStatus( IapStatus.EAIAP_PRODUCTREQUEST_SUCCESS );
        }
    };

    //     Listener for when a purchase is consumed
    static IabHelper.OnConsumeFinishedListener consumeListener 
                = new IabHelper.OnConsumeFinishedListener() {
        // The purchase is erased from the inventory after both outcomes, so it leaves memory
        // whether or not the consume succeeded.
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            
            if (result.isSuccess()) 
            {
                setStatus( IapStatus.EAIAP_CONSUME_SUCCESS );                        
            } 
            else 
            {
                logError("Error while consuming: " + result);
                setStatus( IapStatus.EAIAP_CONSUME_FAILED );
            }
            
            // the result has been reported, so remove this purchase from memory
            inventory.erasePurchase(purchase.getSku());
        }
    };

    //--------------------------------------------------------------------------------------------------------------
    //      GOOGLE IAB UTILITY FUNCTIONS    
    //--------------------------------------------------------------------------------------------------------------

    static void logError(String msg) 
    {
        DebugLog.error(TAG,  "**** IAP Error: " + msg);
    }

    /**
     * Compares against the inventory's single stored purchase and returns it only when its SKU
     * matches the one requested.
     */
    public static Purchase getStoredPurchase( String sku )
    {
        if( inventory != null )
        {
        	Purchase purchase = inventory.getStoredPurchase();
            if (purchase.getSku().equals(sku))
            {
                return purchase;
            }
        }
        
        return null;
    }

}
