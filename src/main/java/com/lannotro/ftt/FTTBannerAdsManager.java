/*
 * Gives the engine a banner-ads object whose release call does nothing.
 */
package com.lannotro.ftt;

/**
 * Banner ads; this game shows none, so there is nothing to release.
 */
public class FTTBannerAdsManager {
	public void Destroy() {
	}
}
