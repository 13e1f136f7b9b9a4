package app.locale;

import androidx.fragment.app.Fragment;

public class FragmentScopedValue<T> {
    private T value;

    /**
     * getValue returns null once the callback fires for this fragment. The callback then
     * unregisters itself, so it acts only once.
     */
    public FragmentScopedValue(Fragment self, T initialValue) {
        final androidx.fragment.app.i fm = self.O();
        // drops the value and unregisters once the callback reports this fragment
        fm.a(new androidx.fragment.app.i.b_2() {
            @Override
            public void g(androidx.fragment.app.i fm2, Fragment f) {
                if (f == self) {
                    FragmentScopedValue.this.value = null;
                    fm.a(this);
                }
            }
        }, false);
        this.value = initialValue;
    }

    public T getValue() {
        return value;
    }
}
