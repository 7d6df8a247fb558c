package com.adcolony.sdk;

/** Stand-in for AdColony's reward, handed to the reward listener when a rewarded view ends. */
public class m {
}
