/*
 * Static lookup of per-currency float factors keyed by three-letter code, filled once when the
 * class loads and read only through getRate.
 */
package com.lannotro.ftt;

import java.util.Map;
import java.util.TreeMap;

class CurrencyRates {
    /**
     * TreeMap orders keys by case-sensitive string comparison; entries are only added in the
     * static block below.
     */
    private static Map<String, Float> _rates = new TreeMap<String, Float>();
    static {
        _rates.put( "AED", 0.952381f );
        _rates.put( "EUR", 0.8333333f );
        _rates.put( "AUD", 0.9090909f );
        _rates.put( "BGL", 0.8333333f );
        _rates.put( "BHD", 0.952381f );
        _rates.put( "CNY", 0.98039216f );
        _rates.put( "CZK", 0.82644624f );
        _rates.put( "DKK", 0.8f );
        _rates.put( "GBP", 0.8333333f );
        _rates.put( "HRK", 0.8f );
        _rates.put( "HUF", 0.78740156f );
        _rates.put( "INR", 0.84745765f );
        _rates.put( "KRW", 0.9090909f );
        _rates.put( "NOK", 0.8f );
        _rates.put( "NZD", 0.86956525f );
        _rates.put( "PLN", 0.8130081f );
        _rates.put( "RON", 0.8403361f );
        _rates.put( "RUB", 0.8333333f );
        _rates.put( "SAR", 0.952381f );
        _rates.put( "SEK", 0.8f );
        _rates.put( "TRY", 0.84745765f );
        _rates.put( "TWD", 0.9259259f );
        _rates.put( "ZAR", 0.86956525f );
        _rates.put( "MYR", 0.9433963f );
        _rates.put( "CSD", 0.8333333f );
        _rates.put( "SGD", 0.9345794f );
        _rates.put( "BRL", 0.8f );
    }

    /**
     * Returns the stored factor, or 1 for any code not in the table; e.g. "GBP" gives 0.8333333f
     * while "USD", absent, gives 1, and so does "gbp" because matching is exact.
     */
    public static float getRate( String currencyCode ) {
        Float retval = CurrencyRates._rates.get( currencyCode );
        return ( ( retval == null ) ? 1 : retval );
    }
} // CurrencyRates
