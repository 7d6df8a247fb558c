package com.facebook.appevents;

/** Stand-in for the Facebook app event parameter names. */
public class AppEventsConstants {
    public static final String EVENT_PARAM_CONTENT_ID = "fb_content_id";
    public static final String EVENT_PARAM_CONTENT_TYPE = "fb_content_type";
    public static final String EVENT_PARAM_LEVEL = "fb_level";
    public static final String EVENT_PARAM_REGISTRATION_METHOD = "fb_registration_method";
    public static final String EVENT_PARAM_SUCCESS = "fb_success";
    /**
     * Package-private here, while the Facebook SDK makes this constant public.
     */
    static final String EVENT_PARAM_CURRENCY = "fb_currency";
}
