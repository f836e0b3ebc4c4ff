package com.xiaomi.shop.zxing.camera.open;

import android.hardware.Camera;

/**
 * return null if camera can not supported
 */
public interface OpenCameraInterface {

  /**
   * Callers must check the result for null before using it.
   */
  Camera open();

}
