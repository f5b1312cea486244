/*
 * Adds option setters and covariant overrides to Glide's RequestBuilder. Each setter edits the
 * options that getMutableOptions returns and stores them back through options(). Each override
 * casts Glide's return value back to this type. The setters therefore build up one options object
 * that the request is later made from.
 */
package com.minovex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Request builder of GlideRequests. The option methods change this request's own options and
 * return this builder, so they chain with load(), listener() and into().
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {

    /**
     * Package-private, so only code in this package creates builders.
     */
    GlideRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Replaces this request's options with the edited ones and returns this builder, so a chain of
     * setters keeps the subclass type.
     */
    private GlideRequestBuilder<TranscodeType> options(RequestOptions options) {
        this.requestOptions = options;
        return this;
    }

    public GlideRequestBuilder<TranscodeType> priority(Priority priority) {
        // In a chain such as priority(Priority.HIGH).diskCacheStrategy(DiskCacheStrategy.NONE),
        // the second call gets its options from what the first stored, so both settings end up on
        // the request.
        return options(getMutableOptions().priority(priority));
    }

    public GlideRequestBuilder<TranscodeType> skipMemoryCache(boolean skip) {
        return options(getMutableOptions().skipMemoryCache(skip));
    }

    public GlideRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
        return options(getMutableOptions().diskCacheStrategy(strategy));
    }

    public GlideRequestBuilder<TranscodeType> onlyRetrieveFromCache(boolean flag) {
        return options(getMutableOptions().onlyRetrieveFromCache(flag));
    }

    /**
     * error and placeholder take Android resource ids here; placeholder also has a Drawable
     * overload.
     */
    public GlideRequestBuilder<TranscodeType> error(int resourceId) {
        return options(getMutableOptions().error(resourceId));
    }

    public GlideRequestBuilder<TranscodeType> placeholder(int resourceId) {
        return options(getMutableOptions().placeholder(resourceId));
    }

    public GlideRequestBuilder<TranscodeType> placeholder(Drawable drawable) {
        return options(getMutableOptions().placeholder(drawable));
    }

    /**
     * The transformation applies to the decoded Bitmap.
     */
    public GlideRequestBuilder<TranscodeType> transform(Transformation<Bitmap> transformation) {
        return options(getMutableOptions().transform(transformation));
    }

    @Override
    public GlideRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> listener) {
        // The superclass returns this builder, so the cast only narrows the return type for
        // chaining.
        return (GlideRequestBuilder<TranscodeType>) super.listener(listener);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(Object model) {
        // The same narrowing applies to each load overload; the model type (any Object, a String
        // url or path, a File or a resource Integer) decides how Glide fetches the data.
        return (GlideRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(String string) {
        return (GlideRequestBuilder<TranscodeType>) super.load(string);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(File file) {
        return (GlideRequestBuilder<TranscodeType>) super.load(file);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(Integer resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.load(resourceId);
    }
}
