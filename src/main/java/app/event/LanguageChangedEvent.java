package app.event;

/**
 * Posted when the user picks another app language; type 0 makes the main screen rebuild itself.
 */
public class LanguageChangedEvent {
    public final int type;

    public LanguageChangedEvent(int type) {
        this.type = type;
    }

    public static LanguageChangedEvent create() {
        return new LanguageChangedEvent(0);
    }
}
