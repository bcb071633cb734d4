package zenrotro.stickermaker.utils;

import android.graphics.Bitmap;

/**
 * The RequestOptions class used to generate the Glide API.
 *
 */

public final class AppRequestOptions extends com.bumptech.glide.r.e_2 implements Cloneable {

    @Override
    public final <T> AppRequestOptions c0(com.bumptech.glide.load.h<T> option, T value) {
        return (AppRequestOptions) super.c0(option, value);
    }

    @Override
    public final AppRequestOptions d0(com.bumptech.glide.load.g_2 strategy) {
        return (AppRequestOptions) super.d0(strategy);
    }

    @Override
    public final AppRequestOptions h0(float sizeMultiplier) {
        return (AppRequestOptions) super.h0(sizeMultiplier);
    }

    @Override
    public final AppRequestOptions i0(boolean skipMemoryCache) {
        return (AppRequestOptions) super.i0(skipMemoryCache);
    }

    @Override
    public final AppRequestOptions j0(com.bumptech.glide.load.l<Bitmap> transformation) {
        return (AppRequestOptions) super.j0(transformation);
    }

    @Override
    public final AppRequestOptions n0(boolean isTransformationRequired) {
        return (AppRequestOptions) super.n0(isTransformationRequired);
    }

    @Override
    public final AppRequestOptions a(com.bumptech.glide.r.e_2 o) {
        return (AppRequestOptions) super.a(o);
    }

    @Override
    public final AppRequestOptions b() {
        return (AppRequestOptions) super.b();
    }

    @Override
    public final AppRequestOptions clone() {
        return (AppRequestOptions) super.clone();
    }

    @Override
    public final AppRequestOptions e(Class<?> clazz) {
        return (AppRequestOptions) super.e(clazz);
    }

    @Override
    public final AppRequestOptions g(com.bumptech.glide.load.engine.i diskCacheStrategy) {
        return (AppRequestOptions) super.g(diskCacheStrategy);
    }

    @Override
    public final AppRequestOptions j(com.bumptech.glide.load.o.c.k downsample) {
        return (AppRequestOptions) super.j(downsample);
    }

    @Override
    public final AppRequestOptions R() {
        super.R();
        return (AppRequestOptions) this;
    }

    @Override
    public final AppRequestOptions S() {
        return (AppRequestOptions) super.S();
    }

    @Override
    public final AppRequestOptions T() {
        return (AppRequestOptions) super.T();
    }

    @Override
    public final AppRequestOptions U() {
        return (AppRequestOptions) super.U();
    }

    @Override
    public final AppRequestOptions Y(int width, int height) {
        return (AppRequestOptions) super.Y(width, height);
    }

    @Override
    public final AppRequestOptions Z(com.bumptech.glide.i priority) {
        return (AppRequestOptions) super.Z(priority);
    }
}
