/*
 * Filled by the billing code and then read and drained by the game. Purchases are keyed by SKU, so
 * a second purchase of the same SKU replaces the first in the map while both stay in the queue.
 */
package com.lannotro.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The products' details and the purchases owned. Owned purchases wait in a queue until they are
 * handled; the most recent purchase stays stored after it leaves the inventory.
 */
public class Inventory {
    private final Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();
    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();
    private final List<Purchase> pending = new ArrayList<Purchase>();
    private Purchase storedPurchase = null;

    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    /**
     * Package-private, so only the billing code adds details.
     */
    void addSkuDetails(SkuDetails details) {
        skuDetails.put(details.getSku(), details);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
        // The queue keeps insertion order, so the first pending purchase is the oldest one not yet
        // handled.
        pending.add(purchase);
        storedPurchase = purchase;
    }

    public void erasePurchase(String sku) {
        // Removes from the map and the queue together. For an unknown SKU the map returns null,
        // and the queue is left as it was.
        pending.remove(purchases.remove(sku));
    }

    public void removeFromQueue(Purchase purchase) {
        // The map is left untouched, so hasPurchase still reports the purchase as owned.
        pending.remove(purchase);
    }

    public Purchase getFirstPendingPurchase() {
        return pending.isEmpty() ? null : pending.get(0);
    }

    public Purchase getStoredPurchase() {
        return storedPurchase;
    }
}
