package core.infra.app.api;

/**
 * The signed-in user's contacts, as AppComponent.contactsSource() hands them out.
 */
public interface ContactsSource {
    /** Drops the cached contacts. */
    void clear();
}
