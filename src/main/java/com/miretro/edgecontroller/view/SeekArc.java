/*
 * Draws a grey background arc, an accent progress arc over the covered part, and a round thumb at
 * the progress end, all on one circle centred in the view. A touch starts tracking only if its
 * down lands near the ring, or anywhere inside the ring when touchInside is set. From then on,
 * each down and move turns the touch angle into progress. Touches and setProgress both end in
 * updateProgress, which clamps the value, notifies the listener and redraws.
 */
package com.miretro.edgecontroller.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.miretro.edgecontroller.R;

/**
 * A circular seek bar: an arc of 300 degrees open at the bottom, from 0 to 100. Dragging the
 * thumb reports progress with fromUser true; setProgress reports it with fromUser false.
 */
public class SeekArc extends View {
    private static final int MAX = 100;
    /**
     * Canvas angles run in degrees clockwise from 3 o'clock, so 120 is lower left. The arc ends at
     * 420, which is 60, lower right, leaving a 60-degree gap at the bottom.
     */
    private static final float START_ANGLE = 120;
    private static final float SWEEP_ANGLE = 300;

    public interface OnSeekArcChangeListener {
        void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekArc seekArc);

        void onStopTrackingTouch(SeekArc seekArc);
    }

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private OnSeekArcChangeListener listener;
    private boolean touchInside;
    private int progress;

    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 6 dp, turned into pixels with the display density.
        float width = 6 * getResources().getDisplayMetrics().density;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(width);
        arcPaint.setColor(ContextCompat.getColor(context, R.color.dark_grey));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(width);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        thumbPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
        this.listener = listener;
    }

    /**
     * With true, a touch anywhere inside the ring moves the thumb too, not only one on the ring.
     */
    public void setTouchInSide(boolean touchInside) {
        this.touchInside = touchInside;
    }

    public void setRoundedEdges(boolean roundedEdges) {
        Paint.Cap cap = roundedEdges ? Paint.Cap.ROUND : Paint.Cap.BUTT;
        arcPaint.setStrokeCap(cap);
        progressPaint.setStrokeCap(cap);
    }

    public void setProgress(int progress) {
        updateProgress(progress, false);
    }

    public int getProgress() {
        return progress;
    }

    private void updateProgress(int value, boolean fromUser) {
        // Clamped to 0..100: setProgress(150) stores and reports 100, and -5 gives 0. The listener
        // is called on every update, even when the clamped value equals the old one.
        progress = Math.max(0, Math.min(MAX, value));
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
        invalidate();
    }

    private float radius() {
        // The radius leaves a margin for the thumb: half the smaller side, minus twice the thumb
        // paint's stroke width, minus 12 dp. That stroke width is never set here, so it is Paint's
        // default 0. A 300 x 400 px view at density 2 gives 150 - 0 - 24 = 126 px.
        return Math.min(getWidth(), getHeight()) / 2f - 2 * thumbPaint.getStrokeWidth() - 12 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
        arcRect.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, arcPaint);
        // Progress maps linearly onto the sweep: progress 50 gives 150 degrees, so the thumb sits
        // at 120 + 150 = 270, straight up.
        float sweep = SWEEP_ANGLE * progress / MAX;
        canvas.drawArc(arcRect, START_ANGLE, sweep, false, progressPaint);
        double thumbAngle = Math.toRadians(START_ANGLE + sweep);
        // cos and sin place the thumb on the circle. Screen y grows downwards, so positive angles
        // run clockwise, matching drawArc. The thumb's radius is 10 dp.
        canvas.drawCircle(cx + (float) (r * Math.cos(thumbAngle)), cy + (float) (r * Math.sin(thumbAngle)),
                10 * getResources().getDisplayMetrics().density, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false on a down away from the ring leaves the gesture to other views,
                // and this view then gets none of its later events.
                if (!isOnArc(event.getX(), event.getY())) {
                    return false;
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                updateFromTouch(event.getX(), event.getY());
                return true;
            // Moves are not checked against the ring again, so a drag that wanders off the ring
            // still updates progress.
            case MotionEvent.ACTION_MOVE:
                updateFromTouch(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            // Stop is reported on up and on cancel. Start is reported only on an accepted down, so
            // each start is followed by one stop.
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return false;
        }
    }

    private boolean isOnArc(float x, float y) {
        float distance = (float) Math.hypot(x - getWidth() / 2f, y - getHeight() / 2f);
        float r = radius();
        float slack = 24 * getResources().getDisplayMetrics().density;
        // A touch counts if it lies within 24 dp of the ring on either side. With touchInside, any
        // distance up to r + slack counts. At r = 126 px and density 2, slack is 48 px, so the
        // band is 78..174 px, or 0..174 px with touchInside.
        return distance <= r + slack && (touchInside || distance >= r - slack);
    }

    /**
     * Turns the touch's angle around the centre into progress; the gap at the bottom keeps the
     * nearer end.
     */
    private void updateFromTouch(float x, float y) {
        // atan2 gives -180..180 degrees, and because y grows downwards the angle grows clockwise,
        // like the Canvas angles.
        double angle = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
        // Brings the angle, measured from the start, into 0..360. A touch at 3 o'clock (0) gives
        // ((0 - 120) % 360 + 360) % 360 = 240, which is progress 80.
        double fromStart = ((angle - START_ANGLE) % 360 + 360) % 360;
        if (fromStart > SWEEP_ANGLE) {
            // Inside the gap (above 300), the first 30 degrees past the end snap to 300 and the
            // rest snap to 0. Straight down is angle 90, which gives fromStart 330; 30 is not
            // below 30, so it becomes 0.
            fromStart = fromStart - SWEEP_ANGLE < (360 - SWEEP_ANGLE) / 2 ? SWEEP_ANGLE : 0;
        }
        // Rounds to the nearest step: 151.5 degrees gives 50.5, which rounds to 51.
        updateProgress((int) Math.round(fromStart / SWEEP_ANGLE * MAX), true);
    }
}
