package com.android.vending.billing;

import android.os.Bundle;

/**
 * Stand-in for the interface of the Play billing service (version 3 of its API), which the app
 * binds to with the action com.android.vending.billing.InAppBillingService.BIND.
 */
public interface IInAppBillingService {
    int isBillingSupported(int apiVersion, String packageName, String type);

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle);

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload);

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken);

    int consumePurchase(int apiVersion, String packageName, String purchaseToken);
}
