package core.infra.app.api;

/**
 * Signs the user in and out of the IM service (AppComponent.imController()).
 */
public interface IMController {
    void login(long userId, String token, String nickname);

    void logout();
}
