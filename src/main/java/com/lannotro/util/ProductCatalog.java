/*
 * Wraps a single Store fixed at construction. IabHelper is such a Store, and it reports itself
 * available once billing setup has finished.
 */
package com.lannotro.util;

/**
 * The game's products as the store sells them.
 */
public class ProductCatalog {
    /**
     * The store the products are bought from.
     */
    public interface Store {
        boolean isAvailable();
    }

    private final Store store;

    public ProductCatalog(Store store) {
        this.store = store;
    }

    public Store getStore() {
        return store;
    }
}
