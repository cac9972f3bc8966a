/*
 * Draws a ring split into one arc segment per adapter item, lays the item tiles around it, and
 * overlays an accent arc on the selected segment. Each layout pass runs init, which recomputes
 * centre and radius, rebuilds segment angles and the ring path, creates the children from the
 * adapter when none exist, places them, and reapplies the stored selection. A touch on the ring is
 * turned from an angle into a position, selected, and reported to the SourceChangeListener.
 * selectedViewPosition holds the selection across passes, with Integer.MIN_VALUE meaning none;
 * setInitialInputSource needs the adapter to be set first.
 */
package com.miretro.edgecontroller.main.home;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.core.content.ContextCompat;

import com.miretro.edgecontroller.R;
import com.miretro.edgecontroller.model.InputSource;
import com.miretro.edgecontroller.utils.ArcUtils;
import com.miretro.edgecontroller.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class InputSourceSelectionView extends AdapterView<InputSourceSelectAdapter> {

    /**
     * Point count handed to ArcUtils for every arc, both the ring segments and the selector.
     */
    public static final int POINTS_ON_CIRCLE = 360;

    private static final String TAG = "ISSV";
    private static final ViewGroup.LayoutParams WRAP_CONTENT_PARAMS = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    private static final ViewGroup.LayoutParams MATCH_PARENT_PARAMS = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * Degrees trimmed from each end of every segment, leaving 1.2° between neighbours.
     */
    private final float gap = 0.6f;

    /**
     * One entry per item, indexed by adapter position and rebuilt in init.
     */
    private List<Segment> segments;
    private Path circlePath;
    private Paint paint;
    private PointF centre;
    /**
     * Ring radius in pixels, set in init and used by the touch hit test and the selector arc.
     */
    private int radius;
    private Float ringThickness;
    private InputSourceSelectAdapter adapter;
    private SourceChangeListener sourceChangedListener;

    private int selectedViewPosition = Integer.MIN_VALUE;

    private SourceSelector sourceSelector;

    /**
     * Start and sweep angle of one segment of the ring.
     */
    private class Segment {

        float getStartAngleDegrees() {
            return startAngleDegrees;
        }

        float getSweepAngleDegrees() {
            return sweepAngleDegrees;
        }

        private float startAngleDegrees;
        private float sweepAngleDegrees;

        Segment(float startAngleDegrees, float sweepAngleDegrees) {
            this.startAngleDegrees = startAngleDegrees;
            this.sweepAngleDegrees = sweepAngleDegrees;
        }

    }

    /**
     * Removing every child, the selector included, makes the next init see zero children and
     * rebuild the tiles from the adapter.
     */
    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            removeAllViewsInLayout();
            requestLayout();
        }
    };


    public InputSourceSelectionView(final Context context) {
        this(context, null);
    }

    public InputSourceSelectionView(final Context context, final AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public InputSourceSelectionView(final Context context, final AttributeSet attributeSet, final int defStyle) {
        super(context, attributeSet, defStyle);

        // Serves as the stroke width of both ring and selector and as the unit of the touch band.
        ringThickness = (float) getResources().getDimensionPixelSize(R.dimen.source_ring_thickness);

        // Needed so onDraw runs for this view group and the ring is painted.
        setWillNotDraw(false);

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(ringThickness);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        paint.setAntiAlias(true);

        circlePath = new Path();
        centre = new PointF(0, 0);
        // The selector gets the same PointF as this view, so centre.set in init moves its centre
        // too.
        sourceSelector = new SourceSelector(getContext(), centre, ringThickness, gap, ContextCompat.getColor(getContext(), R.color.colorAccent));
    }

    @Override
    public InputSourceSelectAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(final InputSourceSelectAdapter adapter) {
        this.adapter = adapter;
        // Created once; later adapters reuse the list, and init clears it before refilling.
        if (this.segments == null) {
            this.segments = new ArrayList<>(getCount());
        }
        removeAllViewsInLayout();
        requestLayout();
    }

    public void setSourceChangedListener(final SourceChangeListener sourceChangedListener) {
        this.sourceChangedListener = sourceChangedListener;
    }

    public void setInitialInputSource(final InputSource source) {
        Log.d(TAG, "setInitialInputSource " + source);
        // An unknown source yields Integer.MIN_VALUE, that is no selection; the position takes
        // effect when init next calls setSelection.
        selectedViewPosition = getAdapter().getSourcePosition(source);
        Log.d(TAG, "  position=" + selectedViewPosition);
    }

    @Override
    public View getSelectedView() {

        if (selectedViewPosition == Integer.MIN_VALUE) return null;
        // Child index equals adapter position because init adds the item tiles first and the
        // selector last.
        return getChildAt(selectedViewPosition);
    }

    @Override
    public void setSelection(final int i) {
        Log.d(TAG, "setSelection pos=" + i + " count=" + getCount() + " child=" + getChildAt(i));
        // Integer.MIN_VALUE clears the selection: the old tile is deselected and the selector
        // hidden.
        if (i == Integer.MIN_VALUE) {
            if (getChildAt(selectedViewPosition) != null) getChildAt(this.selectedViewPosition).setSelected(false);
            sourceSelector.setSelected(false);
            sourceSelector.setVisibility(GONE);
            selectedViewPosition = i;
        }
        else if (i < getCount()) {
            // A negative position other than Integer.MIN_VALUE makes getItem return null, so
            // nothing changes.
            final InputSource newSelected = adapter.getItem(i);
            if (newSelected == null) return;
            // A source that is not UI-selectable hides the selector but keeps the previous
            // selectedViewPosition and its tile's selected state.
            if (!newSelected.isUiSelectable()) {
                sourceSelector.setVisibility(GONE);
                return;
            }
            // The old tile is deselected and gets performClick before the new tile is selected and
            // clicked.
            if(selectedViewPosition != Integer.MIN_VALUE) {
                if(getChildAt(selectedViewPosition) != null) {
                    getChildAt(selectedViewPosition).setSelected(false);
                    getChildAt(selectedViewPosition).performClick();
                }
            }
            selectedViewPosition = i;
            getChildAt(i).setSelected(true);
            getChildAt(selectedViewPosition).performClick();
            if(sourceSelector != null) {
                setSourceSelectorPosition(i);
                sourceSelector.setVisibility(VISIBLE);
                sourceSelector.setSelected(true);
            }
        }
    }

    /**
     * Moves the selector arc onto the segment of the given position.
     * @param position segment position, 0 being at the top of the ring
     */
    private void setSourceSelectorPosition(int position) {
        Log.d(TAG, "setSourceSelectorPosition pos=" + position);
        // Reusing the segment's start and sweep makes the overlay arc cover exactly that ring
        // segment.
        sourceSelector.update(centre, segments.get(position).getSweepAngleDegrees(), radius, segments.get(position).getStartAngleDegrees()).invalidate();
    }


    /**
     * Selects the source under a touch on the ring.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                final float width = getWidth();
                final float height = getHeight();
                final float x = event.getX();
                final float y = event.getY();
                final double xFromCenter = x - width/2;
                final double yFromCenter = y - height/2;
                final double distanceFromCentre = Math.sqrt(Math.pow(xFromCenter, 2) + Math.pow(yFromCenter, 2));
                Log.d(TAG, "handleOnTouch x=" + x + " y=" + y + " w=" + width + " h=" + height + "distanceFromCentre=" + distanceFromCentre + " radius=" + radius + " ringThickness=" + ringThickness);

                // Touches count between radius − 2·ringThickness and radius + 3·ringThickness from
                // the centre; with radius 200 and thickness 10 that is 180 to 230 px. Other
                // touches fall through and return false.
                if (distanceFromCentre > radius - 2 * ringThickness && distanceFromCentre < radius + 3 * ringThickness) {
                    // atan2 is given centre minus touch, and angle2pos is built for that
                    // direction.
                    setSelection(angle2pos(Math.atan2(getHeight()/2 -y, getWidth()/2 -x)));
                    if (sourceChangedListener != null) {
                        if (selectedViewPosition != Integer.MIN_VALUE) {
                            // When the touched source is not selectable, selectedViewPosition is
                            // unchanged, so the listener again receives the earlier selection.
                            sourceChangedListener.updateSource(adapter.getItem(selectedViewPosition));
                        }
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Method to convert atan2() angle to selection position
     * @param angle in rad
     * @return int of position
     */
    private int angle2pos(double angle) {
        // all in rad
        double pos = 1.0 * (-angle + Math.PI/2 - Math.PI / getCount() )* getCount() / (2 * Math.PI);

        // With 4 items, a touch straight above the centre gives atan2 = π/2, so pos =
        // (−π/4)·4/(2π) = −0.5, wrapped to 3.5, truncated to 3 and inverted to 4 − 3 − 1 = 0, the
        // top segment. A touch to the right gives π, then −1.5, 2.5, 2 and finally position 1.
        pos = (pos < 0) ? pos + getCount() : pos; // wrap negative positions
        int invertedPos = getCount() - (int) pos - 1; // invert to follow the order of the items
        Log.d(TAG, "pos before: " + invertedPos + ", ang: " + angle*180/Math.PI);
        return invertedPos;
    }


    /**
     * Draws the ring of source segments.
     * @param canvas canvas on which to draw the content
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (getCount() == 0) return;
        canvas.drawPath(circlePath, paint);
    }

    public void init() {
        Log.d(TAG, "init centre=" + centre + " selectedViewPosition=" + selectedViewPosition);
        // With width 400 and padding 30 left and 10 right, xPad is 420 and the centre x is 210.
        int xPad = getWidth() + getPaddingLeft() - getPaddingRight();
        int yPad = getHeight() + getPaddingTop() - getPaddingBottom();
        int xCenter = xPad/2;
        int yCenter = yPad/2;
        centre.set(xCenter, yCenter);
        // Determining angles of segments.
        final float sweepAngleDegrees = 360.f / getCount() - 2 * gap;
        float startAngleDegrees;

        // ring radius is 70% of the smaller half-dimension
        radius = (int)(Math.min(xCenter, yCenter) * 0.7);


        // Path and segments are rebuilt on every pass so a new size or item count leaves no stale
        // arcs.
        circlePath.reset();
        segments.clear();

        for (int i = 0; i < getCount(); ++i) {
            // Centres segment i on item i, with 0 at the top. With 4 items, i=0 starts at -45 - 90
            // + 0.6 = -134.4° and ends at -45.6°.
            startAngleDegrees = (float) ((i * 360)) / (getCount()) - (360f / (getCount() * 2)) - 90 + gap;
            // Index i matches adapter position i, which setSourceSelectorPosition relies on.
            segments.add(i, new Segment(startAngleDegrees, sweepAngleDegrees));
            ArcUtils.createBezierArcDegrees(centre, radius, startAngleDegrees, sweepAngleDegrees, POINTS_ON_CIRCLE, false, circlePath);
        }

        // Configuring views of the spinner for the first time.
        if (getChildCount() == 0) {
            // Tiles are requested with a null convertView, so the adapter builds each one fresh.
            for (int i = 0; i < adapter.getCount(); ++i) {
                addAndMeasureChild(adapter.getView(i, null, this));
            }
            sourceSelector.setPivotX(getPivotX());
            sourceSelector.setPivotY(getPivotY());
            // Added last and sized to the whole view, so the item tiles keep child indices 0 to
            // n−1.
            addViewInLayout(sourceSelector, getChildCount(), MATCH_PARENT_PARAMS, true);
            sourceSelector.layout(0, 0, getWidth(), getHeight());
        }

        // Positioning of spinner items.
        positionItems();

        // Reapplies the stored selection after each pass, such as one set by
        // setInitialInputSource; Integer.MIN_VALUE hides the selector.
        setSelection(selectedViewPosition);
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        Log.d(TAG, "onLayout adapter=" + adapter + " count=" + getCount());
        super.onLayout(changed, l, t, r, b);

        // Without an adapter or items, init is skipped.
        if (adapter == null || getCount() == 0) {
            return;
        }
        init();
    }

    private void addAndMeasureChild(final View child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = WRAP_CONTENT_PARAMS;
        }
        addViewInLayout(child, -1, params, true);
        // we do not care about requested size, we will set it ourselves
        final int itemSizeSpec = MeasureSpec.makeMeasureSpec(getContext().getResources().getDimensionPixelSize(R.dimen.width_item_input_source), MeasureSpec.EXACTLY);
        final int unspecifiedSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // Width is fixed to the item dimension while height is left unspecified.
        child.measure(itemSizeSpec, unspecifiedSpec);

    }

    private void positionItems() {
        if (getCount() == 0) return;

        int xCenter = getWidth()/2;
        int yCenter = getHeight()/2;
        // Uses the first tile's width for all tiles; in a 400×400 view with 60 px tiles and 10 px
        // padding, tile centres sit 200 − 30 + 10 = 180 px from the centre.
        int rad = Math.min(xCenter, yCenter) - getChildAt(0).getMeasuredWidth()/2 + getContext().getResources().getDimensionPixelSize(R.dimen.icon_to_source_wheel_padding);

        for (int i = 0; i < getCount(); i++) {
            View child = getChildAt(i);
            final int itemWidth = child.getMeasuredWidth();
            final int itemHeight = child.getMeasuredHeight();
            // Angle i·2π/n − π/2 puts item 0 at the top and moves clockwise, since screen y grows
            // downward, matching the segment angles in init.
            final int xCtr = (int) (rad * Math.cos(i * 2 * Math.PI / (getCount()) - Math.PI / 2)) + xCenter;
            final int yCtr = (int) (rad * Math.sin(i * 2 * Math.PI / (getCount()) - Math.PI / 2)) + yCenter;
            final int left = xCtr - itemWidth / 2;
            final int top = yCtr - itemHeight / 2;
            final int right = xCtr + itemWidth / 2;
            final int bottom = yCtr + itemHeight / 2;
            child.layout(left, top, right, bottom);
        }
    }

    @Override
    public int getCount() {
        if (adapter != null) return adapter.getCount();
        else return 0;
    }

    /**
     * setAdapter does not register this observer; setItems rebuilds the ring only once a caller
     * registers it on the adapter.
     */
    public DataSetObserver getDataSetObserver() {
        return dataSetObserver;
    }

    public interface SourceChangeListener {
        void updateSource(InputSource source);
    }

    /**
     * Overlay that draws one arc from the values passed to update, with the ring's stroke width
     * and the accent colour.
     */
    private class SourceSelector extends View {
        private float arcAngle, arcOffset;
        private Paint paint = new Paint();
        private PointF centre = new PointF(0, 0);
        private Path path = new Path();
        private int radius;
        private float gap;

        public SourceSelector(final Context context) {
            super(context);

            // The theme's selectableItemBackground becomes the background, giving the standard
            // touch feedback drawable.
            TypedValue typedValue = new TypedValue();
            getContext().getTheme().resolveAttribute(R.attr.selectableItemBackground, typedValue, true);
            setBackgroundResource(typedValue.resourceId);

        }

        public SourceSelector(Context context, PointF centre, Float ringThickness, float gap, int color)
        {
            this(context);
            setWillNotDraw(false);
            this.gap = gap;
            this.centre = centre;
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(ringThickness);
            paint.setColor(color);
            paint.setAntiAlias(true);

        }

        @Override
        protected void onDraw(final Canvas canvas) {
            super.onDraw(canvas);
            path.reset();
            // Rebuilt on each draw from update's values; before the first update, radius and
            // angles are zero.
            ArcUtils.createBezierArcDegrees(centre, radius, arcOffset, arcAngle, POINTS_ON_CIRCLE, false, path);
            canvas.drawPath(path, paint);
        }

        public SourceSelector update(final PointF centre, final float arcAngle, final int radius, final float arcOffset)
        {
            // Replaces the centre reference; the view passes its own shared PointF.
            this.centre = centre;
            this.arcAngle = arcAngle;
            this.radius = radius;
            this.arcOffset = arcOffset;
            Log.d(TAG, "update() centre=" + centre + " arcAngle=" + this.arcAngle + " radius=" + radius + " arcOffset=" + arcOffset);
            return this;
        }

        @Override
        public void setSelected(boolean selected) {
            super.setSelected(selected);
            // Every selection change also calls performClick.
            performClick();
        }
    }
}
