/*
 * Glide bitmap transformation that trims a margin from every edge of the image, then rounds the
 * chosen corner through BitmapFillet, and gives a cache id built from its settings.
 */
package com.evtatix.ad.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.evtatix.ad.common.BitmapFillet;

/**
 * Glide 图片圆角：只圆给定的角，四周留 margin
 */
public class RoundedCornersTransformation extends BitmapTransformation {

    public enum CornerType {
        TOP_RIGHT(2);

        private final int mask;

        CornerType(int mask) {
            this.mask = mask;
        }
    }

    private final int radius;
    private final int margin;
    private final CornerType cornerType;

    public RoundedCornersTransformation(Context context, int radius, int margin, CornerType cornerType) {
        super(context);
        this.radius = radius;
        this.margin = margin;
        this.cornerType = cornerType;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // For a 100×80 bitmap with margin 5, the crop starts at (5,5) and is 90×70. When the
        // margin is zero, or leaves no positive width or height, the whole bitmap is rounded
        // instead.
        int w = toTransform.getWidth() - 2 * margin, h = toTransform.getHeight() - 2 * margin;
        Bitmap inner = margin > 0 && w > 0 && h > 0 ? Bitmap.createBitmap(toTransform, margin, margin, w, h) : toTransform;
        return BitmapFillet.fillet(inner, radius, cornerType.mask);
    }

    @Override
    public String getId() {
        return "RoundedCornersTransformation(radius=" + radius + ", margin=" + margin + ", cornerType=" + cornerType + ")";
    }
}
