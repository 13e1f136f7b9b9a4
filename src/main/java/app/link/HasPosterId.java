/*
 * Extends the post-id contract with the id of the post's poster.
 */
package app.link;

public interface HasPosterId extends HasPostId {
  Long getPosterId();
}
