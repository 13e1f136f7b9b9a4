/*
 * Contract for objects that report a post id as a boxed Long.
 */
package app.link;

public interface HasPostId {
  Long getPostId();
}
