package com.velberia.dogether.customLibraries.gpuFilter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;

/**
 * An image filter: a colour matrix followed by an optional vignette. The no-argument filter leaves
 * the image as it is.
 */
public class GPUFilter {

    private final ColorMatrix colorMatrix;
    private final float vignette;

    public GPUFilter() {
        this(null, 0f);
    }

    public GPUFilter(ColorMatrix colorMatrix) {
        this(colorMatrix, 0f);
    }

    /**
     * vignette darkens the image toward its corners: 0 not at all, 1 to black in the corners.
     */
    public GPUFilter(ColorMatrix colorMatrix, float vignette) {
        this.colorMatrix = colorMatrix;
        this.vignette = vignette;
    }

    /**
     * Returns a new bitmap of the source drawn through this filter; the source is left unchanged.
     */
    public Bitmap apply(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        if (colorMatrix != null) {
            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        }
        canvas.drawBitmap(source, 0f, 0f, paint);

        if (vignette > 0f) {
            float centerX = width / 2f;
            float centerY = height / 2f;
            float radius = (float) Math.hypot(centerX, centerY);
            int edge = Color.argb(Math.round(255 * Math.min(vignette, 1f)), 0, 0, 0);
            Paint shade = new Paint();
            shade.setShader(new RadialGradient(centerX, centerY, radius,
                    new int[]{Color.TRANSPARENT, Color.TRANSPARENT, edge},
                    new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP));
            canvas.drawRect(0f, 0f, width, height, shade);
        }
        return result;
    }
}
