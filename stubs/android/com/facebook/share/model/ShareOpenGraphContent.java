/*
 * Stand-in for the Facebook SDK's ShareOpenGraphContent (facebook-share), written from the app's
 * callers: an Open Graph action to share and the property that previews it.
 */
package com.facebook.share.model;

public final class ShareOpenGraphContent {

    private final String previewPropertyName;
    private final ShareOpenGraphAction action;

    private ShareOpenGraphContent(Builder builder) {
        previewPropertyName = builder.previewPropertyName;
        action = builder.action;
    }

    public String getPreviewPropertyName() {
        return previewPropertyName;
    }

    public ShareOpenGraphAction getAction() {
        return action;
    }

    public static final class Builder {

        private String previewPropertyName;
        private ShareOpenGraphAction action;

        public Builder setPreviewPropertyName(String previewPropertyName) {
            this.previewPropertyName = previewPropertyName;
            return this;
        }

        public Builder setAction(ShareOpenGraphAction action) {
            this.action = action;
            return this;
        }

        public ShareOpenGraphContent build() {
            return new ShareOpenGraphContent(this);
        }
    }
}
