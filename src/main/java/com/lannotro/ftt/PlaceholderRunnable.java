/*
 * Runnable with an empty run method; running it has no effect.
 */
package com.lannotro.ftt;

final class PlaceholderRunnable implements Runnable {
    public void run() {
    }
}
