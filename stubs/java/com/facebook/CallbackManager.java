/*
 * Stand-in for the Facebook SDK's CallbackManager (Facebook sign-in is an outside service). The
 * stand-in login opens no Facebook activity, so no activity result carries a login back:
 * LoginManager answers the registered callback itself, and onActivityResult handles nothing.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
