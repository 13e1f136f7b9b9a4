/*
 * Null-safe equality: two nulls are equal, one null is not.
 */
package app.locale;

public class ObjectUtil {

  public static boolean isEqual(Object a, Object b) {
    if (a == null) {
      return b == null;
    }
    if (b == null) {
      return false;
    }
    return a.equals(b);
  }
}
