/*
 * Abstract base for setup steps. It binds the host activity as the result listener on attach and
 * drops it on detach. It also offers a loading dialog that subclasses show and hide around their
 * work.
 */
package com.miretro.edgecontroller.setup;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.miretro.edgecontroller.R;

public abstract class SetupFragment extends Fragment {

    public interface OnFragmentInteractionListener {
        void onFragmentResultListener(Bundle result);
    }

    /**
     * Non-null only between onAttach and onDetach; subclasses call it to report a finished step.
     */
    protected OnFragmentInteractionListener mListener;
    /**
     * Holds only the most recent dialog: a second showLoading overwrites the reference, so
     * hideLoading then dismisses just the newer one.
     */
    protected LoadingFragment loadingFragment;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // The default throws, so a host that is not a listener fails at attach; subclasses may
            // override this to allow it.
            onListenerNotImplemented(context);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void showLoading() {
        loadingFragment = LoadingFragment.newInstance(getString(R.string.message_loading_please_wait));
        loadingFragment.show(getFragmentManager(), "");
    }

    public void hideLoading() {
        // Does nothing when no dialog was shown or it is not visible, so hideLoading may be called
        // more than once.
        if (loadingFragment != null && loadingFragment.isVisible()) {
            loadingFragment.dismiss();
        }
    }

    protected void onListenerNotImplemented(Context context) {
        throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }
}
