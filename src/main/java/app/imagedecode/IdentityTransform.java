/*
 * A Glide Transformation that hands back the original resource at any requested size and adds
 * nothing to the disk cache key. A shared INSTANCE is provided.
 */
package app.imagedecode;

import android.content.Context;

import com.bumptech.glide.load.engine.Resource;

import java.security.MessageDigest;

import com.bumptech.glide.load.Transformation;

public final class IdentityTransform implements Transformation {

    public static final IdentityTransform INSTANCE = new IdentityTransform();

    @Override
    public final Resource transform(Context context, Resource originalBitmapResource, int outWidth, int outHeight) {
        return originalBitmapResource;
    }

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
    }
}
