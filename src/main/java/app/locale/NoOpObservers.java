package app.locale;

import androidx.annotation.h0;
import androidx.lifecycle.c0;

public class NoOpObservers {
    private static final c0<Object> NO_OP_OBSERVER = new NoOpObserver();

    private NoOpObservers() {
    }

    @SuppressWarnings("unchecked")
    public static <T> c0<T> noOpObserver() {
        return (c0) NO_OP_OBSERVER;
    }

    private static class NoOpObserver implements c0<Object> {
        @Override
        public void a(@h0 Object obj) {

        }
    }
}
