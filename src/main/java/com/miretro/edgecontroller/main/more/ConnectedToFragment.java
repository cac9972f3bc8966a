/*
 * Shows the connected device's name and a button that opens SelectUnitActivity in a new task. The
 * name can arrive through setName before or after the view is inflated. It is therefore kept in a
 * field and applied by whichever of onCreateView or setName runs second.
 */
package com.miretro.edgecontroller.main.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.miretro.edgecontroller.R;
import com.miretro.edgecontroller.selectunit.SelectUnitActivity;

public class ConnectedToFragment extends Fragment implements View.OnClickListener {
    private final static String TAG = "CTF";

    private TextView deviceNameTextView;

    private String name;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_connected_to, container, false);

        final View button = view.findViewById(R.id.fragment_connected_to_button);

        deviceNameTextView = view.findViewById(R.id.connected_to_device_name);
        // Applies a name that setName stored before the view existed.
        if (name != null) deviceNameTextView.setText(name);

        button.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        final Intent intent = new Intent(getActivity(), SelectUnitActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void setName(String name) {
        this.name = name;
        // The text view is null until onCreateView has run; in that case the stored name is
        // applied there instead.
        if (deviceNameTextView != null) deviceNameTextView.setText(name);
    }

}
