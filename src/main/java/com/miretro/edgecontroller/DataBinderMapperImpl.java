/*
 * Turns a layout id and its inflated root view into the generated binding for one of four
 * data-bound layouts; the androidx mapper hands every call here. A binding is built only when the
 * layout id and the root view's tag name the same layout, and every other case throws, so a caller
 * never gets a null binding. Adding a layout means adding one more id-and-tag pair in the same
 * shape.
 */
package com.miretro.edgecontroller;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.miretro.edgecontroller.databinding.ActivityMainBindingImpl;
import com.miretro.edgecontroller.databinding.DialogUnitNameBindingImpl;
import com.miretro.edgecontroller.databinding.FragmentVolumeAdjustBindingImpl;
import com.miretro.edgecontroller.databinding.FragmentVolumeLimitBindingImpl;

/**
 * The app's generated binding mapper, written by hand: makes the binding of each data-bound
 * layout from its root view, whose tag must be "layout/NAME_0".
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // The tag is checked first so that an untagged root fails with its own message and not the
        // invalid-tag one.
        Object tag = view.getTag();
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        // Both tests must pass: a layoutId of activity_main with the tag
        // "layout/dialog_unit_name_0" passes neither this check nor the later ones and reaches the
        // IllegalArgumentException.
        if (layoutId == R.layout.activity_main && "layout/activity_main_0".equals(tag)) {
            return new ActivityMainBindingImpl(component, view);
        }
        if (layoutId == R.layout.dialog_unit_name && "layout/dialog_unit_name_0".equals(tag)) {
            return new DialogUnitNameBindingImpl(component, view);
        }
        if (layoutId == R.layout.fragment_volume_adjust && "layout/fragment_volume_adjust_0".equals(tag)) {
            return new FragmentVolumeAdjustBindingImpl(component, view);
        }
        if (layoutId == R.layout.fragment_volume_limit && "layout/fragment_volume_limit_0".equals(tag)) {
            return new FragmentVolumeLimitBindingImpl(component, view);
        }
        // Reached for any layout id outside the four, or for a tag that does not match its id; the
        // message carries the numeric id and the tag that was found.
        throw new IllegalArgumentException("The tag for layout " + layoutId + " is invalid: " + tag);
    }
}
