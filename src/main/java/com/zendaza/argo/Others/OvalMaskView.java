/*
 * Draws the face guide in two passes: the dim path, filled with an inverse even-odd rule so only
 * the oval stays clear, then the oval outline in the colour of the style. onSizeChanged recomputes
 * the oval and the path whenever the size changes. setStyle and setAccentColor only recolour the
 * stroke paint and invalidate, so geometry and colour are updated independently. Nothing is drawn
 * until the first layout gives a non-empty oval.
 */
package com.zendaza.argo.Others;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Face guide laid over the camera preview: the view is dimmed except for an upright oval in its
 * middle, and the oval is outlined in the colour of the current style.
 * Styles: 0 = searching (white), 1 = checking (accent colour), 2 = failed (red), 3 = success (green).
 */
public class OvalMaskView extends View {

    private static final int STYLE_SEARCHING = 0;
    private static final int STYLE_CHECKING = 1;
    private static final int STYLE_FAILED = 2;
    private static final int STYLE_SUCCESS = 3;

    private static final int DIM_COLOR = 0xB3000000;        // 70 % black outside the oval
    private static final int SEARCHING_COLOR = 0xE6FFFFFF;
    private static final int FAILED_COLOR = 0xFFFF5A5F;
    private static final int SUCCESS_COLOR = 0xFF3DD68C;

    /** Oval width as a share of the view width, and its height against its width (a face). */
    private static final float OVAL_WIDTH_RATIO = 0.68f;
    private static final float OVAL_HEIGHT_RATIO = 1.3f;
    /** Largest share of the view height the oval may take. */
    private static final float OVAL_MAX_HEIGHT_RATIO = 0.6f;
    /** The oval's centre sits a little above the middle, leaving room for the texts below. */
    private static final float OVAL_CENTER_Y_RATIO = 0.45f;
    /**
     * In dp, converted to pixels once in the constructor.
     */
    private static final float STROKE_DP = 3f;

    /**
     * Recomputed in place by onSizeChanged; onDraw and getOvalRect only read it.
     */
    private final RectF mOvalRect = new RectF();
    private final Path mDimPath = new Path();
    private final Paint mDimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mStyle = STYLE_SEARCHING;
    /**
     * Defaults to white, so the checking style looks white until an accent colour is set.
     */
    private int mAccentColor = Color.WHITE;

    public OvalMaskView(Context context) {
        this(context, null);
    }

    public OvalMaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OvalMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDimPaint.setStyle(Paint.Style.FILL);
        mDimPaint.setColor(DIM_COLOR);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        // At density 2.75 this gives 3 × 2.75 = 8.25 px. The stroke is centred on the oval edge,
        // so half of it lies over the dimmed area.
        mStrokePaint.setStrokeWidth(STROKE_DP * getResources().getDisplayMetrics().density);
        // Inverse fill: the dim path covers the whole view except the oval.
        mDimPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
        // Gives the default searching style its colour; otherwise the stroke would keep the
        // paint's default colour until the first setter call.
        updateStrokeColor();
    }

    /** One of the styles listed above; any other value is drawn as searching. */
    public void setStyle(int style) {
        mStyle = style;
        updateStrokeColor();
        invalidate();
    }

    /** The colour of the checking style. */
    public void setAccentColor(int color) {
        mAccentColor = color;
        updateStrokeColor();
        invalidate();
    }

    /**
     * The oval in this view's coordinates, a copy; empty until the view has been laid out.
     */
    public RectF getOvalRect() {
        // A new RectF, so a caller cannot move the guide by editing the result.
        return new RectF(mOvalRect);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Portrait 1080 × 1920: ovalW = 734.4 and ovalH = 954.72, which is below maxH = 1152, so
        // the oval keeps this size.
        float ovalW = w * OVAL_WIDTH_RATIO;
        float ovalH = ovalW * OVAL_HEIGHT_RATIO;
        float maxH = h * OVAL_MAX_HEIGHT_RATIO;
        // Landscape 1920 × 1080: ovalH = 1697.28 exceeds maxH = 648, so ovalH becomes 648 and
        // ovalW becomes 648 / 1.3 ≈ 498.5.
        if (ovalH > maxH) {
            // Short views (landscape) keep the face proportion by shrinking both sides.
            ovalH = maxH;
            ovalW = ovalH / OVAL_HEIGHT_RATIO;
        }
        float cx = w / 2f;
        // Portrait 1920 high gives cy = 864, so the oval runs from about 386.6 to 1341.4.
        float cy = h * OVAL_CENTER_Y_RATIO;
        mOvalRect.set(cx - ovalW / 2f, cy - ovalH / 2f, cx + ovalW / 2f, cy + ovalH / 2f);

        // reset clears the old oval but keeps the inverse fill type. Without it a second oval
        // would be added, and under even-odd the part where the two overlap would be dimmed again.
        mDimPath.reset();
        mDimPath.addOval(mOvalRect, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before layout the rect is empty and the path holds no oval, so drawing it would dim the
        // whole view.
        if (mOvalRect.isEmpty()) {
            return;
        }
        // Dim first, then the outline, so the stroke is drawn on top and is not darkened.
        canvas.drawPath(mDimPath, mDimPaint);
        canvas.drawOval(mOvalRect, mStrokePaint);
    }

    private void updateStrokeColor() {
        int color;
        // Any style outside 1 to 3 takes the default branch and gets the searching colour.
        switch (mStyle) {
            case STYLE_CHECKING:
                color = mAccentColor;
                break;
            case STYLE_FAILED:
                color = FAILED_COLOR;
                break;
            case STYLE_SUCCESS:
                color = SUCCESS_COLOR;
                break;
            default:
                color = SEARCHING_COLOR;
                break;
        }
        mStrokePaint.setColor(color);
    }
}
