/*
 * Parses one entry of the store's details list in the constructor. Only productId is required, and
 * a missing field throws JSONException.
 */
package com.lannotro.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the store lists them: its formatted price, the price in micros and its
 * currency.
 */
public class SkuDetails {
    private final String sku;
    private final String price;
    private final long priceMicros;
    private final String currencyCode;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        sku = o.getString("productId");
        // The display price is kept exactly as the store formatted it, and a missing price becomes
        // an empty string.
        price = o.optString("price");
        // Micros are millionths of the currency unit, so 990000 with code USD means 0.99 dollars.
        // A missing field gives 0.
        priceMicros = o.optLong("price_amount_micros");
        currencyCode = o.optString("price_currency_code");
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceMicros() {
        return priceMicros;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
}
