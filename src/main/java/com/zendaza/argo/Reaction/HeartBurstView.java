/*
 * Custom view that draws heart particles from a HeartParticles pool as tinted bitmap sprites. A
 * burst request adds particles and invalidates. Each onDraw drops expired particles and samples
 * every slot at the current uptime. Visible hearts are drawn from a lazily built atlas of white
 * hearts, tinted per colour with an SRC_IN filter, and the next frame is scheduled while any
 * remain. Detaching clears the particles and recycles the atlas, which obtainSprites rebuilds on
 * the next draw.
 */
package com.zendaza.argo.Reaction;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

@SuppressWarnings("unused")
public class HeartBurstView extends View {

    /**
     * A particle's colour index selects an entry here; the table length is passed as the particle
     * pool's colour count.
     */
    private static final int[] COLORS = {
            0xFFFF4D6D,
            0xFFFF758F,
            0xFFFF8FA3,
            0xFFE63946,
            0xFFFF5C8A,
            0xFFFF2E63,
            0xFFFFB3C6,
            0xFFFF7AA2,
            0xFFFF9770
    };

    private final HeartParticles mParticles =
            new HeartParticles(new Random(), COLORS.length);

    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * One SRC_IN filter per colour, so the white sprite takes the colour while keeping its alpha
     * shape.
     */
    private final PorterDuffColorFilter[] mTints = new PorterDuffColorFilter[COLORS.length];

    /**
     * Sprite heart sizes in dp, in ascending order, which the sprite-choice loop in onDraw depends
     * on.
     */
    private static final float[] SPRITE_DP = {24f, 48f, 72f};
    /**
     * Pixels of padding on each side of a cell, so antialiased edges stay inside their own cell of
     * the atlas.
     */
    private static final int SPRITE_PAD = 2;
    private final Rect[] mSpriteSrc = new Rect[SPRITE_DP.length];
    private final float[] mSpriteHeartPx = new float[SPRITE_DP.length];

    private final RectF mDst = new RectF();
    private Bitmap mSprites;
    private float mDp = 1f;

    public HeartBurstView(Context context) {
        super(context);
        init();
    }

    public HeartBurstView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Density must be known before obtainSprites sizes the atlas and before bursts scale their
        // dp values.
        mDp = getResources().getDisplayMetrics().density;
        for (int i = 0; i < COLORS.length; i++) {
            mTints[i] = new PorterDuffColorFilter(COLORS[i], PorterDuff.Mode.SRC_IN);
        }
        for (int i = 0; i < SPRITE_DP.length; i++) {
            mSpriteSrc[i] = new Rect();
        }
    }

    private Bitmap obtainSprites() {
        if (mSprites != null) {
            return mSprites;
        }
        Path p = new Path();
        // The heart outline spans about -1..1 in both axes with the point at the bottom; scaling
        // by half the heart size makes its width equal that size in pixels.
        p.moveTo(0f, .92f);
        p.cubicTo(-.3f, .66f, -1f, .22f, -1f, -.32f);
        p.cubicTo(-1f, -.68f, -.76f, -.9f, -.5f, -.9f);
        p.cubicTo(-.28f, -.9f, -.1f, -.78f, 0f, -.56f);
        p.cubicTo(.1f, -.78f, .28f, -.9f, .5f, -.9f);
        p.cubicTo(.76f, -.9f, 1f, -.68f, 1f, -.32f);
        p.cubicTo(1f, .22f, .3f, .66f, 0f, .92f);
        p.close();
        // One white heart per size, laid out side by side in a single atlas bitmap.
        int x = 0;
        int h = 0;
        for (int i = 0; i < SPRITE_DP.length; i++) {
            mSpriteHeartPx[i] = SPRITE_DP[i] * mDp;
            // Example at density 2: the sizes become 48, 96 and 144 px, the cells 52, 100 and 148,
            // and the atlas is 300 by 148.
            int cell = (int) Math.ceil(mSpriteHeartPx[i]) + SPRITE_PAD * 2;
            mSpriteSrc[i].set(x, 0, x + cell, cell);
            x += cell;
            h = Math.max(h, cell);
        }
        Bitmap bmp = Bitmap.createBitmap(x, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setStyle(Paint.Style.FILL);
        fill.setColor(0xFFFFFFFF);
        for (int i = 0; i < SPRITE_DP.length; i++) {
            float s = mSpriteHeartPx[i] * .5f;
            c.save();
            // Each heart is centred in its cell, so the padding is split evenly around it.
            c.translate(mSpriteSrc[i].exactCenterX(), mSpriteSrc[i].exactCenterY());
            c.scale(s, s);
            c.drawPath(p, fill);
            c.restore();
        }
        mSprites = bmp;
        return bmp;
    }

    private boolean showBurst(int n, float touchX, float touchY, boolean lowEnd) {
        int w = getWidth(), h = getHeight();
        // Before layout the view has no size to place particles in, so the burst is refused and
        // false is returned.
        if (w <= 0 || h <= 0) {
            return false;
        }
        HeartParticles hp = mParticles;
        // A remote burst passes n = 0, so the touch coordinates go unused.
        boolean started = hp.addBurst(SystemClock.uptimeMillis(), hp.burstSize(lowEnd), n,
                touchX, touchY, w, h, mDp, lowEnd);
        if (started) {
            invalidate();
        }
        return started;
    }

    public boolean showRemoteBurst(boolean lowEnd) {
        return showBurst(0, 0f, 0f, lowEnd);
    }

    public boolean showLocalBurst(float x, float y, boolean lowEnd) {
        return showBurst(HeartParticles.touchSize(lowEnd), x, y, lowEnd);
    }

    public void clear() {
        // Skips the invalidate when nothing is showing.
        if (mParticles.activeCount() == 0) {
            return;
        }
        mParticles.clear();
        invalidate();
    }

    @Override
    public void onDetachedFromWindow() {
        mParticles.clear();
        if (mSprites != null) {
            mSprites.recycle();
            mSprites = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final long now = SystemClock.uptimeMillis();
        HeartParticles hp = mParticles;
        // Zero remaining particles ends the animation, because postInvalidateOnAnimation at the
        // end is then not reached.
        if (hp.removeExpired(now) == 0) {
            return;
        }
        Bitmap sprites = obtainSprites();
        final int maxSprite = SPRITE_DP.length - 1;
        Paint paint = mPaint;
        int lastColor = -1;
        // Walks all slots from the top down, so lower slots are drawn last and appear on top.
        for (int i = HeartParticles.MAX_HEARTS - 1; i >= 0; i--) {
            // sample fills the pool's out fields for this slot; it returns false for free slots
            // and for hearts still in their start delay.
            if (!hp.sample(i, now)) {
                continue;
            }
            int a = (int) (hp.outAlpha * 255f);
            if (a <= 0) {
                continue;
            }
            // Pick the smallest sprite that is at least as large as the heart.
            float size = hp.outSize;
            // Example at density 2: a 60 px heart skips the 48 px sprite and uses the 96 px one;
            // sizes above the largest sprite use it scaled up.
            int idx = 0;
            while (idx < maxSprite && size > mSpriteHeartPx[idx]) {
                idx++;
            }
            Rect src = mSpriteSrc[idx];
            float half = src.width() * .5f;
            // The half-side of the destination is scaled from the cell's half-width, so padding
            // scales too and the heart inside matches size, e.g. 60 / 96 * 50 = 31.25.
            float r = size / mSpriteHeartPx[idx] * half;
            int col = hp.outColor;
            // The colour filter is only replaced when the colour changes from the previous drawn
            // heart.
            if (lastColor != col) {
                paint.setColorFilter(mTints[col]);
                lastColor = col;
            }
            paint.setAlpha(a);
            // The destination is centred on the origin, so the translate and rotate act around the
            // heart's centre.
            mDst.set(-r, -r, r, r);
            canvas.save();
            canvas.translate(hp.outX, hp.outY);
            canvas.rotate(hp.outRotation);
            canvas.drawBitmap(sprites, src, mDst, paint);
            canvas.restore();
        }
        // Requests another frame while particles are alive.
        postInvalidateOnAnimation();
    }
}
