/*
 * Contract for a readable, writable typed value plus a separate boolean state.
 */
package app.link;

public interface FieldHolder<T> {

  T getField();
  void setField(T value);

  boolean getFieldState();
  void setFieldState(boolean state);
}
