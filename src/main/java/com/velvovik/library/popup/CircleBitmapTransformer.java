/*
 * A Picasso transformation that crops a bitmap to its centred square and draws it as a circle of
 * the same size, with a white ring drawn first when borderWidth is positive.
 */
package com.velvovik.library.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;
import com.velvovik.library.util.DensityUtil;

public class CircleBitmapTransformer implements Transformation {
    private Context context;
    private int borderWidth;

    public CircleBitmapTransformer(Context context){
        this.context=context;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // Example: a 300 by 200 source gives size 200, x 50 and y 0, cutting out the middle
        // square.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
        // Picasso requires the source to be recycled when a different bitmap is returned;
        // createBitmap may hand back the source itself, so it is recycled only when they differ.
        if (squaredBitmap != source) {
            source.recycle();
        }

        Bitmap result = Bitmap.createBitmap(size, size, source.getConfig());

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(squaredBitmap, BitmapShader.TileMode.CLAMP,
                BitmapShader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        float r = size / 2f;

        if (borderWidth > 0){
            Paint borderPaint = new Paint() ;
            borderPaint.setAntiAlias(true);
            borderPaint.setColor(Color.WHITE);
            borderPaint.setStrokeWidth(DensityUtil.dip2px(context,(float) borderWidth));
            borderPaint.setStyle(Paint.Style.STROKE);

            canvas.drawCircle(result.getWidth() / 2, result.getHeight() / 2,result.getWidth() / 2 -DensityUtil.dip2px(context,(float) borderWidth),borderPaint) ;
        }
        canvas.drawCircle(r, r, r, paint);

        squaredBitmap.recycle();
        return result;
    }

    @Override
    public String key() {
        // The key is constant, so Picasso caches every use of this transformation under the same
        // name.
        return "circle";
    }
}
