/*
 * Turns a list of networks from the smoip WifiInfo model (not Android's class of that name) into
 * rows showing the SSID, a lock icon for encrypted networks and a four-step signal icon. Drop-down
 * rows use the same binding, and rows are recycled through a ViewHolder stored in each view's tag.
 */
package com.miretro.edgecontroller.setup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miretro.edgecontroller.R;
import com.miretro.edgecontroller.smoip.model.WifiInfo;

import java.util.List;

public class WifiListAdapter extends ArrayAdapter<WifiInfo> {

    private static final int LAYOUT_ID = R.layout.item_wifi_network;

    public WifiListAdapter(Context context, List<WifiInfo> wifiNetworks) {
        // The SSID TextView id is the field ArrayAdapter would fill itself, but both view methods
        // are overridden here, so rows are bound by getView below.
        super(context, LAYOUT_ID, R.id.setup_network_ssid, wifiNetworks);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder viewHolder;

        // A row is inflated and given a holder only when no recycled view is offered; otherwise
        // the holder set earlier is read back from the recycled view's tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(LAYOUT_ID, parent, false);
            viewHolder = new ViewHolder(view);

            view.setTag(viewHolder);
        }

        viewHolder = (ViewHolder) view.getTag();
        WifiInfo wifiInfo = getItem(position);

        // A null name shows a placeholder string instead.
        if (wifiInfo.getName() != null) {
            viewHolder.ssid.setText(wifiInfo.getName());
        } else {
            viewHolder.ssid.setText(R.string.network_wifi_noname);
        }

        // Only the exact encryption value "none" hides the lock; any other value shows it.
        if (wifiInfo.getEncryption().equals("none")) {
            viewHolder.lock.setVisibility(View.GONE);
        } else {
            viewHolder.lock.setVisibility(View.VISIBLE);
        }

        int signalStrength = wifiInfo.getSignal();

        // Signal is bucketed in steps of 25. For example, 40 fails the first test and passes the
        // second, so it shows the low icon, while 76 reaches the excellent icon.
        if (signalStrength <= 25) {
            viewHolder.signalStrength.setImageResource(R.drawable.ic_signal_none);
        } else if (signalStrength <= 50) {
            viewHolder.signalStrength.setImageResource(R.drawable.ic_signal_low);
        } else if (signalStrength <= 75) {
            viewHolder.signalStrength.setImageResource(R.drawable.ic_signal_good);
        } else if (signalStrength <= 100) {
            viewHolder.signalStrength.setImageResource(R.drawable.ic_signal_excellent);
        }

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows reuse the collapsed row's layout and binding.
        return getView(position, convertView, parent);
    }

    /**
     * Caches the three child views so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        private ImageView lock;
        private ImageView signalStrength;
        private TextView ssid;

        public ViewHolder(View view) {
            lock = view.findViewById(R.id.setup_network_lock);
            signalStrength = view.findViewById(R.id.setup_network_signal_strength);
            ssid = view.findViewById(R.id.setup_network_ssid);
        }
    }
}
