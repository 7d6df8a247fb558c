/*
 * A static slot for the main activity, shared within the package.
 */
package com.lannotro.ftt;

/**
 * Holds the activity that opens the engine's links.
 */
public class FTTURLManager {
	static FTTMainActivity activity;
}
