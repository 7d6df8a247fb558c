package com.google.android.gms.ads;

/** Stand-in for the Mobile Ads SDK's ad value: what an impression earned. */
public class f_2 {
    private final String currencyCode;
    private final int precisionType;
    private final long valueMicros;

    public f_2(int precisionType, String currencyCode, long valueMicros) {
        this.precisionType = precisionType;
        this.currencyCode = currencyCode;
        this.valueMicros = valueMicros;
    }

    /** Currency code. */
    public String a() {
        return currencyCode;
    }

    /** Precision type. */
    public int b() {
        return precisionType;
    }

    /** Value in micros. */
    public long c() {
        return valueMicros;
    }
}
