package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

/**
 * Stand-in for the Facebook app events logger. Each event is kept as a Bundle of its parameters
 * with "_eventName" and, where given, "_valueToSum".
 */
public class AppEventsLogger {
    private static final List<Bundle> events = new ArrayList<Bundle>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    /** Part of the stand-in: the events logged so far, oldest first. */
    public static synchronized List<Bundle> loggedEvents() {
        return new ArrayList<Bundle>(events);
    }

    /**
     * Events are only kept in this process's memory and nothing is sent, where the Facebook SDK
     * uploads logged events to Facebook.
     */
    private static synchronized void keep(String eventName, Double valueToSum, Bundle parameters) {
        Bundle event = parameters == null ? new Bundle() : new Bundle(parameters);
        event.putString("_eventName", eventName);
        if (valueToSum != null) {
            event.putDouble("_valueToSum", valueToSum);
        }
        events.add(event);
    }

    public void logEvent(String eventName, Bundle parameters) {
        keep(eventName, null, parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        keep(eventName, valueToSum, parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency.getCurrencyCode());
        keep("fb_mobile_purchase", purchaseAmount.doubleValue(), parameters);
    }
}
