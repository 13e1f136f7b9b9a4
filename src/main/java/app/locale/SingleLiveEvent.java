package app.locale;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.MutableLiveData;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Live data whose each set value is delivered to at most one observer callback.
 */
public class SingleLiveEvent<T> extends MutableLiveData<T> {

    /**
     * Each new value sets this to true. The first wrapped observer that delivers the value resets
     * it, so one value reaches only one observer callback.
     */
    private final AtomicBoolean delivered = new AtomicBoolean(false);

    @MainThread
    @Override
    public void setValue(@Nullable T t) {
        delivered.set(true);
        super.setValue(t);
    }

    @MainThread
    public void clear() {
        // Clearing pushes a null through b, so one observer callback receives null.
        setValue((T) null);
    }

    @MainThread
    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull final Observer<? super T> observer) {
        hasActiveObservers();
        // Wrap the observer so that a set value is delivered only once
        super.observe(owner, new Observer<T>() {

            @Override
            public void onChanged(@Nullable T t) {
                // compareAndSet lets exactly one wrapper consume a value even when several
                // observers are registered. The others skip it.
                if (delivered.compareAndSet(true, false))
                    // This is only called if they've updated the value.
                    observer.onChanged(t);
            }
        });
    }
}
