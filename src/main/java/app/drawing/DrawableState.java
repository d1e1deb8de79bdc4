/*
 * Holds the shareable drawing state for StyledShapeDrawable: shape, overlay, tints, tint mode,
 * alpha, scale, translation, elevation, paint style and optional bounds. The copy constructor
 * duplicates it so a drawable can change its own state without affecting others. newDrawable wraps
 * this state in a new drawable flagged for rebuilding.
 */
package app.drawing;

import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import elevation.ElevationOverlay;

public class DrawableState extends Drawable.ConstantState {
  public ShapeModel shape;
  public ElevationOverlay effect;
  public float radius;

  public ColorStateList tint = null;
  public ColorStateList fillTint = null;
  public ColorStateList strokeTint = null;
  public PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;

  public int alpha;
  public float scaleX;
  public float scaleY;

  public int flags;
  public float translateX;
  public float translateY;
  public int elevation;

  public Paint.Style style;

  public Rect bounds = null;

  /**
   * radius is not assigned here, so it starts at 0.
   */
  public DrawableState(ShapeModel shape){
    scaleX = 1;
    scaleY = 1;
    alpha = 255;
    translateX = 0.0f;
    translateY = 0.0f;
    elevation = 0;
    flags = 0;
    style = Paint.Style.FILL_AND_STROKE;
    this.shape = shape;
    effect = null;
  }

  /**
   * Copies every field by reference except bounds, which gets its own Rect so that changing one
   * copy's bounds leaves the other alone. The shape, overlay and ColorStateList objects stay
   * shared between the copies.
   */
  public DrawableState(DrawableState drawableState) {
    shape = drawableState.shape;
    effect = drawableState.effect;
    radius = drawableState.radius;
    tint = drawableState.tint;
    fillTint = drawableState.fillTint;
    tintMode = drawableState.tintMode;
    strokeTint = drawableState.strokeTint;
    alpha = drawableState.alpha;
    scaleX = drawableState.scaleX;
    flags = drawableState.flags;
    scaleY = drawableState.scaleY;
    translateX = drawableState.translateX;
    translateY = drawableState.translateY;
    elevation = drawableState.elevation;
    style = drawableState.style;

    if (drawableState.bounds != null) {
      bounds = new Rect(drawableState.bounds);
    }
  }

  @Override
  public Drawable newDrawable() {
    StyledShapeDrawable ex =  new StyledShapeDrawable(this);
    ex.needsRebuild = true;
    return ex;
  }

  @Override
  public final int getChangingConfigurations() {
    // Reporting 0 means no configuration change is declared as affecting this state.
    return 0;
  }
}
