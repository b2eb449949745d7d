/*
 * Picasso transformation that paints the source image into a same-sized bitmap with rounded
 * corners, then strokes a border of the given width and colour along the same rounded outline. Its
 * key encodes all three parameters so Picasso caches each variant separately.
 */
package com.obnovia.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation: the image with rounded corners and a border of the given colour.
 */
public class RoundedTransformation implements Transformation {

    private final int border;
    private final int radius;
    private final int color;

    public RoundedTransformation(int border, int radius, int color) {
        this.border = border;
        this.radius = radius;
        this.color = color;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // The rectangle is inset by half the border so the stroke, which is centred on the
        // outline, stays inside the bitmap: border 4 on a 100 by 100 image gives a rectangle from
        // 2 to 98.
        RectF rect = new RectF(border / 2f, border / 2f, source.getWidth() - border / 2f, source.getHeight() - border / 2f);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader fills the rounded shape with the source's pixels; CLAMP only matters past its
        // edges.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(rect, radius, radius, paint);

        Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(border);
        stroke.setColor(color);
        // Drawing the stroke after the fill puts the border on top of the image's edge.
        canvas.drawRoundRect(rect, radius, radius, stroke);

        // output is always a new bitmap, so the source is always recycled, as Picasso requires
        // when a transformation returns a different bitmap.
        if (output != source) {
            source.recycle();
        }
        return output;
    }

    @Override
    public String key() {
        // Two instances with equal border, radius and colour give the same key and so share
        // Picasso's cached result.
        return "rounded(" + border + "," + radius + "," + color + ")";
    }
}
