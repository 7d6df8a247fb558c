package com.lannotro.pool;

import com.lannotro.ftt.BaseListener;

public class DefaultAdHandler extends BaseListener {
}
