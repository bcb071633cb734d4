/*
 * Request builder returned by AppRequestManager that keeps load, apply and clone chained on
 * GlideRequest. It adds signature and transform setters that write into options of type
 * AppRequestOptions. Most overrides call the parent and then return this or cast its result. The
 * two extra setters convert the builder's options when they are not already AppRequestOptions, so
 * options reaching this builder need not be of that type.
 */
package zenrotro.stickermaker.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * The request builder used to generate the Glide API.
 *
 * @param <TranscodeType> The type of Resource that will be decoded and passed to Targets.
 */

public class GlideRequest<TranscodeType> extends com.bumptech.glide.RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Package-private, so only code in this package, such as AppRequestManager.as, can create
     * builders.
     */
    GlideRequest(com.bumptech.glide.Glide glide, com.bumptech.glide.RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public GlideRequest<TranscodeType> load(Uri uri) {
        super.load(uri);
        return this;
    }

    @Override
    public GlideRequest<TranscodeType> load(Integer resourceId) {
        return (GlideRequest<TranscodeType>) super.load(resourceId);
    }

    @Override
    public GlideRequest<TranscodeType> load(Object model) {
        super.load(model);
        return this;
    }

    @Override
    public GlideRequest<TranscodeType> load(String string) {
        super.load(string);
        return this;
    }

    public GlideRequest<TranscodeType> signature(com.bumptech.glide.load.Key signature) {
        // When the mutable options are already AppRequestOptions, the key is set on them directly;
        // otherwise the current options are first copied into a new AppRequestOptions so no
        // earlier setting is lost.
        if (getMutableOptions() instanceof AppRequestOptions) {
            requestOptions = ((AppRequestOptions) getMutableOptions()).signature(signature);
        } else {
            requestOptions = new AppRequestOptions().apply(requestOptions).signature(signature);
        }
        return this;
    }

    public GlideRequest<TranscodeType> transform(com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        if (getMutableOptions() instanceof AppRequestOptions) {
            requestOptions = ((AppRequestOptions) getMutableOptions()).transform(transformation);
        } else {
            requestOptions = new AppRequestOptions().apply(requestOptions).transform(transformation);
        }
        return this;
    }

    @Override
    public GlideRequest<TranscodeType> apply(com.bumptech.glide.request.RequestOptions requestOptions) {
        super.apply(requestOptions);
        return this;
    }

    @Override
    public GlideRequest<TranscodeType> clone() {
        // The cast holds because Object.clone keeps the runtime class.
        return (GlideRequest<TranscodeType>) super.clone();
    }

    @Override
    public GlideRequest<TranscodeType> load(Bitmap bitmap) {
        return (GlideRequest<TranscodeType>) super.load(bitmap);
    }
}
