/*
 * Clips the image to a rounded shape in two steps. onSizeChanged rebuilds a path that covers
 * everything outside a rounded rectangle the size of the view. onDraw draws the image into an
 * offscreen layer, erases that path with a CLEAR paint and composites the layer back.
 */
package com.zendaza.argo.Others;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Profile image view: the image is drawn inside a circle (the corner radius is half the shorter
 * side), and everything outside it is left transparent.
 */
public class RadiusImageView extends AppCompatImageView {

    private final Path mOutsidePath = new Path();
    private final Paint mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RadiusImageView(Context context) {
        this(context, null);
    }

    public RadiusImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadiusImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Inverse fill: the path covers everything outside the rounded shape (reset keeps it).
        mOutsidePath.setFillType(Path.FillType.INVERSE_WINDING);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Half the shorter side: a 120 × 120 view gives a circle of radius 60, but 120 × 80 gives
        // radius 40 and a pill shape, not a circle.
        float radius = Math.min(w, h) / 2f;
        mOutsidePath.reset();
        mOutsidePath.addRoundRect(0, 0, w, h, radius, radius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // With a zero side, the layer and the path would both be empty, so the plain draw is used.
        if (w == 0 || h == 0) {
            super.onDraw(canvas);
            return;
        }
        // The image is drawn into its own layer, then the part outside the circle is cleared
        // with an anti-aliased edge.
        int saveCount = canvas.saveLayer(0, 0, w, h, null);
        super.onDraw(canvas);
        canvas.drawPath(mOutsidePath, mClearPaint);
        canvas.restoreToCount(saveCount);
    }
}
