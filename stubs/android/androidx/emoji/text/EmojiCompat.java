// Stand-in for androidx.emoji (not served): keeps the config and reports itself loaded, without
// fetching a font; text is passed through as it is.
package androidx.emoji.text;

public class EmojiCompat {
    public static final int LOAD_STATE_LOADING = 0;
    public static final int LOAD_STATE_SUCCEEDED = 1;

    private static volatile EmojiCompat instance;
    private final Config config;

    private EmojiCompat(Config config) {
        this.config = config;
    }

    public static EmojiCompat init(Config config) {
        if (instance == null) {
            instance = new EmojiCompat(config);
        }
        return instance;
    }

    public static EmojiCompat get() {
        if (instance == null) {
            throw new IllegalStateException("EmojiCompat is not initialized");
        }
        return instance;
    }

    public int getLoadState() {
        return LOAD_STATE_SUCCEEDED;
    }

    public Config getConfig() {
        return config;
    }

    public CharSequence process(CharSequence text) {
        return text;
    }

    public abstract static class Config {
    }
}
