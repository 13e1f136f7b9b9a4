// Stand-in for the data binding runtime's BaseObservable (android.databinding), which no registry
// serves. No layout binds these beans in this build, so a changed property has no one to tell.
package android.databinding;

public class BaseObservable {
    public void notifyPropertyChanged(int fieldId) {
    }
}
