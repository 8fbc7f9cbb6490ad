package androidx.databinding.adapters;

import android.view.View;
import android.widget.AdapterView;

import androidx.databinding.InverseBindingListener;

/**
 * Stand-in for the androidx.databinding runtime: the selected position of an AdapterView (e.g. a
 * Spinner), both ways.
 */
public class AdapterViewBindingAdapter {

    public interface OnItemSelected {
        void onItemSelected(AdapterView<?> parent, View view, int position, long id);
    }

    public static void setSelectedItemPosition(AdapterView<?> view, int position) {
        if (view.getSelectedItemPosition() != position) view.setSelection(position);
    }

    /**
     * Hands each selection to {@code listener} and {@code selected} and tells {@code attrChanged}
     * that the selected position changed.
     */
    public static void setOnItemSelectedListener(AdapterView<?> view, AdapterView.OnItemSelectedListener listener,
            OnItemSelected selected, InverseBindingListener attrChanged) {
        if (listener == null && selected == null && attrChanged == null) {
            view.setOnItemSelectedListener(null);
            return;
        }
        view.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                if (listener != null) listener.onItemSelected(parent, v, position, id);
                if (selected != null) selected.onItemSelected(parent, v, position, id);
                if (attrChanged != null) attrChanged.onChange();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if (listener != null) listener.onNothingSelected(parent);
                if (attrChanged != null) attrChanged.onChange();
            }
        });
    }
}
