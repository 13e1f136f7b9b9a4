/*
 * Holds a value tied to one fragment's lifetime: a lifecycle callback on the parent fragment
 * manager nulls it when that fragment is destroyed, so getValue returns null afterwards.
 */
package app.locale;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class FragmentScopedValue<T> {
    private T value;

    public FragmentScopedValue(Fragment self, T initialValue) {
        final FragmentManager fm = self.getParentFragmentManager();
        // drops the value and unregisters once the callback reports this fragment
        fm.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentDestroyed(FragmentManager fm2, Fragment f) {
                if (f == self) {
                    FragmentScopedValue.this.value = null;
                    // Unregistering inside the callback keeps the manager from holding on to this
                    // object once the fragment is gone.
                    fm.unregisterFragmentLifecycleCallbacks(this);
                }
            }
        }, false);
        this.value = initialValue;
    }

    public T getValue() {
        return value;
    }
}
