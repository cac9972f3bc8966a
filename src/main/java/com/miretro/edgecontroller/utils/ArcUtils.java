package com.miretro.edgecontroller.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Circular arcs around a centre. Angles are in degrees, clockwise from 3 o'clock.
 */
public class ArcUtils {

    public static void drawArc(Canvas canvas, PointF centre, float radius, float startAngle, float sweepAngle, Paint paint) {
        canvas.drawArc(oval(centre, radius), startAngle, sweepAngle, false, paint);
    }

    /**
     * Appends the arc to addToPath as a new sub-path (the path draws it with Bezier curves) and
     * returns that path, or a new one when none is given. pointsOnCircle and overlapPoints are
     * left to the path's own approximation.
     */
    public static Path createBezierArcDegrees(PointF centre, float radius, float startAngleDegrees, float sweepAngleDegrees,
                                              int pointsOnCircle, boolean overlapPoints, Path addToPath) {
        Path path = addToPath != null ? addToPath : new Path();
        path.arcTo(oval(centre, radius), startAngleDegrees, sweepAngleDegrees, true);
        return path;
    }

    private static RectF oval(PointF centre, float radius) {
        return new RectF(centre.x - radius, centre.y - radius, centre.x + radius, centre.y + radius);
    }
}
