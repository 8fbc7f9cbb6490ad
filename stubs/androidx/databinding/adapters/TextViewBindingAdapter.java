package androidx.databinding.adapters;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.TextView;

import androidx.databinding.InverseBindingListener;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the androidx.databinding runtime: text of a TextView, both ways.
 */
public class TextViewBindingAdapter {

    private static final Map<TextView, TextWatcher> WATCHERS = new WeakHashMap<>();

    public interface BeforeTextChanged {
        void beforeTextChanged(CharSequence s, int start, int count, int after);
    }

    public interface OnTextChanged {
        void onTextChanged(CharSequence s, int start, int before, int count);
    }

    public interface AfterTextChanged {
        void afterTextChanged(Editable s);
    }

    /** Sets {@code text} unless the view shows it already, so that a two-way binding ends. */
    public static void setText(TextView view, CharSequence text) {
        CharSequence old = view.getText();
        // The library compares Spanned text with equals, spans included; TextUtils.equals here
        // compares only the characters, so new spans on unchanged characters are not set.
        if (text == null ? old.length() == 0 : TextUtils.equals(text, old)) return;
        view.setText(text);
    }

    public static String getTextString(TextView view) {
        return view.getText().toString();
    }

    /**
     * Replaces the watcher that an earlier call set with one that hands each edit to the given
     * callbacks and tells {@code textAttrChanged} that the text changed.
     */
    public static void setTextWatcher(TextView view, BeforeTextChanged before, OnTextChanged on,
            AfterTextChanged after, InverseBindingListener textAttrChanged) {
        TextWatcher watcher = before == null && on == null && after == null && textAttrChanged == null ? null
                : new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int a) {
                        if (before != null) before.beforeTextChanged(s, start, count, a);
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int b, int count) {
                        if (on != null) on.onTextChanged(s, start, b, count);
                        if (textAttrChanged != null) textAttrChanged.onChange();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (after != null) after.afterTextChanged(s);
                    }
                };
        TextWatcher old = watcher == null ? WATCHERS.remove(view) : WATCHERS.put(view, watcher);
        if (old != null) view.removeTextChangedListener(old);
        if (watcher != null) view.addTextChangedListener(watcher);
    }
}
