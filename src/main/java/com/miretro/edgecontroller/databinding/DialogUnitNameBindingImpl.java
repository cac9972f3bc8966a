/*
 * Builds the dialog_unit_name binding from one pass over the layout, keeping the root
 * ConstraintLayout privately and the three child views in the parent's fields. A dirty-flag word
 * tracks pending rebinds: invalidateAll sets bit 0x2 and schedules a rebind, hasPendingBindings
 * reports any set bit, and executeBindings clears every bit without writing to any view.
 * setVariable routes id 1 to setViewModel, which only stores the reference.
 */
package com.miretro.edgecontroller.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.miretro.edgecontroller.R;
import com.miretro.edgecontroller.unitname.IUnitName;

public class DialogUnitNameBindingImpl extends DialogUnitNameBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot numbers for mapBindings; slot 0 holds the root, so the children take 1 to 3.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.unit_name_dialog_text, 1);
        sViewsWithIds.put(R.id.unit_name_text, 2);
        sViewsWithIds.put(R.id.unit_name_icon, 3);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    public DialogUnitNameBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private DialogUnitNameBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are reordered to match the parent constructor: text field from slot 1, icon from
        // slot 3, label from slot 2.
        super(bindingComponent, root, 0
            , (EditText) bindings[1]
            , (ImageView) bindings[3]
            , (TextView) bindings[2]
            );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (1 == variableId) {
            setViewModel((IUnitName.ViewModel) variable);
        }
        else {
            // Any other id is left unhandled and reported as false, so the caller can tell it was
            // not applied.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable IUnitName.ViewModel ViewModel) {
        // Sets no dirty bit and requests no rebind, so storing a new view model leaves
        // hasPendingBindings unchanged.
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
