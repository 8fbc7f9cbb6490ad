package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the androidx.databinding runtime: the base of the generated bindings. It finds the
 * bound views of an inflated layout by their tags ("layout/..._N" on the root, "binding_N") or ids,
 * watches each bound {@link Observable} and runs the binding's executeBindings on the main thread
 * after each change.
 */
public abstract class ViewDataBinding extends BaseObservable {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final View root;
    private final Observable[] observed;
    private final Observable.OnPropertyChangedCallback[] callbacks;
    private boolean rebindPending;
    private final Runnable rebind = () -> {
        synchronized (this) {
            rebindPending = false;
        }
        // The library defers this until the root is attached to a window; this stub executes the
        // bindings at once, attached or not.
        if (hasPendingBindings()) executeBindings();
    };

    /** Included layouts of a binding; the app's layouts include none. */
    protected static class IncludedLayouts {
    }

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this.root = root;
        observed = new Observable[localFieldCount];
        callbacks = new Observable.OnPropertyChangedCallback[localFieldCount];
    }

    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    public abstract boolean setVariable(int variableId, Object value);

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    protected abstract void executeBindings();

    /** Inflates {@code layoutId} and binds it with the binding class that its root tag names. */
    @SuppressWarnings("unchecked")
    protected static <T extends ViewDataBinding> T inflateInternal(LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToParent, Object bindingComponent) {
        View view = inflater.inflate(layoutId, parent, attachToParent);
        if (attachToParent) view = parent.getChildAt(parent.getChildCount() - 1);
        return (T) DataBinderMapperImpl.getDataBinder((DataBindingComponent) bindingComponent, view);
    }

    /** The views of the layout under {@code root} at their binding indexes. */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(root, bindings, viewsWithIds, true);
        return bindings;
    }

    private static void mapBindings(View view, Object[] bindings, SparseIntArray viewsWithIds, boolean isRoot) {
        Object tag = view.getTag();
        int index = -1;
        if (tag instanceof String) {
            String s = (String) tag;
            if (isRoot && s.startsWith("layout")) index = Integer.parseInt(s.substring(s.lastIndexOf('_') + 1));
            else if (s.startsWith("binding_")) index = Integer.parseInt(s.substring("binding_".length()));
        }
        if (index < 0 && viewsWithIds != null) index = viewsWithIds.get(view.getId(), -1);
        if (index >= 0 && bindings[index] == null) bindings[index] = view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) mapBindings(group.getChildAt(i), bindings, viewsWithIds, false);
        }
    }

    /** Marks the root as bound by this binding. */
    protected void setRootTag(View view) {
        // The library keeps the binding under the keyed tag R.id.dataBinding; this stub sets the
        // plain tag, replacing the "layout/..._N" tag that DataBinderMapperImpl reads.
        view.setTag(this);
    }

    /** Runs the pending bindings on the main thread, once for all changes until then. */
    protected void requestRebind() {
        synchronized (this) {
            if (rebindPending) return;
            rebindPending = true;
        }
        // The library posts to the Choreographer for the next frame; this stub posts to the main
        // Handler.
        MAIN.post(rebind);
    }

    /**
     * Watches {@code observable} as local field {@code localFieldId}, in place of what was watched
     * there: its changes go to onFieldChange and rebind when that accepts them.
     *
     * @return whether the watched object changed
     */
    protected boolean updateRegistration(int localFieldId, Observable observable) {
        Observable old = observed[localFieldId];
        if (old == observable) return false;
        if (old != null) old.removeOnPropertyChangedCallback(callbacks[localFieldId]);
        observed[localFieldId] = observable;
        if (observable != null) {
            if (callbacks[localFieldId] == null) {
                callbacks[localFieldId] = new Observable.OnPropertyChangedCallback() {
                    @Override
                    public void onPropertyChanged(Observable sender, int fieldId) {
                        if (onFieldChange(localFieldId, sender, fieldId)) requestRebind();
                    }
                };
            }
            observable.addOnPropertyChangedCallback(callbacks[localFieldId]);
        }
        return true;
    }
}
