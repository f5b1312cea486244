// Stand-in for the MoPub SDK (compile-only): native layout ids.
package com.mopub.nativeads;

/**
 * Builder drops every view id except layoutId; MoPub's ViewBinder stores them.
 */
public class ViewBinder {
    final int layoutId;
    ViewBinder(int layoutId) { this.layoutId = layoutId; }
    public static final class Builder {
        private final int layoutId;
        public Builder(int layoutId) { this.layoutId = layoutId; }
        public Builder mainImageId(int id) { return this; }
        public Builder iconImageId(int id) { return this; }
        public Builder titleId(int id) { return this; }
        public Builder textId(int id) { return this; }
        public Builder callToActionId(int id) { return this; }
        public Builder privacyInformationIconImageId(int id) { return this; }
        public ViewBinder build() { return new ViewBinder(layoutId); }
    }
}
