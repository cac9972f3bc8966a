/*
 * Builds the square tiles for a list of input sources. Each tile shows either a short text label
 * or a tinted icon chosen from the source id, and its text colour marks whether the source is
 * UI-selectable. setItems replaces the list and notifies observers, getItem and getCount tolerate
 * a null list, and getSourcePosition maps a source to its index by id.
 */
package com.miretro.edgecontroller.main.home;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.miretro.edgecontroller.R;
import com.miretro.edgecontroller.main.home.view.TintedTextIconView;
import com.miretro.edgecontroller.model.InputSource;

import java.util.List;

public class InputSourceSelectAdapter extends BaseAdapter {

    private List<InputSource> items;
    private Context context;
    /**
     * Pixel size read from width_item_input_source, applied as both minimum and maximum of width
     * and height so new tiles come out square.
     */
    private int defaultSize;

    InputSourceSelectAdapter(Context context, List<InputSource> items) {
        defaultSize = context.getResources().getDimensionPixelSize(R.dimen.width_item_input_source);
        this.context = context;
        this.items = items;
    }

    private Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public List<InputSource> getItems() {
        return items;
    }

    /**
     * notifyDataSetChanged lets any registered DataSetObserver rebuild its views from the new
     * list.
     */
    public void setItems(List<InputSource> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public InputSource getItem(int i) {
        // A null list or an index outside 0..size-1 yields null instead of throwing.
        return items != null && i < items.size() && i >= 0 ? items.get(i) : null;
    }

    /**
     * Matches on getId equality, so a different InputSource instance with the same id is found;
     * Integer.MIN_VALUE means no match, the same value the selection view uses for no selection.
     */
    int getSourcePosition(InputSource source) {
        for(InputSource item: items){
            if(source.getId().equals(item.getId())){
                return items.indexOf(item);
            }
        }
        return Integer.MIN_VALUE;
    }

    @Override
    public long getItemId(int i) {
        // Every position reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        InputSource source = getItem(position);

        final TintedTextIconView v;
        // Only a null convertView gets a new tile below; a non-null one is returned as it is,
        // keeping its earlier label, icon and colours.
        v = (TintedTextIconView)convertView;
        int iconResId = 0;
        String text = null;
        // Stays colorAccent unless the id is SPOTIFY or CAST.
        int tint = R.color.colorAccent;

        // Upper-casing makes the match case-insensitive: an id of "spotify" gets the Spotify icon
        // and the green tint, while the analogue, SPDIF, HDMI1 and USB_AUDIO ids get text and no
        // icon.
        switch (source.getId().toUpperCase()) {
            case "IR":
                iconResId = R.drawable.ic_source_iradio_icon; break;
            case "AIRPLAY":
                iconResId = R.drawable.ic_source_airplay_icon; break;
            case "SPOTIFY":
                iconResId = R.drawable.ic_source_spotify_icon;
                tint = R.color.colorSpotifyGreen; break;
            case "MEDIA_PLAYER":
                iconResId = R.drawable.ic_source_media_icon; break;
            case "CAST":
                iconResId = R.drawable.ic_source_chromecast_icon;
                tint = R.color.colorGoogleCastBlue; break;
            case "ROON":
                iconResId = R.drawable.ic_source_roon; break;
            case "TIDAL":
                iconResId = R.drawable.ic_source_tidal; break;
            case "BLUETOOTH":
                iconResId = R.drawable.ic_source_bluetooth; break;
            case "ANALOGUE1": text = "A1"; break;
            case "ANALOGUE2": text = "A2"; break;
            case "ANALOGUE3": text = "A3"; break;
            case "SPDIF_TOSLINK": text = "D1"; break;
            case "SPDIF_COAX": text = "D3"; break;
            case "SPDIF_TOSLINK2": text = "D2"; break;
            case "HDMI1": text = "D4"; break;
            case "USB_AUDIO": text = "D5"; break;
            // unknown sources show their id as text
            default: text = source.getId().toUpperCase(); break;
        }
        if(v == null) {
            TintedTextIconView newView = new TintedTextIconView(getContext());
            newView.setMinimumHeight(defaultSize);
            newView.setMaxHeight(defaultSize);
            newView.setMinimumWidth(defaultSize);
            newView.setMaxWidth(defaultSize);
            newView.setTint(ContextCompat.getColor(getContext(), tint));
            newView.setTextColor(ContextCompat.getColor(getContext(), source.isUiSelectable() ? R.color.colorPrimary : R.color.dark_grey));
            // A non-null text selects the label branch; iconResId is then left at 0 and never
            // loaded.
            if (text != null) {
                newView.setText(text);
                newView.setTextSize((int) context.getResources().getDimension(R.dimen.text_medium_big));
            } else {
                newView.setAdjustViewBounds(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    newView.setImageResource(iconResId);
                    // mutate gives this view its own drawable state so tinting does not change
                    // other uses of the same resource; icons take the text colour, not the tint
                    // value.
                    newView.getDrawable().mutate().setTint(newView.getTextColor());
                } else {
                    // The tinted copy is the one the view shows.
                    Drawable icon = ContextCompat.getDrawable(context, iconResId).mutate();
                    DrawableCompat.setTint(icon, newView.getTextColor());
                    newView.setImageDrawable(icon);
                }
            }
            convertView = newView;
        }
        return convertView;
    }

}
