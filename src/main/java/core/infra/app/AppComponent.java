package core.infra.app;

import com.sytavik.welretra.analytics.AppAnalytics;
import com.sytavik.welretra.db.AppDataBase;
import com.sytavik.welretra.repository.ConfigRepository;
import com.sytavik.welretra.repository.UserSessionManager;

import java.util.Locale;

import app.network.api.ApiService;
import app.network.api.MediaUploader;
import core.infra.app.api.ContactsSource;
import core.infra.app.api.IMController;

/**
 * The app-wide services that the application object builds and hands out. Code reaches them by
 * casting the application context to this interface.
 */
public interface AppComponent {
    ContactsSource contactsSource();

    /** Ends the signed-in user's IM session and drops the cached contacts. */
    void clearSession();

    UserSessionManager userSessionManager();

    ConfigRepository configRepository();

    AppDataBase database();

    AppAnalytics analytics();

    MediaUploader mediaUploader();

    ApiService apiService();

    IMController imController();

    boolean isAppVisible();

    Locale locale();

    DbContext dbContext();
}
