/*
 * Stand-in for the Facebook SDK's ShareOpenGraphAction (facebook-share), written from the app's
 * callers: an Open Graph action type and its string properties.
 */
package com.facebook.share.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only string properties, unlike the SDK's action, which also takes numbers, booleans and
 * objects; build copies them, so later puts on the builder leave the built action unchanged.
 */
public final class ShareOpenGraphAction {

    private final String actionType;
    private final Map<String, String> properties;

    private ShareOpenGraphAction(Builder builder) {
        actionType = builder.actionType;
        properties = new HashMap<>(builder.properties);
    }

    public String getActionType() {
        return actionType;
    }

    public String getString(String key) {
        return properties.get(key);
    }

    public static final class Builder {

        private String actionType;
        private final Map<String, String> properties = new HashMap<>();

        public Builder setActionType(String actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder putString(String key, String value) {
            properties.put(key, value);
            return this;
        }

        public ShareOpenGraphAction build() {
            return new ShareOpenGraphAction(this);
        }
    }
}
