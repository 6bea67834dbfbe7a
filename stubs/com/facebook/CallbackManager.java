package com.facebook;

import android.content.Intent;

/** Stands in for the Facebook SDK's CallbackManager (not rebuilt). */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
