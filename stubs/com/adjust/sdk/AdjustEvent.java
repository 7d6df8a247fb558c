package com.adjust.sdk;

/** Stand-in for an Adjust event: its token and any revenue. */
public class AdjustEvent {
    private final String eventToken;
    private Double revenue;
    private String currency;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    /**
     * A text form only this class defines; Adjust.trackedEvents() returns it.
     */
    @Override
    public String toString() {
        return revenue == null ? eventToken : eventToken + " " + revenue + " " + currency;
    }
}
