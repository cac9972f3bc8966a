/*
 * Gives typed, final references to the six views of the activity_main layout and static factories
 * to obtain them. Every inflate overload ends in ViewDataBinding.inflateInternal and every bind
 * overload in ViewDataBinding.bind, each keyed to R.layout.activity_main; the overloads without a
 * component argument pass DataBindingUtil's default component. The concrete subclass supplies the
 * view references through the protected constructor.
 */
package com.miretro.edgecontroller.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.miretro.edgecontroller.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public abstract class ActivityMainBinding extends ViewDataBinding {
  @NonNull
  public final View bottomNavDecoration;

  @NonNull
  public final Toolbar mainAppBar;

  @NonNull
  public final BottomNavigationView mainBottomNav;

  @NonNull
  public final CoordinatorLayout mainCoordinatorLayout;

  @NonNull
  public final CoordinatorLayout mainFragmentContainer;

  @NonNull
  public final FrameLayout mainMiniPlayerFragment;

  /**
   * Each view argument is stored in a final field, so a binding always points at the views it was
   * built with.
   */
  protected ActivityMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View bottomNavDecoration, Toolbar mainAppBar, BottomNavigationView mainBottomNav,
      CoordinatorLayout mainCoordinatorLayout, CoordinatorLayout mainFragmentContainer,
      FrameLayout mainMiniPlayerFragment) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomNavDecoration = bottomNavDecoration;
    this.mainAppBar = mainAppBar;
    this.mainBottomNav = mainBottomNav;
    this.mainCoordinatorLayout = mainCoordinatorLayout;
    this.mainFragmentContainer = mainFragmentContainer;
    this.mainMiniPlayerFragment = mainMiniPlayerFragment;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout parameters and the new view hierarchy is
    // returned unattached.
    return ViewDataBinding.<ActivityMainBinding>inflateInternal(inflater, R.layout.activity_main, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and attachToRoot false, so the inflated views get no parent layout
    // parameters and stay detached.
    return ViewDataBinding.<ActivityMainBinding>inflateInternal(inflater, R.layout.activity_main, null, false, component);
  }

  public static ActivityMainBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityMainBinding bind(@NonNull View view, @Nullable Object component) {
    // bind returns the library's ViewDataBinding for the view, which this cast narrows; the view
    // must be the root of an activity_main layout.
    return (ActivityMainBinding)bind(component, view, R.layout.activity_main);
  }
}
