// Stand-in for the data binding runtime's BaseObservable (android.databinding, not served):
// keeps its property-changed callbacks and calls them on notifyChange / notifyPropertyChanged.
package android.databinding;

import java.util.ArrayList;
import java.util.List;

public class BaseObservable {

    /**
     * A nested interface in this stub; in the data binding library the callback is an abstract
     * class nested in Observable, which BaseObservable implements.
     */
    public interface OnPropertyChangedCallback {
        void onPropertyChanged(BaseObservable sender, int propertyId);
    }

    private transient List<OnPropertyChangedCallback> callbacks;

    public synchronized void addOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        if (callbacks == null) {
            callbacks = new ArrayList<>();
        }
        callbacks.add(callback);
    }

    public synchronized void removeOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        if (callbacks != null) {
            callbacks.remove(callback);
        }
    }

    public void notifyChange() {
        notifyPropertyChanged(0);
    }

    public void notifyPropertyChanged(int fieldId) {
        List<OnPropertyChangedCallback> copy;
        synchronized (this) {
            if (callbacks == null) {
                return;
            }
            copy = new ArrayList<>(callbacks);
        }
        for (OnPropertyChangedCallback callback : copy) {
            callback.onPropertyChanged(this, fieldId);
        }
    }
}
