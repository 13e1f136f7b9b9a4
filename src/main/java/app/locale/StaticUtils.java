/*
 * The private constructor stops instances; its only members come from BaseUtils.
 */
package app.locale;

public class StaticUtils extends BaseUtils {
    private StaticUtils() {
    }
}
