/*
 * Scales bitmaps and draws them with chosen rounded corners. fillet paints a rounded mask, squares
 * off the corners that were not chosen, then draws the source through the mask.
 */
package com.evtatix.ad.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

/**
 * 图片缩放与圆角；圆角位：1 左上，2 右上，4 左下，8 右下
 */
public class BitmapFillet {

    /**
     * 缩放到给定大小；宽或高为 0（视图未测量）时原样返回
     */
    public static Bitmap setImgSize(Bitmap bm, int newWidth, int newHeight) {
        // A null bitmap is also returned unchanged.
        if (bm == null || newWidth <= 0 || newHeight <= 0) {
            return bm;
        }
        return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
    }

    public static Bitmap fillet(Bitmap bitmap, int roundPx, int corners) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // Draws onto a new ARGB bitmap, so masked-out corners become transparent and the input
        // bitmap is not drawn on.
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // This opaque rounded rectangle is the mask; only pixels inside it survive the later
        // SRC_IN draw.
        canvas.drawRoundRect(new RectF(0, 0, w, h), roundPx, roundPx, paint);
        // 不需要圆角的角补成直角
        if ((corners & 1) == 0) canvas.drawRect(0, 0, roundPx, roundPx, paint);
        if ((corners & 2) == 0) canvas.drawRect(w - roundPx, 0, w, roundPx, paint);
        if ((corners & 4) == 0) canvas.drawRect(0, h - roundPx, roundPx, h, paint);
        if ((corners & 8) == 0) canvas.drawRect(w - roundPx, h - roundPx, w, h, paint);
        // SRC_IN keeps source pixels only where the mask is opaque. For example, corners 3 (bits 1
        // and 2) rounds only the top two corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }
}
