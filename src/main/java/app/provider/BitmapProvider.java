package app.provider;

import android.graphics.Bitmap;

/**
 * Interface for bitmap provider
 */
public interface BitmapProvider {
  /**
   * Nothing here requires a non-null result; callers should decide how to handle null.
   */
  Bitmap getBitmap();
 }
