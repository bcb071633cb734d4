package zenrotro.stickermaker.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

/**
 * The manager used to generate the Glide API.
 */

public class AppRequestManager extends com.bumptech.glide.k {

    public AppRequestManager(com.bumptech.glide.e_2 glide, com.bumptech.glide.o.h lifecycle, com.bumptech.glide.o.m requestManagerTreeNode, Context context) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    @Override
    public GlideRequest<Drawable> k() {
        return (GlideRequest<Drawable>) super.k();
    }

    @Override
    public GlideRequest<Drawable> o(Bitmap bitmap) {
        return (GlideRequest<Drawable>) super.o(bitmap);
    }

    public GlideRequest<Drawable> loadUri(Uri uri) {
        return (GlideRequest<Drawable>) super.p(uri);
    }

    @Override
    public GlideRequest<Drawable> q(Integer resourceId) {
        return (GlideRequest<Drawable>) super.q(resourceId);
    }

    public GlideRequest<Drawable> loadString(String string) {
        return (GlideRequest<Drawable>) super.r(string);
    }

    @Override
    protected void u(com.bumptech.glide.r.e_2 toSet) {
        if (toSet instanceof AppRequestOptions) {
            super.u(toSet);
        } else {
            super.u(new AppRequestOptions().a(toSet));
        }
    }

    @Override
    public <ResourceType> GlideRequest<ResourceType> i(Class<ResourceType> resourceClass) {
        return new GlideRequest<>(a, this, resourceClass, b);
    }

    @Override
    public GlideRequest<Bitmap> j() {
        return (GlideRequest<Bitmap>) super.j();
    }
}
