/*
 * Binds each input source to a row with a trim slider, value labels and the source names. The
 * adapter copies the given list into its own ArrayList, but the rows show the same InputSource
 * objects, so changes made to them in place appear on rebind. The slider position counts trim
 * steps up from the source's minimum. While dragging, only the row's value label changes; on
 * release, the position and row are passed to the listener.
 */
package com.miretro.edgecontroller.volume.trim;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miretro.edgecontroller.R;
import com.miretro.edgecontroller.model.InputSource;
import com.miretro.edgecontroller.utils.Log;
import com.miretro.edgecontroller.utils.OriginalSourceName;
import com.miretro.edgecontroller.volume.trim.model.VolumeTrimConstants;

import java.util.ArrayList;
import java.util.List;

public class VolumeTrimListAdapter extends RecyclerView.Adapter<VolumeTrimListAdapter.ViewHolder>
{
    private static final String            TAG = "VTLA";
    /**
     * Holding its own list means later size changes to the caller's list don't change the item
     * count; the entries themselves are shared.
     */
    private final        List<InputSource> sources             = new ArrayList<>();
    private              ISeekBarChangeListener seekBarChangeListener;
    
    
    public VolumeTrimListAdapter(final List<InputSource> inputSourceList, final ISeekBarChangeListener seekBarChangeListener)
    {
        this.sources.addAll(inputSourceList);
        this.seekBarChangeListener = seekBarChangeListener;
    }
    
    
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position)
    {
        InputSource inputSource = getItemAt(position);
        holder.originalSourceName.setText(holder.itemView.getContext()
                                                         .getString(R.string.sources_input_source_format, OriginalSourceName.getName(inputSource.getId())));
        if (inputSource.getTrim() != null)
        {
            // The range is counted in whole steps, and abs(minimum) + maximum equals maximum minus
            // minimum when the minimum is zero or below. For example, with minimum -100, maximum
            // 100 and step 5, the slider gets (100 + 100) / 5 = 40 positions.
            holder.trimValSeekBar.setMax((Math.abs(inputSource.getTrim().getMinimum()) + inputSource.getTrim().getMaximum()) / VolumeTrimConstants.TRIM_STEP_CB);
            // Offsets by the minimum so the bottom of the range is position 0. With the same
            // example, current 0 gives (0 - -100) / 5 = 20, the centre.
            holder.trimValSeekBar.setProgress((inputSource.getTrim().getCurrent() - inputSource.getTrim().getMinimum()) / VolumeTrimConstants.TRIM_STEP_CB);
        }
        String inputName;
        // Sources that can't be renamed show their original name as the title and hide the
        // separate original-name line; INVISIBLE keeps that line's space in the layout.
        if (!inputSource.isNamable())
        {
            inputName = OriginalSourceName.getName(inputSource.getId());
            holder.originalSourceName.setVisibility(View.INVISIBLE);
        }
        else
        {
            inputName = inputSource.getName();
            holder.originalSourceName.setVisibility(View.VISIBLE);
        }
        holder.sourceName.setText(inputName);
    }
    
    @Override
    public int getItemCount()
    {
        return sources.size();
    }
    
    
    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType)
    {
        View cellView = LayoutInflater.from(parent.getContext())
                                      .inflate(R.layout.item_volume_trim, parent, false);
        return new ViewHolder(cellView);
    }
    
    public InputSource getItemAt(int position)
    {
        return sources.get(position);
    }
    
    /**
     * The row holder also listens to its own slider, so each row reports its own changes.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements SeekBar.OnSeekBarChangeListener
    {
        TextView originalSourceName;
        TextView sourceName;
        SeekBar  trimValSeekBar;
        TextView trimCurrentValue;
        
        ViewHolder(View itemView)
        {
            super(itemView);
            originalSourceName = itemView.findViewById(R.id.source_name_original);
            sourceName = itemView.findViewById(R.id.source_name);
            trimValSeekBar = itemView.findViewById(R.id.trim_val);
            trimCurrentValue = itemView.findViewById(R.id.trim_current_value);
            TextView trimMaxValue = itemView.findViewById(R.id.trim_max_value);
            TextView trimMinValue = itemView.findViewById(R.id.trim_min_value);
            // The min and max labels come from the fixed constants divided by 10, not from each
            // source's own range.
            trimMaxValue.setText(itemView.getContext()
                                         .getString(R.string.trim_plus_db, VolumeTrimConstants.MAX_TRIM_CB / 10));
            trimMinValue.setText(itemView.getContext()
                                         .getString(R.string.trim_db, VolumeTrimConstants.MIN_TRIM_CB / 10));
            trimValSeekBar.setOnSeekBarChangeListener(this);
        }
        
        /**
         * Updates only the row's value label; it also runs during binding, since
         * SeekBar.setProgress fires it when the value changes. Nothing is sent until release.
         */
        @Override
        public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser)
        {
            Log.d(TAG, "onProgressChanged " + progress);
            // Shows the offset from the slider's midpoint. With 40 positions and step 5, position
            // 30 gives (30 - 20) * 5 / 10 = 5.0. The midpoint stands for zero only when the range
            // is symmetric.
            Float trimDb = (float) ((seekBar.getProgress() - seekBar.getMax() / 2) * VolumeTrimConstants.TRIM_STEP_CB) / 10;
            Log.d(TAG, "trimDb " + trimDb);
            trimCurrentValue.setText(itemView.getContext()
                                             .getString(R.string.trim_current_value, trimDb));
        }
        
        @Override
        public void onStartTrackingTouch(final SeekBar seekBar)
        {
        }
        
        @Override
        public void onStopTrackingTouch(final SeekBar seekBar)
        {
            Log.d(TAG, "onStopTrackingTouch " + seekBar.getProgress());
            Float trimDb = (float) ((seekBar.getProgress() - seekBar.getMax() / 2) * VolumeTrimConstants.TRIM_STEP_CB) / 10;
            trimCurrentValue.setText(itemView.getContext()
                                             .getString(R.string.trim_current_value, trimDb));
            // getLayoutPosition gives the row's current position, which the fragment uses to fetch
            // the source from this adapter.
            seekBarChangeListener.onProgressChanged(seekBar.getProgress(), getLayoutPosition());
        }
    }
    
    public interface ISeekBarChangeListener
    {
        void onProgressChanged(int progress, int position);
    }
}
