/*
 * Applies pan and pinch-zoom to an ImageView through its image matrix, and offers page-fit,
 * width-fit and fixed-scale presets. onTouch, setImageScale and setImageScroll all edit mMatrix,
 * run matrixTuning to clamp it, then push it to the view with setImageMatrix. The fit mode lives
 * in the static mCurrentZoomScale, so every instance shares it and it outlives any one of them.
 * refresh, setDefaultMatrix and syncMatrix read it to pick the preset to reapply. The image size
 * has to be set before fitting, because the fit and clamp arithmetic multiplies and divides by it.
 */
package com.zendaza.argo.Others;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.widget.ImageView;

public class FullImageViewZoomScroll {

    final private ImageView mImgView;
    private Matrix mMatrix = new Matrix();
    /**
     * Snapshot taken when a drag or pinch starts. Each move rebuilds mMatrix from it, so the
     * gesture's change is applied once from its origin instead of piling up per event.
     */
    final private Matrix mSavedMatrix = new Matrix();
    /**
     * Last matrix accepted by matrixTuning. An out-of-range scale rolls back to this one.
     */
    final private Matrix mSavedMatrix2 = new Matrix();

    // fit option of image
    private static final float PAGE_FIT = 81.92f;
    private static final float WIDTH_FIT = 40.96f;
    /**
     * Holds PAGE_FIT, WIDTH_FIT or a plain scale factor. The two markers are matched by exact
     * float equality, and any other value is used as the scale itself.
     */
    private static float mCurrentZoomScale = PAGE_FIT;
    private static float mCurrentScrollX = 0f, mCurrentScrollY = 0f;


    private int mImageWidth, mImageHeight;
    final private PointF mStart = new PointF();
    final private PointF mMid = new PointF();

    final private int NONE = 0;
    final private int DRAG = 1;
    final private int ZOOM = 2;
    /**
     * DRAG after the first finger, ZOOM once a second finger lands far enough away, and NONE after
     * any extra finger lifts.
     */
    private int mMode = NONE;

    private float mOldDist = 1f;

    // Zoom scale min/max setting
    final private float mMinZoomScale = 0.25f;
    final private float mMaxZoomScale = 20f;

    /**
     * When true, the fit presets keep 1:1 scale for images that already fit, instead of enlarging
     * them.
     */
    private boolean mIsTablet = false;

    /**
     * Create FullImageViewZoomScroll class instance.
     *
     * @param imgView android.widget.ImageView
     */
    public FullImageViewZoomScroll(ImageView imgView) {
        mImgView = imgView;
    }

    /**
     * Check image size is smaller than view.
     *
     * @return boolean
     */
    private boolean isImageSmallThanView() {
        return mImageWidth < mImgView.getWidth()
                && mImageHeight < mImgView.getHeight();
    }

    /**
     * Check image width is smaller than view.
     *
     * @return boolean
     */
    private boolean isImageWidthSmallThanViewWidth() {
        return mImageWidth < mImgView.getWidth();
    }

    /**
     * Matrix setting.
     *
     * @param imageWidth  int
     * @param imageHeight int
     */
    private void matrixTuning(int imageWidth, int imageHeight) {
        // Clamps the matrix in a fixed order: pan limits first, then a scale range check that may
        // roll back to the last accepted matrix, then centring on any axis where the image is
        // smaller than the view.
        float[] m;
        m = new float[9];
        mMatrix.getValues(m);

        float[] saved = new float[9];
        mSavedMatrix2.getValues(saved);

        int viewWidth = mImgView.getWidth();
        int viewHeight = mImgView.getHeight();

        // Before layout the view reports 0, so it is measured with 0 specs (UNSPECIFIED) to get
        // its preferred size instead.
        if (viewWidth == 0 || viewHeight == 0) {
            mImgView.measure(0, 0);
            viewWidth = mImgView.getMeasuredWidth();
            viewHeight = mImgView.getMeasuredHeight();
        }

        mImageWidth = imageWidth;
        mImageHeight = imageHeight;

        float scaleWidth = (float) mImageWidth * m[0];
        float scaleHeight = (float) mImageHeight * m[4];
        // Most negative translation that keeps the far edge on screen. E.g. a 1000 px view and an
        // 800 px image at scale 2 give 1000 - 1600 = -600, so a translation of -700 is pulled back
        // to -600.
        float maxScrollX = viewWidth - scaleWidth;
        float maxScrollY = viewHeight - scaleHeight;

        if (m[Matrix.MTRANS_X] < maxScrollX) {
            m[Matrix.MTRANS_X] = maxScrollX;
        }
        if (m[Matrix.MTRANS_Y] < maxScrollY) {
            m[Matrix.MTRANS_Y] = maxScrollY;
        }

        // A positive translation would open a gap at the left or top edge, so it snaps to 0.
        if (m[Matrix.MTRANS_X] > 0) {
            m[Matrix.MTRANS_X] = 0f;
        }

        if (m[Matrix.MTRANS_Y] > 0) {
            m[Matrix.MTRANS_Y] = 0f;
        }

        // Zoom scale min/max setting
        if (m[Matrix.MSCALE_X] > mMaxZoomScale
                || m[Matrix.MSCALE_Y] > mMaxZoomScale) {
            // A scale above 20 restores both scale and translation from mSavedMatrix2, so a pinch
            // stops at the last valid frame instead of snapping to the limit.
            m[Matrix.MSCALE_X] = saved[Matrix.MSCALE_X];
            m[Matrix.MSCALE_Y] = saved[Matrix.MSCALE_Y];
            m[Matrix.MTRANS_X] = saved[Matrix.MTRANS_X];
            m[Matrix.MTRANS_Y] = saved[Matrix.MTRANS_Y];
        }


        if (m[Matrix.MSCALE_X] < mMinZoomScale
                || m[Matrix.MSCALE_Y] < mMinZoomScale) {
            m[Matrix.MSCALE_X] = saved[Matrix.MSCALE_X];
            m[Matrix.MSCALE_Y] = saved[Matrix.MSCALE_Y];
            m[Matrix.MTRANS_X] = saved[Matrix.MTRANS_X];
            m[Matrix.MTRANS_Y] = saved[Matrix.MTRANS_Y];
        }

        // scale may have been restored above
        scaleWidth = (float) mImageWidth * m[Matrix.MSCALE_X];
        scaleHeight = (float) mImageHeight * m[Matrix.MSCALE_Y];

        // use center instead of (0, 0)
        if (scaleWidth < viewWidth) {
            // Uses integer halving of the view size. A 1000 px view and a 500 px scaled image give
            // 500 - 250 = 250, which centres it and overrides the pan clamps above on that axis.
            m[Matrix.MTRANS_X] = viewWidth / 2 - scaleWidth / 2;
        }

        if (scaleHeight < viewHeight) {
            m[Matrix.MTRANS_Y] = viewHeight / 2 - scaleHeight / 2;
        }

        mMatrix.setValues(m);

        // Recorded last, so the next rollback returns to this clamped state.
        mSavedMatrix2.set(mMatrix);
    }

    /**
     * Calc. center point between two fingers.
     *
     * @param point android.graphics.PointF
     * @param event Touch event
     */
    private void midPoint(PointF point, MotionEvent event) {
        // Reads pointers 0 and 1, so the event must carry at least two pointers. spacing has the
        // same requirement.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);

        point.set(x / 2, y / 2);
    }

    /**
     * Re-setting Matrix.
     */
    private void resetMatrix() {
        mMatrix.reset();
        mSavedMatrix.reset();
        mSavedMatrix2.reset();
    }

    /**
     * Calc. space between two fingers.
     *
     * @param event Touch event
     * @return space of two fingers
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);

        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Get current ZoomScale.
     *
     * @return float
     */
    public float getCurrentZoomScale() {
        return mCurrentZoomScale;
    }

    public int getImageHeight() {
        return mImageHeight;
    }

    public int getImageWidth() {
        return mImageWidth;
    }

    /**
     * Touch event handler.
     *
     * @param event android.view.MotionEvent
     * @return true/false boolean
     */
    public boolean onTouch(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                mSavedMatrix.set(mMatrix);
                mStart.set(event.getX(), event.getY());
                mMode = DRAG;
                break;

            case MotionEvent.ACTION_MOVE:
                if (mMode == DRAG) {
                    // Restarts from the snapshot so the total finger offset is applied once. A
                    // finger 30 px right of its DOWN point shifts the image exactly 30 px.
                    mMatrix.set(mSavedMatrix);
                    mMatrix.postTranslate(
                            event.getX() - mStart.x,
                            event.getY() - mStart.y
                    );

                } else if (mMode == ZOOM) {
                    float newDist = spacing(event);

                    // A spacing of 10 px or less is ignored, which keeps the ratio away from tiny
                    // or zero distances. E.g. 100 px at the start and 150 px now give scale 1.5
                    // around mMid.
                    if (newDist > 10f) {
                        mMatrix.set(mSavedMatrix);

                        float scale = newDist / mOldDist;

                        mMatrix.postScale(
                                scale,
                                scale,
                                mMid.x,
                                mMid.y
                        );
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any extra finger ends the gesture. The remaining finger does not pan
                // until a new ACTION_DOWN.
                mMode = NONE;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                mOldDist = spacing(event);

                // Zoom starts only when the fingers are more than 10 px apart. Otherwise the mode
                // is left as it was.
                if (mOldDist > 10f) {
                    mSavedMatrix.set(mMatrix);
                    midPoint(mMid, event);
                    mMode = ZOOM;
                }
                break;

            default:
                break;
        }

        // Runs for every event, UP included, so the view only ever receives a clamped matrix.
        // Returning true consumes the whole gesture stream.
        matrixTuning(mImageWidth, mImageHeight);

        mImgView.setImageMatrix(mMatrix);

        return true;
    }

    /**
     * Refresh on screen image.
     */
    public void refresh() {
        // Reapplies whichever preset the shared zoom value names. Any other value is applied as a
        // literal scale.
        if (getCurrentZoomScale() == WIDTH_FIT) {
            setWidthFit();
        } else if (getCurrentZoomScale() == PAGE_FIT) {
            setPageFit();
        } else {
            setImageScale(mImageWidth, mImageHeight, getCurrentZoomScale(), true);
        }
    }

    public void restoreZoomScale(float zoomScale) {
        if (zoomScale == getCurrentZoomScale()) {
            return;
        }

        setCurrentZoomScale(zoomScale);
        refresh();
    }

    /**
     * Set current zoom scale.
     *
     * @param scale Zoom scale
     */
    synchronized public void setCurrentZoomScale(float scale) {
        mCurrentZoomScale = scale;
    }

    /**
     * Come back to default view mode.
     */
    public void setDefaultMatrix(int imageWidth, int imageHeight) {
        resetMatrix();

        mImageWidth = imageWidth;
        mImageHeight = imageHeight;

        if (getCurrentZoomScale() == WIDTH_FIT) {
            setWidthFit();
        } else if (getCurrentZoomScale() == PAGE_FIT) {
            setPageFit();
        } else {
            setImageScale(imageWidth, imageHeight, getCurrentZoomScale(), true);
        }
    }

    public void setImageHeight(int imageHeight) {
        mImageHeight = imageHeight;
    }

    /**
     * Zoom setting.
     *
     * @param imageWidth  int
     * @param imageHeight int
     * @param toScale     float
     */
    public void setImageScale(int imageWidth, int imageHeight, float toScale, boolean run) {
        // Clamps the request to [0.25, 20]. Only the scale entries change, and the kept
        // translation is then clamped by matrixTuning.
        if (toScale < mMinZoomScale) {
            toScale = mMinZoomScale;
        }

        if (toScale > mMaxZoomScale) {
            toScale = mMaxZoomScale;
        }

        float[] m;
        m = new float[9];
        mMatrix.getValues(m);

        mImageWidth = imageWidth;
        mImageHeight = imageHeight;

        m[Matrix.MSCALE_Y] = toScale;
        m[Matrix.MSCALE_X] = toScale;

        mMatrix.setValues(m);

        matrixTuning(mImageWidth, mImageHeight);

        mImgView.setImageMatrix(mMatrix);

        // At 1:1 or smaller the image goes back to the top-left origin, and matrixTuning then
        // centres it where it is smaller than the view.
        if (toScale <= 1) {
            setImageScroll(0f,0f);
        }
    }

    /**
     * Moving on screen image.
     *
     * @param x float
     * @param y float
     */
    public void setImageScroll(float x, float y) {
        mCurrentScrollX = x;
        mCurrentScrollY = y;

        float[] m;
        m = new float[9];
        mMatrix.getValues(m);

        // x and y are unscaled image pixels. At scale 2, scrolling to x = 100 sets translation
        // -200 before matrixTuning clamps it.
        m[Matrix.MTRANS_X] = -(m[Matrix.MSCALE_X] * x);
        m[Matrix.MTRANS_Y] = -(m[Matrix.MSCALE_Y] * y);

        mMatrix.setValues(m);

        matrixTuning(mImageWidth, mImageHeight);

        mImgView.setImageMatrix(mMatrix);
    }

    /**
     * Set current width.
     *
     * @param imageWidth int
     */
    public void setImageWidth(int imageWidth) {
        mImageWidth = imageWidth;
    }

    public void setIsTablet(boolean isTablet) {
        mIsTablet = isTablet;
    }

    /**
     * Page fit scale.
     */
    public void setPageFit() {
        setCurrentZoomScale(PAGE_FIT);
        resetMatrix();

        int viewWidth = mImgView.getWidth();
        int viewHeight = mImgView.getHeight();

        // A narrower image than the view fits by height, otherwise by width. E.g. image 1000x2000
        // (0.5) in view 1080x1920 (0.5625) gives 1920 / 2000 = 0.96. A 0/0 ratio is NaN and leaves
        // the scale at 1.
        float scaleW = (float) mImageWidth / (float) mImageHeight;
        float scaleV = (float) viewWidth / (float) viewHeight;

        float toScale = 1;

        if (!Float.isNaN(scaleW) && !Float.isNaN(scaleV)) {
            if (scaleW < scaleV) {
                toScale = (float) viewHeight / (float) mImageHeight;

            } else {
                toScale = (float) viewWidth / (float) mImageWidth;
            }
        }

        if (mIsTablet) {
            // A zero scale, as from a view with zero size, also falls back to 1.
            if (isImageSmallThanView() || toScale == 0) {
                toScale = 1f;
            }
        }

        setImageScale(mImageWidth, mImageHeight, toScale, true);
        setImageScroll(0, 0);
    }

    /**
     * Width fit scale.
     */
    public void setWidthFit() {
        setCurrentZoomScale(WIDTH_FIT);
        resetMatrix();

        // Uses the measured width, not getWidth. An image width of 0 gives Infinity, which
        // setImageScale clamps to 20.
        float scaleW = (float) mImgView.getMeasuredWidth()
                / (float) mImageWidth;

        float toScale = scaleW;

        if (mIsTablet) {
            if (isImageWidthSmallThanViewWidth() || toScale == 0) {
                toScale = 1f;
            }
        }

        setImageScale(mImageWidth, mImageHeight, toScale, true);
        setImageScroll(0, 0);
    }

    /**
     * Matrix synchronizing.
     *
     * @param srcMatrix android.graphics.Matrix
     * @param imgWidth  int
     * @param imgHeight int
     */
    public void syncMatrix(Matrix srcMatrix, int imgWidth, int imgHeight) {
        mImageWidth = imgWidth;
        mImageHeight = imgHeight;
        // Adopts the caller's Matrix object itself, so the resets and scaling below also change
        // the caller's matrix.
        mMatrix = srcMatrix;

        if (getCurrentZoomScale() == WIDTH_FIT) {
            setWidthFit();
        } else if (getCurrentZoomScale() == PAGE_FIT) {
            setPageFit();
        } else {
            setImageScale(imgWidth, imgHeight, getCurrentZoomScale(), true);
        }
    }
}
