/*
 * Opens the device's default camera through Camera.open() with no arguments.
 */
package com.xiaomi.shop.zxing.camera.open;

import android.hardware.Camera;

final class DefaultOpenCameraInterface implements OpenCameraInterface {

  @Override
  public Camera open() {
    return Camera.open();
  }

}
