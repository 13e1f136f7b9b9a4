/*
 * UrlHelper subclass whose private constructor allows no instances from outside.
 */
package app.locale;

public class DefaultUrlHelper extends UrlHelper {
    private DefaultUrlHelper() {
    }
}
