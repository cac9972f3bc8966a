/*
 * Shows a searchable list of timezones and sends the chosen one to the unit. On each resume it
 * fetches the allowed timezone values from the unit, fills the list, replaces the progress bar
 * with the search field, and connects the search text to the adapter's filter; pause clears that
 * fetch. A click reads the item from the adapter, which returns the current filter's matches when
 * a filter applies. The dialog closes once the unit replies.
 */
package com.miretro.edgecontroller.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.miretro.edgecontroller.R;
import com.miretro.edgecontroller.controlpoint.ControlPoint;
import com.miretro.edgecontroller.controlpoint.SMoIPControlPoint;
import com.miretro.edgecontroller.utils.Log;
import com.miretro.edgecontroller.utils.Utils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class TimezoneDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = "TZDF";

    /**
     * Created in onCreate and reused. clear() in onPause disposes the spec fetch but leaves the
     * container usable for the next onResume.
     */
    private CompositeDisposable compositeDisposable;

    ListView listView = null;
    private SearchView filter = null;
    private ProgressBar progressBar = null;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        compositeDisposable = new CompositeDisposable();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateDialog");
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.settings_timezone);
        builder.setView(R.layout.dialog_timezone);
        final AlertDialog dialog = builder.create();
        // Showing the dialog here installs the dialog_timezone layout, so the findViewById calls
        // below can find its views.
        dialog.show();
        filter = dialog.findViewById(R.id.timezone_filter);
        listView = dialog.findViewById(R.id.timezone_list);
        progressBar = dialog.findViewById(R.id.timezone_loading);
        return dialog;
    }

    @Override
    public void onPause() {
        super.onPause();
        compositeDisposable.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume fetches the spec again and sets a new adapter. The new adapter starts with
        // no filtered list.
        compositeDisposable.add(getSystemInfoSpecDisposable());
    }

    // Sends the selected timezone to the unit and closes the dialog
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String timezone = (String) parent.getItemAtPosition(position);
        Log.d(TAG, "onItemClick timezone=" + timezone);
        // This request is not held in compositeDisposable, so pausing does not cancel it. The
        // dialog closes on success and on error, also when the reply comes after the app's state
        // was saved.
        ControlPoint.getInstance().setTimezone(timezone).subscribe((response) -> dismissAllowingStateLoss(), (throwable) -> {
            Log.logThrowable(throwable);
            dismissAllowingStateLoss();
        });
    }

    private BaseAdapter getAdapter(Context context, List<String> list) {
        return new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, list) {
            // null means no filter, so getItem and getCount fall back to the ArrayAdapter's full
            // list.
            private List<String> filteredList = null;

            private final Filter mFilter = new Filter() {

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    // When Utils.isNull holds, values stays unset, so publishResults stores null
                    // and the full list shows again.
                    if (Utils.isNull(constraint)) return results;
                    // Runs on a worker thread: each query gets a list of its own, matched against
                    // all timezones, not against the previous matches.
                    List<String> filtered = new ArrayList<>();
                    for (String timezone : list) {
                        // Case-insensitive substring match; for example, "lon" matches
                        // "Europe/London".
                        if (timezone.toLowerCase().contains(constraint.toString().toLowerCase())) {
                            filtered.add(timezone);
                        }
                    }
                    results.values = filtered;
                    results.count = filtered.size();
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    if (Utils.notNull(results)) {
                        // filteredList then points at this query's matches.
                        filteredList = (List<String>) results.values;
                        notifyDataSetChanged();
                    } else {
                        filteredList = null;
                        notifyDataSetInvalidated();
                    }
                }
            };

            @Nullable
            @Override
            public String getItem(int position) {
                // When a filtered list is set, positions refer to it. onItemClick's
                // getItemAtPosition therefore returns the timezone that is actually shown at that
                // row.
                if (Utils.isNull(filteredList)) {
                    return super.getItem(position);
                }
                return filteredList.get(position);
            }

            @Override
            public int getCount() {
                if (Utils.isNull(filteredList)) {
                    return super.getCount();
                }
                return filteredList.size();
            }

            @NonNull
            @Override
            public Filter getFilter() {
                return mFilter;
            }
        };
    }

    private Disposable getSystemInfoSpecDisposable() {
        return ((SMoIPControlPoint) ControlPoint.getInstance()).httpGetSystemInfoSpec().subscribe(info -> {
            // The allowed timezone values from system/info/spec become the list's content.
            List<String> enumeration = info.getTimezone().getEnumeration();
            Log.d(TAG, "RX system/info/spec " + enumeration);
            listView.setAdapter(getAdapter(getContext(), enumeration));
            listView.setOnItemClickListener(this);
            // The search field appears, and the progress bar goes away, only after the list has
            // been filled.
            filter.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            filter.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning false leaves submit handling to SearchView; filtering has already
                    // run on each text change.
                    return false;
                }

                // Filters on every text change through the adapter's own Filter, then returns true
                // to mark the change as handled.
                @Override
                public boolean onQueryTextChange(String newText) {
                    ((Filterable)listView.getAdapter()).getFilter().filter(newText);
                    return true;
                }
            });
        }, Log::logThrowable);
    }

}
