/*
 * Hands out one shared observer that ignores every change; the unchecked cast to any Observer<T>
 * holds because onChanged never reads its argument.
 */
package app.locale;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

public class NoOpObservers {
    private static final Observer<Object> NO_OP_OBSERVER = new NoOpObserver();

    private NoOpObservers() {
    }

    @SuppressWarnings("unchecked")
    public static <T> Observer<T> noOpObserver() {
        return (Observer) NO_OP_OBSERVER;
    }

    private static class NoOpObserver implements Observer<Object> {
        @Override
        public void onChanged(@Nullable Object obj) {

        }
    }
}
