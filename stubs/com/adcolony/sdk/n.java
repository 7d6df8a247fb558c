package com.adcolony.sdk;

/** Stand-in for AdColony's reward listener. */
public interface n {
    /** On reward. */
    void a(m reward);
}
