package app.locale;

import androidx.lifecycle.LiveData;

/**
 * LiveData holding a null value
 */
public class EmptyLiveData extends LiveData {
    private EmptyLiveData() {
        postValue(null);
    }

    /**
     * create an empty live data
     *
     * @param <T> type
     * @return empty live data
     */
    @SuppressWarnings("unchecked")
    public static <T> LiveData<T> createEmpty() {
        // The raw type lets one class serve any T, hence the unchecked suppression.
        return new EmptyLiveData();
    }
}
