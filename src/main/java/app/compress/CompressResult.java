/*
 * Plain holder for a finished compression's success flag, size, timing and dimensions.
 */
package app.compress;

public class CompressResult {

  public boolean success;
  public long fileSize;
  public long elapsed;
  public long outWidth;
  public long outHeight;
}
