/*
 * Stand-in for the Facebook SDK's ShareOpenGraphObject (Facebook sharing is an outside service):
 * the og: properties of a shared object.
 */
package com.facebook.share.model;

import android.os.Bundle;

public final class ShareOpenGraphObject {

    private final Bundle properties;

    private ShareOpenGraphObject(Builder builder) {
        properties = new Bundle(builder.properties);
    }

    public static class Builder {
        private final Bundle properties = new Bundle();

        public Builder putString(String key, String value) {
            properties.putString(key, value);
            return this;
        }

        public ShareOpenGraphObject build() {
            return new ShareOpenGraphObject(this);
        }
    }
}
