package androidx.databinding;

/**
 * Part of the data binding runtime stand-in: the binding adapters' component (the app has none).
 */
public interface DataBindingComponent {
}
