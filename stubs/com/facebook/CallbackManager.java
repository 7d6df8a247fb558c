package com.facebook;

import android.content.Intent;

/** Stand-in for the Facebook SDK's callback manager: it hands activity results to the SDK's flows. */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
