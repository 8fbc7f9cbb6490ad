package androidx.databinding;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the androidx.databinding runtime, which no registry serves: an {@link Observable}
 * that tells its callbacks of each changed property.
 */
public class BaseObservable implements Observable {

    private final CopyOnWriteArrayList<OnPropertyChangedCallback> callbacks = new CopyOnWriteArrayList<>();

    @Override
    public void addOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        callbacks.addIfAbsent(callback);
    }

    @Override
    public void removeOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        callbacks.remove(callback);
    }

    /** Tells the callbacks that property {@code fieldId} (a BindingVariables id; 0 for all) changed. */
    public void notifyPropertyChanged(int fieldId) {
        for (OnPropertyChangedCallback c : callbacks) c.onPropertyChanged(this, fieldId);
    }
}
