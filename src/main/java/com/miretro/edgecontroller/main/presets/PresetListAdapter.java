/*
 * RecyclerView adapter for preset rows. It keeps its own list, filled by the constructor and
 * replaced by update, and binds each row's number, name and delete button. The delete button shows
 * only in edit mode and is disabled for placeholder rows. Taps on a row, its delete button or its
 * move handle all go to the single click listener with the adapter position, and long presses on
 * the row go to the long click listener, so the receiver tells the views apart by id.
 */
package com.miretro.edgecontroller.main.presets;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.miretro.edgecontroller.R;
import com.miretro.edgecontroller.main.presets.model.data.Preset;
import com.miretro.edgecontroller.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Presets List Adapter.
 */

public class PresetListAdapter extends RecyclerView.Adapter<PresetListAdapter.ViewHolder> {
    private static final String TAG = "PLA";
    /**
     * Holds the caller's elements, not the caller's list, so adds or removals made later in the
     * caller's list only show after update; the Preset objects themselves are shared.
     */
    private final List<Preset> presets = new ArrayList<>();
    private Boolean editMode = false;

    private IOnLongClickListener longClickListener;
    private IOnClickListener clickListener;

    public PresetListAdapter(List<Preset> presets, IOnClickListener clickListener, IOnLongClickListener longClickListener) {
        this.presets.addAll(presets);
        this.longClickListener = longClickListener;
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        Log.d(TAG, "onBindViewHolder editMode=" + editMode);
        final Preset p = getItemAt(position);
        // The number is shown in brackets, so id 3 is displayed as [3].
        holder.presetNumber.setText(String.format("[%s]", p.getId()));
        holder.presetName.setText(p.getName());

        String emptyString = holder.itemView.getContext().getString(R.string.misc_empty);

        // A row counts as empty when its name equals the misc_empty string, which PresetsFragment
        // puts in place of blank names; there is nothing to delete, so the button is disabled.
        if (p.getName().equals(emptyString)) {
            holder.presetDelete.setEnabled(false);
        } else {
            holder.presetDelete.setEnabled(true);
        }

        if (editMode) {
            holder.presetDelete.setVisibility(View.VISIBLE);
        } else {
            holder.presetDelete.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return presets.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_preset_row, parent, false);
        return new ViewHolder(itemView);
    }

    void setEditMode(Boolean editModeOn) {
        Log.d(TAG, "setEditMode enabled=" + editModeOn);
        editMode = editModeOn;
        // Rebinds every row because the delete button's visibility is decided in onBindViewHolder.
        notifyDataSetChanged();
    }

    public void update(ArrayList<Preset> presets) {
        this.presets.clear();
        this.presets.addAll(presets);
        notifyDataSetChanged();
    }

    public Preset getItemAt(int position) {
        return presets.get(position);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnClickListener {
        TextView presetName;
        TextView presetNumber;
        ImageButton presetDelete;
        ImageView presetMove;
        ConstraintLayout layout;

        ViewHolder(View itemView) {
            super(itemView);
            presetName = itemView.findViewById(R.id.item_preset_name);
            presetNumber = itemView.findViewById(R.id.item_preset_number);
            presetDelete = itemView.findViewById(R.id.item_preset_delete);
            presetMove = itemView.findViewById(R.id.item_preset_move);
            layout = itemView.findViewById(R.id.item_preset);

            // Row, delete and move clicks all share this holder's onClick, so the click listener
            // must switch on the view id.
            layout.setOnClickListener(this);
            presetDelete.setOnClickListener(this);
            presetMove.setOnClickListener(this);
            layout.setOnLongClickListener(this);
        }

        @Override
        public void onClick(@NonNull final View view) {
            Log.d(TAG, "onClick");
            clickListener.onItemClick(view, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(@NonNull final View view) {
            longClickListener.onItemLongClick(view, getAdapterPosition());
            // Returning true consumes the long press so it is not also handled as a click.
            return true;
        }
    }

    public interface IOnClickListener {
        void onItemClick(View view, int position);
    }

    public interface IOnLongClickListener {
        void onItemLongClick(View view, int position);
    }
}
