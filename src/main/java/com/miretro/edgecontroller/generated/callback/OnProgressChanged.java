package com.miretro.edgecontroller.generated.callback;

import androidx.databinding.adapters.SeekBarBindingAdapter;

/**
 * Forwards seek bar progress changes to a listener, tagged with the source id.
 */
public final class OnProgressChanged implements SeekBarBindingAdapter.OnProgressChanged {
    // listener field
    final Listener mListener;
    // index field
    final int mSourceId;
    /**
     * sourceId lets one Listener tell several callbacks apart. The volume limit slider uses 1.
     */
    public OnProgressChanged(Listener listener, int sourceId) {
        this.mListener = listener;
        this.mSourceId = sourceId;
    }
    @Override
    public void onProgressChanged(android.widget.SeekBar arg0,int arg1,boolean arg2) {
        // Progress and the fromUser flag are passed through unchanged.
        mListener._internalCallbackOnProgressChanged(mSourceId, arg0, arg1, arg2);
    }
    /**
     * Listener to be called.
     */
    public interface Listener {
        public void _internalCallbackOnProgressChanged(int sourceId , android.widget.SeekBar arg0,int arg1,boolean arg2);
    }
}
