package android.databinding;

/**
 * The component interface the data binding compiler writes for an app. The bound layouts here use
 * only static binding adapters, so it declares no getters.
 */
public interface DataBindingComponent {
}
