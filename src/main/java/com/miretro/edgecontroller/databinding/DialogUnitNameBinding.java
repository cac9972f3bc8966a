/*
 * Exposes the dialog_unit_name layout's text field, icon and label as final view references, plus
 * a bindable IUnitName.ViewModel slot. The view model is read through getViewModel and written
 * through the abstract setViewModel, which the concrete binding implements. The static inflate and
 * bind overloads all resolve to R.layout.dialog_unit_name, and those without a component argument
 * use DataBindingUtil's default component.
 */
package com.miretro.edgecontroller.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.miretro.edgecontroller.R;
import com.miretro.edgecontroller.unitname.IUnitName;

public abstract class DialogUnitNameBinding extends ViewDataBinding {
  @NonNull
  public final EditText unitNameDialogText;

  @NonNull
  public final ImageView unitNameIcon;

  @NonNull
  public final TextView unitNameText;

  @Bindable
  protected IUnitName.ViewModel mViewModel;

  protected DialogUnitNameBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText unitNameDialogText, ImageView unitNameIcon, TextView unitNameText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.unitNameDialogText = unitNameDialogText;
    this.unitNameIcon = unitNameIcon;
    this.unitNameText = unitNameText;
  }

  public abstract void setViewModel(@Nullable IUnitName.ViewModel viewModel);

  /**
   * Returns null until a view model has been set, and again after setViewModel(null).
   */
  @Nullable
  public IUnitName.ViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static DialogUnitNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogUnitNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogUnitNameBinding>inflateInternal(inflater, R.layout.dialog_unit_name, root, attachToRoot, component);
  }

  @NonNull
  public static DialogUnitNameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogUnitNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and detached, so the root keeps no layout parameters from a
    // container.
    return ViewDataBinding.<DialogUnitNameBinding>inflateInternal(inflater, R.layout.dialog_unit_name, null, false, component);
  }

  public static DialogUnitNameBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogUnitNameBinding bind(@NonNull View view, @Nullable Object component) {
    // Narrows the library's binding for the view; the view must be the root of a dialog_unit_name
    // layout.
    return (DialogUnitNameBinding)bind(component, view, R.layout.dialog_unit_name);
  }
}
