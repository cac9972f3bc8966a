/*
 * Shows input sources as a RecyclerView list and reports user edits back through the two listener
 * interfaces given at construction. Each row's type comes from InputSource.isNamable: namable rows
 * inflate an editable name field plus the source's fixed name, and the others show the fixed name
 * and an icon chosen from the source id. Both row kinds carry a switch for the source's
 * uiSelectable flag. User toggles go to IUiIsEnabledChangeListener and debounced name edits go to
 * IOnTextChangeListener, each with the row's layout position. The adapter holds its own list, but
 * the InputSource objects in it are shared with the caller.
 */
package com.miretro.edgecontroller.sources;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.miretro.edgecontroller.R;
import com.miretro.edgecontroller.model.InputSource;
import com.miretro.edgecontroller.utils.Log;
import com.miretro.edgecontroller.utils.OriginalSourceName;
import com.jakewharton.rxbinding3.widget.RxTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class SourceListAdapter extends RecyclerView.Adapter<SourceListAdapter.ViewHolder> {

    private static final String TAG = "SLA";

    public interface IOnTextChangeListener {
        void onTextChange(String newText, int position);
    }

    public interface IUiIsEnabledChangeListener {
        void onCheckChanged(boolean isChecked, int position);
    }

    private List<InputSource> sources;
    private IOnTextChangeListener onTextChangeListener;
    private IUiIsEnabledChangeListener uiIsEnabledChangeListener;
    private static final int TYPE_NAMEABLE = 0;
    private static final int TYPE_NOT_NAMEABLE = 1;
    /**
     * Shared by all holders: onBindViewHolder clears it around setChecked, so the
     * OnCheckedChangeListener callback that setChecked fires synchronously is ignored and only
     * taps by the user reach the listener.
     */
    private boolean checkedChangedFromUser = true;

    public SourceListAdapter(List<InputSource> sources, IOnTextChangeListener onTextChangeListener, IUiIsEnabledChangeListener uiIsEnabledChangeListener) {
        // The list is copied, so later adds or removals in the caller's list don't change the row
        // count, while edits to the InputSource objects themselves are seen on the next bind.
        this.sources = new ArrayList<>();
        this.sources.addAll(sources);
        this.onTextChangeListener = onTextChangeListener;
        this.uiIsEnabledChangeListener = uiIsEnabledChangeListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        ViewHolder viewHolder = null;

        // getItemViewType only returns these two values, so viewHolder is set on every call.
        switch (viewType) {
            case TYPE_NAMEABLE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_source_rename, parent, false);
                viewHolder = new ViewHolderNameable(v);
                break;
            case TYPE_NOT_NAMEABLE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_source, parent, false);
                viewHolder = new ViewHolderNotNameable(v);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SourceListAdapter.ViewHolder holder, int position) {
        InputSource source = getItemAt(position);

        if (getItemViewType(position) == TYPE_NAMEABLE) {
            // Setting the text here also fires the debounced text stream, so about 500 ms later
            // the bound name is sent back; SourcesPresenter ignores it because it equals the
            // stored name.
            holder.sourceName.setText(source.getName());
            // Namable rows show the stored name in the edit field and, underneath, the fixed name
            // for the id formatted by a string resource.
            holder.originalSourceName.setText(holder.itemView.getContext().getString(R.string.sources_input_source_format, OriginalSourceName.getName(source.getId())));
        } else {
            holder.sourceName.setText(OriginalSourceName.getName(source.getId()));
            Integer resId = imageResourceIDFromSourceID(source.getId());
            // 0 means the id has no icon, and the row's image is cleared.
            if (resId > 0) {
                holder.sourceIcon.setImageResource(resId);
            } else {
                holder.sourceIcon.setImageDrawable(null);
            }
        }

        // Suppress the listener while the switch state is set programmatically
        checkedChangedFromUser = false;
        holder.uiSelectable.setChecked(source.isUiSelectable());
        checkedChangedFromUser = true;
    }

    @Override
    public int getItemViewType(int position) {
        return getItemAt(position).isNamable() ? TYPE_NAMEABLE : TYPE_NOT_NAMEABLE;
    }

    @Override
    public int getItemCount() {
        return sources.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView sourceName;
        TextView originalSourceName;
        ImageView sourceIcon;
        SwitchCompat uiSelectable;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Base holder for both row kinds: it wires the switch, and ViewHolderNameable reuses this
     * constructor so its switch behaves the same way.
     */
    class ViewHolderNotNameable extends SourceListAdapter.ViewHolder implements CompoundButton.OnCheckedChangeListener {

        ViewHolderNotNameable(View v) {
            super(v);
            sourceName = v.findViewById(R.id.source_name);
            sourceIcon = v.findViewById(R.id.source_icon);
            uiSelectable = v.findViewById(R.id.ui_selectable);
            uiSelectable.setOnCheckedChangeListener(this);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            if (!checkedChangedFromUser) return;

            // The layout position is -1 (RecyclerView.NO_POSITION) while the row is not laid out,
            // for example during removal, and such events are dropped.
            int position = getLayoutPosition();

            if (position >= 0) {
                uiIsEnabledChangeListener.onCheckChanged(isChecked, position);
            }
        }
    }

    class ViewHolderNameable extends SourceListAdapter.ViewHolderNotNameable implements TextWatcher {

        /**
         * Hides the inherited TextView field. The super constructor has already set the inherited
         * field to the same view, so onBindViewHolder, which reads it through the ViewHolder type,
         * sets the text of this EditText.
         */
        EditText sourceName;

        ViewHolderNameable(View v) {
            super(v);
            sourceName = v.findViewById(R.id.source_name);
            originalSourceName = v.findViewById(R.id.original_source_name);

            sourceName.addTextChangedListener(this);

            // The name is sent only after 500 ms without a change, so typing "Kitchen" sends once.
            // debounce delivers on RxJava's computation scheduler, so the value is handed back to
            // the main thread. The position is read when the value is delivered, not when the key
            // was pressed.
            RxTextView.textChanges(sourceName)
                    .debounce(500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(s -> {
                        Log.d(TAG, "debouncedString " + s);
                        int position = getLayoutPosition();

                        if (position >= 0) {
                            onTextChangeListener.onTextChange(s.toString(), position);
                        }
                    });
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Unused
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Unused
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Unused
        }
    }

    public InputSource getItemAt(int position) {
        return sources.get(position);
    }

    /**
     * Maps a source id to its icon. Any id not listed returns 0, which onBindViewHolder treats as
     * no icon, and a null id throws NullPointerException from the string switch.
     */
    private Integer imageResourceIDFromSourceID(String sourceID) {
        Integer resourceID = 0;

        switch (sourceID) {
            case "MEDIA_PLAYER":
                resourceID = R.drawable.ic_source_media_icon;
                break;
            case "IR":
                resourceID = R.drawable.ic_source_iradio_icon;
                break;
            case "CAST":
                resourceID = R.drawable.ic_source_chromecast_icon;
                break;
            case "AIRPLAY":
                resourceID = R.drawable.ic_source_airplay_icon;
                break;
            case "SPOTIFY":
                resourceID = R.drawable.ic_source_spotify_icon;
                break;
            case "BLUETOOTH":
                resourceID = R.drawable.ic_source_bluetooth;
                break;
        }
        return resourceID;
    }
}
