package android.databinding;

/**
 * The app's data binding component (generated per app by the data binding compiler): the app has no
 * instance binding adapters, so it declares no getters.
 */
public interface DataBindingComponent {
}
