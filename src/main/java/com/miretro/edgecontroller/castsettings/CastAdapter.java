/*
 * Shows a mixed list of cast settings rows in a RecyclerView. getItemViewType picks the row kind
 * from each object's class and onCreateViewHolder inflates the same item_cast layout for every
 * kind: switch rows reveal their switch, and every other row gets the theme's selectable
 * background. Row clicks report the CastItem's ID to the CastListener, while switch changes report
 * the row position. The shared fromUser flag is turned off during binding, so state set by code is
 * not passed back as a user change.
 */
package com.miretro.edgecontroller.castsettings;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.miretro.edgecontroller.R;
import com.miretro.edgecontroller.castsettings.model.AppLauncherItem;
import com.miretro.edgecontroller.castsettings.model.CastItem;
import com.miretro.edgecontroller.castsettings.model.CastItemType;
import com.miretro.edgecontroller.castsettings.model.SwitchItem;
import com.miretro.edgecontroller.castsettings.model.WebLinkItem;
import com.jakewharton.rxbinding3.view.RxView;
import com.jakewharton.rxbinding3.widget.RxCompoundButton;

import java.util.List;

public class CastAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "CASTA";

    private List<Object> list;
    private CastListener listener;
    /**
     * False only inside onBindViewHolder. It is read by every switch row's subscription.
     */
    private boolean fromUser = true;

    CastAdapter(List<Object> list, CastListener listener) {
        this.list = list;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        CastViewHolder holder = null;

        TypedValue outValue = new TypedValue();
        // Resolves the theme's pressed-state background. Only non-switch rows use it.
        parent.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        switch (viewType) {

            case CastItemType.SWITCH:
                View switchView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cast, parent, false);
                holder = new SwitchViewHolder(switchView);
                break;

            // WEB_LINK, APP_LAUNCHER and any unknown type all end up here as plain link rows.
            default:
                View linkView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cast, parent, false);
                linkView.setBackgroundResource(outValue.resourceId);
                holder = new CastViewHolder(linkView);
                break;
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {

        // Any object that is not one of the three known classes keeps this default and is shown as
        // a link row.
        int viewType = CastItemType.WEB_LINK;

        Object object = list.get(position);

        if (object instanceof WebLinkItem)
            viewType = CastItemType.WEB_LINK;
        else if (object instanceof AppLauncherItem)
            viewType = CastItemType.APP_LAUNCHER;
        else if (object instanceof SwitchItem)
            viewType = CastItemType.SWITCH;

        return viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // setChecked below can fire the switch's change subscription at once. Clearing the flag
        // first keeps that from reaching the listener as a user action.
        fromUser = false;

        // SwitchViewHolder extends CastViewHolder, so a switch row passes both checks: its checked
        // state is set here and its title in the next block.
        if (holder instanceof SwitchViewHolder) {
            SwitchItem item = (SwitchItem) list.get(position);
            ((SwitchViewHolder) holder).switchCompat.setChecked(item.isSwitchChecked());
        }

        if (holder instanceof  CastViewHolder) {
            // Every list entry bound here must be a CastItem, including SwitchItems, or this cast
            // throws.
            CastItem item = (CastItem) list.get(position);
            ((CastViewHolder) holder).titleTextView.setText(item.getTitleResId());
        }

        fromUser = true;
    }

    /**
     * Only for CastItems
     *
     * @param pos in list of data
     * @return item ID of the CastItem, or -1 if there is none
     */
    private int getItemID(int pos) {
        // getLayoutPosition() can be -1 while a row is not laid out. The range check turns that,
        // or any stale position, into -1.
        if (pos < 0 || pos >= list.size())
            return -1;
        Object object = list.get(pos);
        if (object instanceof CastItem)
            return ((CastItem) object).getItemID();
        return -1;
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of throwing.
        return list == null ? 0 : list.size();
    }

    class CastViewHolder extends RecyclerView.ViewHolder {
        protected TextView titleTextView;

        public CastViewHolder(View itemView) {
            super(itemView);

            titleTextView = itemView.findViewById(R.id.item_cast_title);

            RxView.clicks(itemView).subscribe(next -> {

                // Sends the item's own ID, not its position. A row that is not a CastItem or has
                // no valid position sends -1.
                int itemId = getItemID(getLayoutPosition());
                listener.onItemClick(itemId);
            });
        }
    }

    class SwitchViewHolder extends CastViewHolder {
        private SwitchCompat switchCompat;

        public SwitchViewHolder(View itemView) {
            super(itemView);

            switchCompat = itemView.findViewById(R.id.item_cast_switch);
            // The shared layout presumably keeps the switch hidden, and only switch rows show it.
            switchCompat.setVisibility(View.VISIBLE);

            // Switch rows also inherit the row click subscription from CastViewHolder. This one
            // reports the layout position, not the item ID, and only when fromUser is true.
            RxCompoundButton.checkedChanges(switchCompat).subscribe(isChecked -> {
                if (fromUser)
                    listener.onCheckedChanged(getLayoutPosition(), isChecked);
            });

        }
    }
}
