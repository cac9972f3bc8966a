/*
 * Builds the activity_main binding by locating its views in one pass over the layout, and tracks
 * whether a rebind is pending with a dirty-flag word. invalidateAll sets the flags and schedules a
 * rebind, hasPendingBindings reports them, and executeBindings writes to no view and only clears
 * them.
 */
package com.miretro.edgecontroller.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.miretro.edgecontroller.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class ActivityMainBindingImpl extends ActivityMainBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in the array mapBindings returns; slot 0 is reserved for
        // the root, so ids start at 1.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.main_app_bar, 1);
        sViewsWithIds.put(R.id.main_fragment_container, 2);
        sViewsWithIds.put(R.id.main_mini_player_fragment, 3);
        sViewsWithIds.put(R.id.bottom_nav_decoration, 4);
        sViewsWithIds.put(R.id.main_bottom_nav, 5);
    }

    public ActivityMainBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 is the slot count: the root plus the five mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ActivityMainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 is the root CoordinatorLayout, passed as mainCoordinatorLayout; the other slots
        // follow the sViewsWithIds numbering.
        super(bindingComponent, root, 0
            , (View) bindings[4]
            , (Toolbar) bindings[1]
            , (BottomNavigationView) bindings[5]
            , (CoordinatorLayout) bindings[0]
            , (CoordinatorLayout) bindings[2]
            , (FrameLayout) bindings[3]
            );
        // Clears the root's layout tag once lookup is done; setRootTag then stores this binding on
        // the root so bind can find it again.
        this.mainCoordinatorLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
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
            return variableSet;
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
        flag 0 (0x1L): null
    flag mapping end*/
}
