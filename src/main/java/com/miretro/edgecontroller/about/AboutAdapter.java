/*
 * Binds each AboutItem's label and value into an inflated item_about row, and passes row clicks to
 * an OnClickListener with the clicked row's adapter position.
 */
package com.miretro.edgecontroller.about;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miretro.edgecontroller.R;
import com.miretro.edgecontroller.utils.Log;

import java.util.List;

public class AboutAdapter extends RecyclerView.Adapter<AboutAdapter.ViewHolder> {
    private static final String TAG = "ABAD";
    private List<AboutItem> list;
    private OnClickListener clickListener;

    AboutAdapter(List<AboutItem> list, OnClickListener clickListener) {
        Log.d(TAG, "AboutAdapter() " + list.toString());

        // Stores a reference to the caller's list, not a copy, so both sides see the same items.
        this.list = list;
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.titleTextView.setText(list.get(position).getLabel());
        holder.valueTextView.setText(list.get(position).getValue());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_about, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty adapter instead of failing on size().
        return list == null ? 0 : list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleTextView;
        private TextView valueTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.about_title);
            valueTextView = itemView.findViewById(R.id.about_value);

            // Clicks register on the view with id item_about found in the row, which is the row
            // itself if the row carries that id.
            itemView.findViewById(R.id.item_about).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Log.d(TAG, "onClick");
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row's data is
            // waiting for a layout update, so listeners may receive -1.
            clickListener.onItemClick(v, getAdapterPosition());
        }
    }
}
