// Stand-in for the data binding runtime's ViewDataBinding (android.databinding, not served).
// The app's binding classes (com.welretra.radella.databinding) are written by hand; each one
// holds its root and the views and variables that the app's code reads and sets.
package android.databinding;

import android.view.View;

public abstract class ViewDataBinding extends BaseObservable {

    private final View root;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }

    /** Hand-written bindings apply each variable when it is set, so nothing is pending. */
    private androidx.lifecycle.LifecycleOwner lifecycleOwner;

    public void setLifecycleOwner(androidx.lifecycle.LifecycleOwner owner) {
        lifecycleOwner = owner;
    }

    public androidx.lifecycle.LifecycleOwner getLifecycleOwner() {
        return lifecycleOwner;
    }

    public void executePendingBindings() {
    }
}
