package androidx.databinding;

import android.view.View;

import app.forms.TrackFormBindingImpl;

/**
 * Stand-in for the mapper that the data-binding compiler generates for the app: it picks the
 * binding class for an inflated layout by the tag of the layout's root.
 */
class DataBinderMapperImpl {

    private DataBinderMapperImpl() {
    }

    static ViewDataBinding getDataBinder(DataBindingComponent component, View root) {
        Object tag = root.getTag();
        if ("layout/item_form_0".equals(tag)) return new TrackFormBindingImpl(component, root);
        throw new IllegalArgumentException("No binding for the layout tagged " + tag);
    }
}
