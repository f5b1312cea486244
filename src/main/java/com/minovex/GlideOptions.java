package com.minovex;

import com.bumptech.glide.request.RequestOptions;

/**
 * The options type GlideRequests keeps; apply() keeps the GlideOptions type for chaining.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {

    @Override
    public GlideOptions apply(RequestOptions other) {
        // RequestOptions.apply returns this, or a clone of this, so it is a GlideOptions.
        return (GlideOptions) super.apply(other);
    }
}
