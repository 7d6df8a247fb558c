package com.lannotro.pool;

import com.lannotro.ftt.FTTNativeDialog;

/**
 * Forwards all five arguments unchanged to the base implementation.
 */
public class PoolNativeDialog extends FTTNativeDialog {

    @Override
    public void ShowNativeDialog(String title, String message, String okButtonLabel, String cancelButtonLabel, String ID ) {
        super.ShowNativeDialog(title, message, okButtonLabel, cancelButtonLabel, ID);
    }


}
