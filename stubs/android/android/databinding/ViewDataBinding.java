// Stand-in for the data binding runtime's ViewDataBinding (android.databinding), which no registry
// serves: the hand-written binding classes in com.welretra.radella.databinding extend it.
package android.databinding;

import android.view.View;

import androidx.lifecycle.LifecycleOwner;

public abstract class ViewDataBinding {
    private final View mRoot;
    private LifecycleOwner lifecycleOwner;

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        mRoot = root;
    }

    public View getRoot() {
        return mRoot;
    }

    public void setLifecycleOwner(LifecycleOwner owner) {
        lifecycleOwner = owner;
    }

    public LifecycleOwner getLifecycleOwner() {
        return lifecycleOwner;
    }

    /** Views are bound when the binding is made; there is nothing pending. */
    public void executePendingBindings() {
    }
}
