/*
 * Frameless dialog that shows one message string while work runs. newInstance puts the text in the
 * arguments bundle. onSaveInstanceState writes it to saved state, so a recreated dialog shows the
 * same message.
 */
package com.miretro.edgecontroller.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.miretro.edgecontroller.R;

public class LoadingFragment extends DialogFragment {

    /**
     * The same key is used for both the arguments bundle and the saved state.
     */
    private static final String ARG_LOADING_TEXT = "param1";

    private String loadingText;

    /**
     * Callers go through newInstance so that the text travels in the arguments bundle.
     */
    public LoadingFragment() {
        // Required empty public constructor
    }

    public static LoadingFragment newInstance(String loadText) {
        LoadingFragment fragment = new LoadingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_LOADING_TEXT, loadText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before the dialog is built, so the frameless style and DialogTheme take
        // effect.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogTheme);
        if (savedInstanceState == null) {
            // With no arguments, loadingText stays null and the TextView is given null.
            if (getArguments() != null) {
                loadingText = getArguments().getString(ARG_LOADING_TEXT);
            }
        } else {
            // Falls back to an empty string when the saved state lacks the key.
            loadingText = savedInstanceState.getString(ARG_LOADING_TEXT, "");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARG_LOADING_TEXT, loadingText);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loading, container, false);
        TextView loadingMsgTextView = view.findViewById(R.id.textLoadingMsg);
        loadingMsgTextView.setText(loadingText);
        return view;
    }
}
