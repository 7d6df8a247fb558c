/*
 * Abstract, empty base for GraphicsView.Listener implementations, adding no members.
 */
package com.lannotro.ftt;

public abstract class BaseListener implements GraphicsView.Listener {}
