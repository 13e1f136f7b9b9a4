/*
 * Mutable input for one compression: paths, quality, size limits, dimensions and listener.
 */
package app.compress;

public class CompressOptions {

  public String sourcePath;
  public String targetPath;

  public int quality;
  public int maxSize;
  public int width;
  public int height;

  public CompressCallback callback;
}
