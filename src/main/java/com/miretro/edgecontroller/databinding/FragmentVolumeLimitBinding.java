/*
 * Declares the typed view holder for the volume-limit layout. It exposes each view of that layout
 * as a final field and keeps the bound view model. Its static factories either inflate the layout
 * or attach to a view that is already inflated. A concrete subclass supplies setViewModel and the
 * binding logic, and the factories return the binding the data binding runtime builds for the
 * layout.
 */
package com.miretro.edgecontroller.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.miretro.edgecontroller.R;
import com.miretro.edgecontroller.volume.limit.IVolumeLimit;

public abstract class FragmentVolumeLimitBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout settingsVolumeLimit;

  @NonNull
  public final TextView volumeLimitDescriptionText;

  @NonNull
  public final ImageView volumeLimitIcon;

  @NonNull
  public final TextView volumeLimitPercentText;

  @NonNull
  public final SeekBar volumeLimitSlider;

  @NonNull
  public final TextView volumeLimitText;

  /**
   * Read by getViewModel; only subclasses assign it, through setViewModel, so it stays null until
   * a view model is set.
   */
  @Bindable
  protected IVolumeLimit.ViewModel mViewModel;

  /**
   * Stores the view references it is handed once, which is why every view field can be final and
   * non-null for the life of the binding.
   */
  protected FragmentVolumeLimitBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout settingsVolumeLimit, TextView volumeLimitDescriptionText,
      ImageView volumeLimitIcon, TextView volumeLimitPercentText, SeekBar volumeLimitSlider,
      TextView volumeLimitText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.settingsVolumeLimit = settingsVolumeLimit;
    this.volumeLimitDescriptionText = volumeLimitDescriptionText;
    this.volumeLimitIcon = volumeLimitIcon;
    this.volumeLimitPercentText = volumeLimitPercentText;
    this.volumeLimitSlider = volumeLimitSlider;
    this.volumeLimitText = volumeLimitText;
  }

  /**
   * The implementation stores the model and schedules a rebind; null is accepted and clears the
   * current model.
   */
  public abstract void setViewModel(@Nullable IVolumeLimit.ViewModel viewModel);

  @Nullable
  public IVolumeLimit.ViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentVolumeLimitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the process-wide default binding component, so callers need not pass one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentVolumeLimitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the volume-limit layout and builds its binding; with attachToRoot false, the
    // returned root is measured against the parent but not added to it.
    return ViewDataBinding.<FragmentVolumeLimitBinding>inflateInternal(inflater, R.layout.fragment_volume_limit, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentVolumeLimitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentVolumeLimitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the four-argument form but with no parent, so nothing is attached and no parent
    // layout params apply.
    return ViewDataBinding.<FragmentVolumeLimitBinding>inflateInternal(inflater, R.layout.fragment_volume_limit, null, false, component);
  }

  public static FragmentVolumeLimitBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentVolumeLimitBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds to a view already inflated from the volume-limit layout instead of inflating a new
    // one; the cast relies on the runtime returning a binding for that layout.
    return (FragmentVolumeLimitBinding)bind(component, view, R.layout.fragment_volume_limit);
  }
}
