/*
 * Shows the play queue as rows in a RecyclerView and turns row taps into events on two
 * PublishSubjects, one for choosing an item and one for deleting it. How a row looks depends on
 * two adapter-wide settings: edit mode and the id of the playing item. Each setter stores its
 * value and redraws every row. In edit mode each row shows a delete button and hides its duration,
 * and only delete taps reach a subject; otherwise whole-row taps do. The caller can replace the
 * list with update or grow it with add.
 */
package com.miretro.edgecontroller.main.queue;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.miretro.edgecontroller.R;
import com.miretro.edgecontroller.smoip.model.QueueItem;
import com.miretro.edgecontroller.smoip.model.metadata.Track;
import com.miretro.edgecontroller.utils.Utils;
import com.jakewharton.rxbinding3.view.RxView;
import com.squareup.picasso.Picasso;

import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class QueueAdapter extends RecyclerView.Adapter<QueueAdapter.QueueItemHolder> {

    /**
     * Emits the item whose row was tapped outside edit mode; callers reach it through
     * getQueueItemSubject.
     */
    private PublishSubject<QueueItem> queueItemPublishSubject = PublishSubject.create();
    /**
     * Emits the item whose delete button was tapped in edit mode; callers reach it through
     * getQueueItemDeleteSubject.
     */
    private PublishSubject<QueueItem> queueItemDeletePublishSubject = PublishSubject.create();

    private Boolean editMode = false;

    /**
     * Compared by bind with each item's id; starts at 0 until highlight is called.
     */
    private int currentlyPlayingTrackId = 0;

    public PublishSubject<QueueItem> getQueueItemSubject() {
        return queueItemPublishSubject;
    }

    public PublishSubject<QueueItem> getQueueItemDeleteSubject() {
        return queueItemDeletePublishSubject;
    }

    /**
     * update replaces this list, so add and clear act on whichever list was passed in last.
     */
    private List<QueueItem> items = new ArrayList<>();

    public QueueAdapter() {
    }

    @NonNull
    @Override
    public QueueItemHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        return new QueueItemHolder(
                LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_queue_row,
                        parent,
                        false));
    }

    @Override
    public void onBindViewHolder(@NonNull final QueueItemHolder holder, final int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows rather than failing.
        if (items == null) return 0;
        return items.size();
    }

    /**
     * Keeps the caller's list without copying it, so later changes the caller makes appear at the
     * next redraw.
     */
    public void update(List<QueueItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void add(QueueItem item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void setEditMode(Boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * Redraws every row so the now-playing marker leaves the old item and appears on the new one.
     */
    public void highlight(int currentlyPlayingTrackId) {
        this.currentlyPlayingTrackId = currentlyPlayingTrackId;
        notifyDataSetChanged();
    }

    private void deleteItem(QueueItem item) {
        // A row's click listener can outlive a switch of mode, so this check drops delete taps
        // that arrive outside edit mode.
        if (editMode) {
            queueItemDeletePublishSubject.onNext(item);
        }
    }

    private void clickedItem(QueueItem item) {
        // Drops row taps that arrive while edit mode is on, for the same reason as in deleteItem.
        if (!editMode) {
            queueItemPublishSubject.onNext(item);
        }
    }

    /**
     * Looks up the row's views once so that each bind only sets their contents.
     */
    class QueueItemHolder extends RecyclerView.ViewHolder {

        private final TextView title;
        private final TextView artist;
        private final TextView duration;
        private final ImageView thumbnail;
        private final ImageButton delete;
        private final View move;
        private final ImageView nowPlaying;

        QueueItemHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.queue_track_title_textview);
            artist = itemView.findViewById(R.id.queue_artist_textview);
            duration = itemView.findViewById(R.id.queue_duration_textview);
            thumbnail = itemView.findViewById(R.id.queue_track_thumbnail_imageview);
            delete = itemView.findViewById(R.id.queue_delete_button);
            move = itemView.findViewById(R.id.queue_move);
            nowPlaying = itemView.findViewById(R.id.queue_track_playing_imageview);
        }

        public void bind(QueueItem item) {

            // Only the row whose item id equals the value last passed to highlight shows the
            // marker.
            if (item.id == currentlyPlayingTrackId) {
                nowPlaying.setVisibility(View.VISIBLE);
            } else {
                nowPlaying.setVisibility(View.GONE);
            }

            // Only Track metadata supplies artist, duration and artwork; other metadata sets only
            // the title and leaves the other views as they were.
            if (item.metadata instanceof Track) {
                Track track = (Track) item.metadata;
                title.setText(track.getTitle());
                artist.setText(track.getArtist());
                duration.setText(Utils.secondsToMinuteSecondsFormat(track.getDuration()));
                // Scales the art to fit inside the thumbnail and shows the folder icon while
                // loading and when loading fails.
                Picasso.get()
                        .load(track.getArtUrl())
                        .fit()
                        .centerInside()
                        .placeholder(R.drawable.ic_music_folder_icon)
                        .error(R.drawable.ic_music_folder_icon)
                        .into(thumbnail);
            } else {
                title.setText(item.metadata.getName());
            }

            if (editMode) {
                delete.setVisibility(View.VISIBLE);
                duration.setVisibility(View.GONE);
                // Debounce passes a tap on only after 300 ms without another tap, so a burst of
                // taps gives one delete, delivered on RxJava's computation scheduler.
                RxView.clicks(delete).debounce(300, TimeUnit.MILLISECONDS).subscribe(_null ->
                        deleteItem(item)
                );

            } else {
                delete.setVisibility(View.GONE);
                duration.setVisibility(View.VISIBLE);
                // Whole-row taps get the same 300 ms debounce and reach clickedItem off the main
                // thread.
                RxView.clicks(itemView).debounce(300, TimeUnit.MILLISECONDS).subscribe(_null ->
                        clickedItem(item)
                );
            }
        }
    }
}
