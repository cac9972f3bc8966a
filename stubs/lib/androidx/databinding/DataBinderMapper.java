package androidx.databinding;

import android.view.View;

/**
 * Part of the data binding runtime stand-in: makes the binding of a layout's root view.
 */
public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);
}
