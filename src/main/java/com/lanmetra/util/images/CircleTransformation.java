/*
 * Glide transformation that paints the source, scaled so its shorter side spans the circle and
 * centred, onto a transparent bitmap of the output size. Its hash, equality and disk cache key all
 * come from the radius and border.
 */
package com.lanmetra.util.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Crops the image (centred, filling) to a circle of the radius, inside a clear border of the
 * given width.
 */
public class CircleTransformation extends BitmapTransformation {
    private static final String ID = "com.lanmetra.util.images.CircleTransformation";

    private final float radius;
    private final int border;

    public CircleTransformation(Context context, float radius, int border) {
        this.radius = radius;
        this.border = border;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The circle fits both the radius and the output, less the border: radius 50 on an 80x120
        // output with border 4 gives min(50, 40) - 4 = 36.
        float r = Math.min(radius, Math.min(outWidth, outHeight) / 2f) - border;
        Bitmap result = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);
        // A pooled bitmap may hold old pixels, so it is cleared, and everything outside the circle
        // stays transparent.
        result.eraseColor(0);
        // A border at least as wide as the fitting radius leaves no circle to draw.
        if (r <= 0) {
            return result;
        }
        // The shorter source side becomes the diameter: a 200x100 source with r 36 gets scale
        // 72/100 = 0.72, giving 144x72.
        float scale = 2 * r / Math.min(toTransform.getWidth(), toTransform.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Centres the scaled image: 144x72 in an 80x120 output shifts by (40-72, 60-36) = (-32,
        // 24).
        matrix.postTranslate(outWidth / 2f - toTransform.getWidth() * scale / 2f, outHeight / 2f - toTransform.getHeight() * scale / 2f);
        BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(shader);
        new Canvas(result).drawCircle(outWidth / 2f, outHeight / 2f, r, paint);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CircleTransformation && ((CircleTransformation) o).radius == radius && ((CircleTransformation) o).border == border;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + 31 * Float.floatToIntBits(radius) + 961 * border;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(StandardCharsets.UTF_8));
        // Eight bytes: the float radius, then the int border.
        messageDigest.update(ByteBuffer.allocate(8).putFloat(radius).putInt(border).array());
    }
}
