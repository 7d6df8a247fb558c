package com.lannotro.ftt;

// A queued timed notification.
class TimedNotification 
{
	/**
	 * Delay in seconds, counted from when SendAllTimedNotifications runs.
	 */
	int timeSeconds;
	String title;
	String body;
	int reward;
	int type;
	boolean usesPlatformCheck;
}
