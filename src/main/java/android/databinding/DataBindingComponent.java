package android.databinding;

/**
 * Source of binding adapters for the data binding runtime. No layout uses adapter instances, so it
 * declares nothing.
 */
public interface DataBindingComponent {
}
