package zenrotro.stickermaker.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * The request builder used to generate the Glide API.
 *
 * @param <TranscodeType> The type of Resource that will be decoded and passed to Targets.
 */

public class GlideRequest<TranscodeType> extends com.bumptech.glide.j<TranscodeType> implements Cloneable {

    GlideRequest(com.bumptech.glide.e_2 glide, com.bumptech.glide.k requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public GlideRequest<TranscodeType> r(Uri uri) {
        super.r(uri);
        return (GlideRequest<TranscodeType>) this;
    }

    @Override
    public GlideRequest<TranscodeType> s(Integer resourceId) {
        return (GlideRequest<TranscodeType>) super.s(resourceId);
    }

    @Override
    public GlideRequest<TranscodeType> t(Object model) {
        super.t(model);
        return (GlideRequest<TranscodeType>) this;
    }

    @Override
    public GlideRequest<TranscodeType> u(String string) {
        super.u(string);
        return (GlideRequest<TranscodeType>) this;
    }

    public GlideRequest<TranscodeType> G(com.bumptech.glide.load.g_2 strategy) {
        if (g() instanceof AppRequestOptions) {
            g = ((AppRequestOptions) g()).d0(strategy);
        } else {
            g = new AppRequestOptions().a(g).d0(strategy);
        }
        return this;
    }

    public GlideRequest<TranscodeType> H(com.bumptech.glide.load.l<Bitmap> transformation) {
        if (g() instanceof AppRequestOptions) {
            g = ((AppRequestOptions) g()).j0(transformation);
        } else {
            g = new AppRequestOptions().a(g).j0(transformation);
        }
        return this;
    }

    @Override
    public GlideRequest<TranscodeType> a(com.bumptech.glide.r.e_2 requestOptions) {
        super.a(requestOptions);
        return (GlideRequest<TranscodeType>) this;
    }

    @Override
    public GlideRequest<TranscodeType> clone() {
        return (GlideRequest<TranscodeType>) super.clone();
    }

    @Override
    public GlideRequest<TranscodeType> q(Bitmap object) {
        return (GlideRequest<TranscodeType>) super.q(object);
    }
}
