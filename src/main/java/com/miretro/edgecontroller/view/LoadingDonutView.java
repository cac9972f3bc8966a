/*
 * Draws a ring of equal arc segments around the view's centre, either filling segments in
 * proportion to a 0–100 progress value or, when indeterminate, drawing one highlighted segment and
 * spinning the whole view on an RxJava interval timer. XML attributes set the mode, segment count,
 * starting progress and colours, and the constructor builds the two stroke paints that onDraw
 * uses. onDraw both paints and starts or stops the timer, so mode changes take effect on the next
 * draw, while setVisibility and onDetachedFromWindow dispose the timer.
 */
package com.miretro.edgecontroller.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.miretro.edgecontroller.R;
import com.miretro.edgecontroller.utils.ArcUtils;
import com.miretro.edgecontroller.utils.Log;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class LoadingDonutView extends View {
    private boolean indeterminate;
    /**
     * Must stay above zero, since onDraw and startAnimation divide by it.
     */
    private int sectors = 0;
    private int progress;

    private Paint bgPaint;
    private Paint fgPaint;
    private PointF centre = new PointF(0, 0);
    /**
     * A non-null, undisposed subscription means the spin is running.
     */
    private Disposable animationDisposable;

    public LoadingDonutView(Context context) {
        this(context, null);
    }

    public LoadingDonutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingDonutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Attribute indices within R.styleable.LoadingDonutView
        final TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.LoadingDonutView, 0, 0);
        try {
            indeterminate = typedArray.getBoolean(R.styleable.LoadingDonutView_donutIndeterminate, true);
            sectors = typedArray.getInteger(R.styleable.LoadingDonutView_donutSectors, 8);
            progress = typedArray.getInteger(R.styleable.LoadingDonutView_donutCurrentProgress, 0);

            int bgColour = typedArray.getColor(R.styleable.LoadingDonutView_donutBackgroundColour, ContextCompat.getColor(context, R.color.colorPrimary));
            int fgColour = typedArray.getColor(R.styleable.LoadingDonutView_donutForegroundColour, ContextCompat.getColor(context, R.color.colorAccent));

            bgPaint = new Paint();
            bgPaint.setStyle(Paint.Style.STROKE);
            bgPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.width_loading_donut));
            bgPaint.setColor(bgColour);
            bgPaint.setAntiAlias(true);

            fgPaint = new Paint();
            fgPaint.setStyle(Paint.Style.STROKE);
            fgPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.width_loading_donut));
            fgPaint.setColor(fgColour);
            fgPaint.setAntiAlias(true);
        } finally {
            typedArray.recycle();
        }
    }

    public void setProgress(int progress) {
        int oldProgress = this.progress;
        this.progress = progress;
        // Redraws only when the count of filled segments changes: with 8 sectors, going from 10 to
        // 20 gives 0 then 1 (80/100, 160/100), so it redraws, but 20 to 24 gives 1 both times
        // (192/100), so it does not.
        if ((progress * sectors / 100) != (oldProgress * sectors / 100)) invalidate();
    }

    /**
     * Stops the spin and resets rotation even when staying indeterminate; the next onDraw restarts
     * the timer if the mode is still indeterminate.
     */
    public synchronized void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        stopAnimation();
        setRotation(0);
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        final int width = getWidth() / 2;
        final int height = getHeight() / 2;
        // 80% of the smaller half-size, so a 100 by 60 view gives 0.8 × 30 = 24.
        final int lineWidth = (int) (0.8 * Math.min(width, height));
        centre.set(width, height);

        float sweepPercentage = 0.9f;
        // Integer division truncates before conversion, so 7 sectors gives 51 rather than 51.43;
        // each segment sweeps 90% of this, leaving a gap.
        float sweepAngle = 360 / sectors;

        for (int i = 0; i < sectors; i++) {
            // Float division here keeps segment starts evenly spaced even when 360 is not a
            // multiple of sectors.
            float start = (float) (i * 360) / sectors - 90;
            ArcUtils.drawArc(canvas, centre, lineWidth, start, sweepAngle * sweepPercentage, bgPaint);
        }

        if (!indeterminate) {
            stopAnimation();
            // Truncates, so 99 progress with 8 sectors fills only 7 segments.
            int progressSegment = progress * sectors / 100;

            for (int i = 0; i < progressSegment; i++) {
                float start = (float) (i * 360) / sectors - 90;
                ArcUtils.drawArc(canvas, centre, lineWidth, start, sweepAngle * sweepPercentage, fgPaint);
            }
        } else {
            // The highlighted segment sits in the second slot; the view's rotation, not this
            // angle, moves it.
            ArcUtils.drawArc(canvas, centre, lineWidth, (360f / sectors) - 90, sweepAngle * sweepPercentage, fgPaint);
            startAnimation();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // startAnimation refuses to run while hidden, and the invalidate below lets onDraw restart
        // the spin once the view is visible again.
        if(visibility != VISIBLE && animationDisposable != null && !animationDisposable.isDisposed()) {
            animationDisposable.dispose();
        }

        invalidate();
    }

    private void startAnimation() {
        if (getVisibility() != VISIBLE) return;
        // onDraw calls this on every frame, so this check keeps timers from stacking up.
        if (animationDisposable != null && !animationDisposable.isDisposed()) return;

        // Ticks every 800 / sectors ms (100 ms for 8) and turns one segment step per tick, so a
        // full turn takes about 800 ms; the modulo keeps the rotation value under 360 plus one
        // step.
        animationDisposable = Observable.interval(800 / sectors, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> setRotation((360f / sectors) + (getRotation() % 360)), Log::logThrowable);
    }

    private void stopAnimation() {
        if (animationDisposable != null && !animationDisposable.isDisposed()) {
            animationDisposable.dispose();
        }
    }

    @Override
    public void clearAnimation() {
        super.clearAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Disposes first so the timer stops rotating a view that has left its window.
        stopAnimation();
        super.onDetachedFromWindow();
    }
}
