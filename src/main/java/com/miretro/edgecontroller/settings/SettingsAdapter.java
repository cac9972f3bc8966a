/*
 * Shows a mixed list of settings items as RecyclerView rows and passes row clicks, switch toggles
 * and spinner picks to a SettingsListener, keyed by each item's ID. getItemViewType maps each
 * item's class to a view type. onCreateViewHolder inflates the layout for that type and builds a
 * holder, which subscribes its widget listeners once. onBindViewHolder then copies the item's
 * state into the widgets on each bind. The shared fromUser flag is false while binding, so
 * listener callbacks check it before reporting widget changes made by setChecked or setSelection.
 */
package com.miretro.edgecontroller.settings;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.miretro.edgecontroller.R;
import com.miretro.edgecontroller.settings.model.HeaderItem;
import com.miretro.edgecontroller.settings.model.InformationItem;
import com.miretro.edgecontroller.settings.model.Item;
import com.miretro.edgecontroller.settings.model.SettingsItem;
import com.miretro.edgecontroller.settings.model.StandbyModeItem;
import com.miretro.edgecontroller.settings.model.SwitchItem;
import com.miretro.edgecontroller.settings.model.TitleItem;
import com.miretro.edgecontroller.settings.model.ValueItem;
import com.miretro.edgecontroller.utils.Log;
import com.jakewharton.rxbinding3.view.RxView;
import com.jakewharton.rxbinding3.widget.RxAdapterView;
import com.jakewharton.rxbinding3.widget.RxCompoundButton;

import java.util.List;

public class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "SADA";
    private static final int ITEM_TYPE_TITLE = 0;
    private static final int ITEM_TYPE_SWITCH = 1;
    private static final int ITEM_TYPE_VALUE = 2;
    private static final int ITEM_TYPE_HEADER = 3;
    private static final int ITEM_TYPE_INFORMATION = 4;
    private static final int ITEM_TYPE_STANDBY_MODE = 5;
    private SettingsListener listener;
    private List<Item> list;
    // False while binding, so that programmatic state changes don't reach the listener
    private boolean fromUser = true;

    SettingsAdapter(List<Item> list, SettingsListener listener) {
        this.list = list;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Cleared before any widget setter below runs, and restored at the end, so the holders'
        // switch and spinner callbacks see it as false during binding.
        fromUser = false;
        // This chain binds only the extra widget of the three TitleViewHolder subclasses. The
        // chain below then also binds their icon and title, because they pass its TitleViewHolder
        // check.
        if (holder instanceof SwitchViewHolder) {
            SwitchItem item = (SwitchItem) list.get(position);
            SwitchViewHolder viewHolder = (SwitchViewHolder) holder;
            viewHolder.switchCompat.setChecked(item.isSwitchChecked());
        }
        else if (holder instanceof ValueViewHolder) {
            ValueItem item = (ValueItem) list.get(position);
            ValueViewHolder viewHolder = (ValueViewHolder) holder;
            // A null current value is shown as empty text.
            viewHolder.valueTextView.setText(item.getCurrentValue() != null ? item.getCurrentValue():"");
        }
        else if (holder instanceof StandbyModeViewHolder) {
            StandbyModeItem item = (StandbyModeItem) list.get(position);
            StandbyModeViewHolder viewHolder = (StandbyModeViewHolder) holder;
            viewHolder.spinner.setSelection(item.getSpinnerPos());
        }

        if (holder instanceof TitleViewHolder) {
            // Every holder reaching here is a TitleViewHolder or one of its subclasses, so switch,
            // value and standby-mode items must also be SettingsItem instances, or this cast
            // throws.
            SettingsItem item = (SettingsItem) list.get(position);
            TitleViewHolder viewHolder = (TitleViewHolder) holder;
            viewHolder.imageView.setImageResource(item.getImageResId());
            viewHolder.titleTextView.setText(item.getTextResId());
            // A negative resource ID leaves the layout's own background in place.
            if (item.getBackgroundColourResId() >= 0) {
                viewHolder.containerView.setBackgroundResource(item.getBackgroundColourResId());
            }
        }
        else if (holder instanceof HeaderViewHolder) {
            HeaderItem item = (HeaderItem) list.get(position);
            HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
            viewHolder.titleTextView.setText(item.getTitleResId());
        }
        else if (holder instanceof InformationViewHolder) {
            InformationItem item = (InformationItem) list.get(position);
            InformationViewHolder viewHolder = (InformationViewHolder) holder;
            viewHolder.titleTextView.setText(item.getTitleResId());
            viewHolder.valueTextView.setText(item.getValue());
        }
        fromUser = true;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        TypedValue outValue = new TypedValue();
        // Looks up the theme's selectableItemBackground. Only value and title rows apply it below,
        // so switch, standby-mode, header and info rows keep the background from their layout.
        parent.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        switch (viewType) {
            case ITEM_TYPE_SWITCH:
                // Switch, value, standby-mode and title rows share one layout, and each holder
                // makes its own extra widget visible.
                View switchView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_settings, parent, false);
                holder = new SwitchViewHolder(switchView);
                break;
            case ITEM_TYPE_VALUE:
                View valueView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_settings, parent, false);
                valueView.setBackgroundResource(outValue.resourceId);
                holder = new ValueViewHolder(valueView);
                break;
            case ITEM_TYPE_HEADER:
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_settings_header, parent, false);
                holder = new HeaderViewHolder(headerView);
                break;
            case ITEM_TYPE_INFORMATION:
                View infoView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_settings_info, parent, false);
                holder = new InformationViewHolder(infoView);
                break;
            case ITEM_TYPE_STANDBY_MODE:
                View spinnerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_settings, parent, false);
                holder = new StandbyModeViewHolder(spinnerView);
                break;
            // Any unknown view type falls through to the title row.
            default:
            case ITEM_TYPE_TITLE:
                View titleView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_settings, parent, false);
                titleView.setBackgroundResource(outValue.resourceId);
                holder = new TitleViewHolder(titleView);
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        Object item = list.get(position);
        if (item instanceof TitleItem) {
            viewType = ITEM_TYPE_TITLE;
        } else if (item instanceof SwitchItem) {
            viewType = ITEM_TYPE_SWITCH;
        } else if (item instanceof ValueItem) {
            viewType = ITEM_TYPE_VALUE;
        } else if (item instanceof HeaderItem) {
            viewType = ITEM_TYPE_HEADER;
        } else if (item instanceof InformationItem) {
            viewType = ITEM_TYPE_INFORMATION;
        } else if (item instanceof StandbyModeItem) {
            viewType = ITEM_TYPE_STANDBY_MODE;
        } else {
            viewType = ITEM_TYPE_TITLE;
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView never asks to bind or type a position, and
        // the unchecked list.get calls elsewhere are not reached.
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    /**
     * Maps a layout position to the ID the listener receives. It returns -1 for an out-of-range
     * position, for example getLayoutPosition() returning -1 for a holder with no position, and
     * for items that are not SettingsItem.
     */
    private int getItemID(int layoutPosition) {
        if(layoutPosition >= 0 && layoutPosition < list.size()) {
            Object item = list.get(layoutPosition);
            if(item instanceof SettingsItem)
                return ((SettingsItem)item).getItemID();
        }
        return -1;
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {

        private View containerView;
        private ImageView imageView;
        protected TextView titleTextView;
        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);

            containerView = itemView.findViewById(R.id.item_settings);
            imageView = itemView.findViewById(R.id.item_settings_icon);
            titleTextView = itemView.findViewById(R.id.item_settings_title);
            // Subscribed once for the holder's lifetime, and the position is read when the click
            // happens, so a recycled holder reports the item it is currently bound to. Header and
            // info rows don't extend this class and have no click handling.
            RxView.clicks(itemView).subscribe(o -> listener.onItemClick(getItemID(getLayoutPosition())));
        }
    }

    class SwitchViewHolder extends TitleViewHolder {

        private SwitchCompat switchCompat;

        public SwitchViewHolder(@NonNull View itemView) {
            super(itemView);

            switchCompat = itemView.findViewById(R.id.item_settings_switch);
            // The shared layout is reused by several row types, so the switch is shown only for
            // this one.
            switchCompat.setVisibility(View.VISIBLE);
            RxCompoundButton.checkedChanges(switchCompat).subscribe(isChecked -> {
                // Filters out the checked changes caused by setChecked in onBindViewHolder.
                if(fromUser) {
                    listener.onCheckedChanged(getItemID(getLayoutPosition()), isChecked);
                }
            });
        }
    }

    class ValueViewHolder extends TitleViewHolder {

        private TextView valueTextView;

        public ValueViewHolder(@NonNull View itemView) {
            super(itemView);

            valueTextView = itemView.findViewById(R.id.item_settings_current_value);
            valueTextView.setVisibility(View.VISIBLE);
        }
    }

    class StandbyModeViewHolder extends TitleViewHolder {

        private Spinner spinner;

        public StandbyModeViewHolder(@NonNull View itemView) {
            super(itemView);

            // The spinner replaces the title text; the icon from the parent holder still shows.
            titleTextView.setVisibility(View.GONE);
            spinner = itemView.findViewById(R.id.item_settings_spinner);
            spinner.setVisibility(View.VISIBLE);
            // skipInitialValue drops the value emitted on subscription, so only later selections
            // are considered. The emitted integer is the spinner position and is passed on as the
            // index.
            RxAdapterView.itemSelections(spinner).skipInitialValue().subscribe(integer -> {
                Log.d(TAG, "SPINNER selection=" + integer + " fromUser=" + fromUser);
                if (fromUser) {
                    listener.onSpinnerSelection(getItemID(getLayoutPosition()), integer);
                }
            });
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView titleTextView;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);

            titleTextView = itemView.findViewById(R.id.settings_header_title);
        }
    }

    class InformationViewHolder extends RecyclerView.ViewHolder {

        private TextView titleTextView;
        private TextView valueTextView;

        public InformationViewHolder(@NonNull View itemView) {
            super(itemView);


            titleTextView = itemView.findViewById(R.id.settings_info_title);
            valueTextView = itemView.findViewById(R.id.settings_info_value);
        }
    }
}
