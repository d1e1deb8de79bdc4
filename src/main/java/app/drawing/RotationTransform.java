/*
 * Scales direction by progress, resets the path with that amount, then draws a line to (total, 0),
 * since sin 90° is 1 and sin 0° is 0.
 */
package app.drawing;

import helpers.CornerShape;

public final class RotationTransform extends CornerShape {
    @Override
    public final void buildPath(EdgePath path, float progress, float direction) {
        float totalRotation = direction * progress;
        float xOffset = (float) (Math.sin(Math.toRadians(90.0f)) * totalRotation);
        float yOffset = (float) (Math.sin(Math.toRadians(0.0f)) * totalRotation);
        path.reset(totalRotation, 180.0f, 90.0f);
        path.lineTo(xOffset, yOffset);
    }
}
