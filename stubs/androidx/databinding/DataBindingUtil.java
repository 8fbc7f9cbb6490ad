package androidx.databinding;

/**
 * Stand-in for the androidx.databinding runtime: the default {@link DataBindingComponent}.
 */
public class DataBindingUtil {

    private DataBindingUtil() {
    }

    /** The component used when a binding is inflated without one: none is set in this app. */
    public static DataBindingComponent getDefaultComponent() {
        return null;
    }
}
