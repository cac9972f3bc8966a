/*
 * Concrete binding for the volume-limit layout: it locates the layout's views, tracks pending work
 * in the mDirtyFlags bit mask, and wires the slider so each progress change reaches the current
 * view model. Setting the variable or invalidating sets bits and requests a rebind.
 * executeBindings later takes and clears those bits under the lock, and installs the progress
 * listener when the full-refresh bit is set. The listener reads mViewModel at event time, so
 * replacing the model needs no re-wiring.
 */
package com.miretro.edgecontroller.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.SeekBarBindingAdapter;

import com.miretro.edgecontroller.R;
import com.miretro.edgecontroller.generated.callback.OnProgressChanged;
import com.miretro.edgecontroller.volume.limit.IVolumeLimit;

public class FragmentVolumeLimitBindingImpl extends FragmentVolumeLimitBinding implements OnProgressChanged.Listener {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Maps view ids to slots in the bindings array; slots 0 and 1, the root and the slider, are
    // absent here and are found by their layout tags instead.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.volume_limit_icon, 2);
    sViewsWithIds.put(R.id.volume_limit_text, 3);
    sViewsWithIds.put(R.id.volume_limit_percent_text, 4);
    sViewsWithIds.put(R.id.volume_limit_description_text, 5);
  }
  @Nullable
  private final androidx.databinding.adapters.SeekBarBindingAdapter.OnProgressChanged mCallback1;

  // runtime
  private long mDirtyFlags = 0xffffffffffffffffL;
  public FragmentVolumeLimitBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Six slots, 0 to 5, one per view of the layout; the private constructor then casts each slot
    // to its view type.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }
  private FragmentVolumeLimitBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        , (android.widget.TextView) bindings[5]
        , (android.widget.ImageView) bindings[2]
        , (android.widget.TextView) bindings[4]
        , (android.widget.SeekBar) bindings[1]
        , (android.widget.TextView) bindings[3]
        );
    // Clears the tags that were used to find the root and the slider, so they are free for other
    // uses once mapping is done.
    this.settingsVolumeLimit.setTag(null);
    this.volumeLimitSlider.setTag(null);
    setRootTag(root);
    // listeners
    mCallback1 = new OnProgressChanged(this, 1);
    // Marks everything dirty so the first executeBindings attaches the slider listener.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
            // Assigns rather than ORs, so an earlier 0x1 bit is dropped; that is harmless because
            // executeBindings acts only on 0x2.
            mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      return mDirtyFlags != 0;
    }
  }
  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Only variable id 1 is known and goes to setViewModel; any other id leaves the binding
    // unchanged and returns false.
    if (1 == variableId) {
      setViewModel((IVolumeLimit.ViewModel) variable);
    }
    else {
      variableSet = false;
    }
      return variableSet;
  }

  @Override
  public void setViewModel(@Nullable IVolumeLimit.ViewModel ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
      // Bit 0x1 marks the model as changed; executeBindings does not test it, so the rebind this
      // triggers only clears the flags.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(1);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are registered (the local field count passed up is 0), so no field
    // change ever calls for a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Snapshots and clears the flags under the lock, so changes made while binding runs set
      // fresh bits for the next pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    IVolumeLimit.ViewModel viewModel = mViewModel;
    // Only a full refresh installs the listener; the start-tracking, stop-tracking and
    // inverse-binding callbacks are passed as null.
    if ((dirtyFlags & 0x2L) != 0) {
      SeekBarBindingAdapter.setOnSeekBarChangeListener(this.volumeLimitSlider, (SeekBarBindingAdapter.OnStartTrackingTouch)null, (SeekBarBindingAdapter.OnStopTrackingTouch)null, mCallback1, (androidx.databinding.InverseBindingListener)null);
    }
  }
  // callback impls
  @Override
  public final void _internalCallbackOnProgressChanged(int sourceId , android.widget.SeekBar callbackArg_0, int callbackArg_1, boolean callbackArg_2) {
    // localize variables for thread safety
    // viewModel != null
    boolean viewModelJavaLangObjectNull = false;
    // viewModel
    IVolumeLimit.ViewModel viewModel = mViewModel;

    // A progress change before any model is set, or after it is cleared, is dropped; the seek bar
    // and the fromUser flag are ignored, and only the progress value is passed on.
    viewModelJavaLangObjectNull = (viewModel) != (null);
    if (viewModelJavaLangObjectNull) {
      viewModel.onVolumeLimitSliderChanged(callbackArg_1);
    }
  }
}
