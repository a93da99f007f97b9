package androidx.databinding;

/**
 * The component interface that data binding generates for a module. This module declares no
 * binding adapters, so it has no members.
 */
public interface DataBindingComponent {
}
