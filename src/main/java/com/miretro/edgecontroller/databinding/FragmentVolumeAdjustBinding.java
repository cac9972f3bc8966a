/*
 * Exposes the fragment_volume_adjust layout's progress bar, value label and two image views as
 * final view references, plus a bindable IVolumeAdjust.ViewModel slot read through getViewModel
 * and written through the abstract setViewModel. Every inflate and bind overload resolves to
 * R.layout.fragment_volume_adjust; the overloads without a component argument pass
 * DataBindingUtil's default component, and the ones that take it are marked deprecated.
 */
package com.miretro.edgecontroller.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.miretro.edgecontroller.R;
import com.miretro.edgecontroller.volume.adjust.IVolumeAdjust;

public abstract class FragmentVolumeAdjustBinding extends ViewDataBinding {
  @NonNull
  public final ProgressBar volumeAdjustSlider;

  @NonNull
  public final TextView volumeAdjustText;

  @NonNull
  public final ImageView volumeDown;

  @NonNull
  public final ImageView volumeUp;

  @Bindable
  protected IVolumeAdjust.ViewModel mViewModel;

  /**
   * Stores each view once in a final field; the concrete binding passes them in slot order from
   * its layout lookup.
   */
  protected FragmentVolumeAdjustBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ProgressBar volumeAdjustSlider, TextView volumeAdjustText, ImageView volumeDown,
      ImageView volumeUp) {
    super(_bindingComponent, _root, _localFieldCount);
    this.volumeAdjustSlider = volumeAdjustSlider;
    this.volumeAdjustText = volumeAdjustText;
    this.volumeDown = volumeDown;
    this.volumeUp = volumeUp;
  }

  public abstract void setViewModel(@Nullable IVolumeAdjust.ViewModel viewModel);

  /**
   * Null until setViewModel is called with a non-null value.
   */
  @Nullable
  public IVolumeAdjust.ViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentVolumeAdjustBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentVolumeAdjustBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the inflated views are added to root; otherwise root only supplies
    // layout parameters.
    return ViewDataBinding.<FragmentVolumeAdjustBinding>inflateInternal(inflater, R.layout.fragment_volume_adjust, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentVolumeAdjustBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentVolumeAdjustBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Uses no parent and does not attach, so the caller must add the returned root view itself.
    return ViewDataBinding.<FragmentVolumeAdjustBinding>inflateInternal(inflater, R.layout.fragment_volume_adjust, null, false, component);
  }

  public static FragmentVolumeAdjustBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentVolumeAdjustBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the library's binding for the view; the view must be the root of a
    // fragment_volume_adjust layout.
    return (FragmentVolumeAdjustBinding)bind(component, view, R.layout.fragment_volume_adjust);
  }
}
