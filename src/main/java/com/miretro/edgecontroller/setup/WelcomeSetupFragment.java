/*
 * Shows the first setup step for a unit passed in as a parcelable argument. The title names the
 * unit's model. OK reports a result bundle tagged with the welcome fragment's name to the hosting
 * listener, and Cancel returns to unit selection. Create it through newInstance, because onCreate
 * reads the unit from the arguments and onViewCreated then reads its model.
 */
package com.miretro.edgecontroller.setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miretro.edgecontroller.R;
import com.miretro.edgecontroller.model.Unit;
import com.miretro.edgecontroller.selectunit.SelectUnitActivity;
import com.jakewharton.rxbinding3.view.RxView;

public class WelcomeSetupFragment extends SetupFragment {

    private Unit unit;

    private TextView titleTextView;

    public WelcomeSetupFragment() {
        // Required empty public constructor
    }

    public static SetupFragment newInstance(Unit unit) {
        SetupFragment fragment = new WelcomeSetupFragment();

        Bundle bundle = new Bundle();
        // The key must match the one read back in onCreate; the arguments bundle is restored when
        // the fragment is recreated, so the unit survives that too.
        bundle.putParcelable("edgeUnit", unit);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // When no arguments were set, unit stays null.
            unit = getArguments().getParcelable("edgeUnit");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setup_welcome, container, false);

        titleTextView = view.findViewById(R.id.setup_welcome_title_text);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RxView.clicks(view.findViewById(R.id.setup_welcome_cancel_button))
              .subscribe(click -> cancelClicked());

        RxView.clicks(view.findViewById(R.id.setup_welcome_ok_button))
              .subscribe(click -> okClicked());

        titleTextView.setText(getString(R.string.message_new_device_found, unit.getModel()));
    }

    private void okClicked() {
        Bundle bundle = new Bundle();
        // Only the sender's name is sent to mListener, which is inherited from SetupFragment, so
        // the host can tell which step finished.
        bundle.putString("fragmentName", UnitSetupActivity.FRAG_WELCOME);
        mListener.onFragmentResultListener(bundle);
    }

    private void cancelClicked() {
        // Cancel leaves setup entirely: unit selection is started and then the hosting activity is
        // finished.
        startActivity(new Intent(getContext(), SelectUnitActivity.class));
        getActivity().finish();
    }
}
