/*
 * ImageView that applies a colour filter only while pressed or selected, reading a tint colour and
 * a numeric blend mode index from the TintableImageView styleable attributes. drawableStateChanged
 * rebuilds the filter from the stored colour and index on each state change, so setTint and
 * setTintMode take effect at the next state change rather than at once.
 */
package com.miretro.edgecontroller.main.home.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.miretro.edgecontroller.R;

public class TintedImageView extends AppCompatImageView {

    private int tint;
    private int tintMode;

    public TintedImageView(Context context) {
        this(context, null);
    }

    public TintedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TintedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public TintedImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // defStyleRes goes only to obtainStyledAttributes below; the superclass receives the
        // three-argument form.
        super(context, attrs, defStyleAttr);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TintableImageView, defStyleAttr, defStyleRes);
            // The tint colour defaults to colorAccent. With null attrs the colour and mode both
            // stay 0.
            tint = a.getColor(R.styleable.TintableImageView_tintColour,
                    ContextCompat.getColor(context, R.color.colorAccent));
            tintMode = a.getInt(R.styleable.TintableImageView_tintModeIndex, 0);
            // The TypedArray is recycled after both values are read, as obtainStyledAttributes
            // requires.
            a.recycle();
        }
    }

    public int getTint() {
        return tint;
    }

    public void setTint(int tint) {
        this.tint = tint;
    }

    public int getTintMode() {
        return tintMode;
    }

    public void setTintMode(int tintMode) {
        this.tintMode = tintMode;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Runs on every drawable state change, so the filter tracks the pressed and selected state
        // as it flips.
        if (isPressed() || isSelected()) {
            PorterDuff.Mode tintPorterDuffMode;
            // Index 0 maps to SRC_ATOP and 1 to ADD; any other value, for example 2 or -1, falls
            // to CLEAR.
            switch (tintMode) {
                case 0:
                    tintPorterDuffMode = PorterDuff.Mode.SRC_ATOP;
                    break;
                case 1:
                    tintPorterDuffMode = PorterDuff.Mode.ADD;
                    break;
                default:
                    tintPorterDuffMode = PorterDuff.Mode.CLEAR;
                    break;
            }
            setColorFilter(tint, tintPorterDuffMode);
        } else {
            // Neither pressed nor selected removes the filter, leaving the image in its own
            // colours.
            clearColorFilter();
        }
    }

}
