package androidx.databinding;

/**
 * Stand-in for the androidx.databinding runtime: the component that would hand binding adapters
 * with state to the generated bindings. This app's bindings use none.
 */
public interface DataBindingComponent {
}
