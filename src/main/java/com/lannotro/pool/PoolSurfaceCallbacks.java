/*
 * The game's surface callbacks, which inherit all their behaviour from BaseListener unchanged.
 */
package com.lannotro.pool;

import com.lannotro.ftt.BaseListener;

public class PoolSurfaceCallbacks extends BaseListener {
}
