/*
 * TintedImageView that can draw a short text label instead of its image. setText stores the label
 * and invalidates the view, and onDraw then paints it centred; setting an image resource or
 * drawable clears the text, so the image is drawn again. A selected label takes the tint colour
 * and an unselected one takes textColor, so it matches the tinted icon state.
 */
package com.miretro.edgecontroller.main.home.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;

public class TintedTextIconView extends TintedImageView {

    private CharSequence text;
    private TextPaint paint;
    private int textColor = 0;
    private int textSize = 0;

    public TintedTextIconView(Context context) {
        this(context, null);
    }

    public TintedTextIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TintedTextIconView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public TintedTextIconView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

        paint = new TextPaint();

        // Makes sure onDraw is called, which the text label depends on.
        setWillNotDraw(false);
    }

    public void setText(CharSequence text) {
        this.text = text;
        invalidate();
    }

    /**
     * Resolves a string resource id to its text and stores it through the CharSequence overload.
     */
    public void setText(int text) {
        setText(getContext().getResources().getText(text));
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * No invalidate here; the new colour shows at the next redraw.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    /**
     * In pixels, as Paint.setTextSize takes it; like the colour, it applies at the next redraw.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    @Override
    public void setImageResource(int resId) {
        // Clearing the text first lets onDraw fall back to drawing the new image.
        text = null;
        super.setImageResource(resId);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        text = null;
        super.setImageDrawable(drawable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (text != null) {
            paint.setColor(isSelected() ? getTint() : textColor);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(textSize);
            paint.setAntiAlias(true);
            // At most three characters are drawn: "HDMI1" becomes "HDM", "TV" stays "TV". The
            // baseline is half the text size below centre, so with height 48 and size 20 it is 24
            // + 10 = 34.
            canvas.drawText(text.toString().substring(0, text.length() > 2 ? 3 : text.length()), getWidth() / 2, (getHeight() / 2) + (textSize / 2), paint);
        } else {
            super.onDraw(canvas);
        }
    }

}
