package androidx.databinding;

import android.view.View;

/**
 * The app's generated entry mapper, written by hand: it hands every layout to the app's own
 * mapper.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    private final DataBinderMapper appMapper = new com.miretro.edgecontroller.DataBinderMapperImpl();

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        return appMapper.getDataBinder(bindingComponent, view, layoutId);
    }
}
