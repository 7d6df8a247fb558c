/*
 * Runnable whose run method does nothing when it is executed.
 */
package com.lannotro.ftt;

class NoopRunnable implements  Runnable
{
	public void run()
	{
		return;
	}
}
