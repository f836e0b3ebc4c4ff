/*
 * Opens the first back-facing camera, or camera 0 when no camera faces back. Returns null when the
 * device reports no cameras.
 */
package com.xiaomi.shop.zxing.camera.open;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;

import com.xiaomi.shop.util.LogUtil;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public final class GingerbreadOpenCameraInterface implements OpenCameraInterface {

  private static final String TAG = "GingerbreadOpenCamera";
  
  @Override
  public Camera open() {
    int numberOfCameras = Camera.getNumberOfCameras();

    if (numberOfCameras == 0) {
        LogUtil.w(TAG, "No cameras!");
        return null;
    }

    // Checks camera indices in order. If no back camera is found, index ends equal to
    // numberOfCameras.
    int index = 0;
    while (index < numberOfCameras) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(index, cameraInfo);
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            break;
        }
        index++;
    }

    Camera camera;
    if (index < numberOfCameras) {
        camera = Camera.open(index);
    } else {
        camera = Camera.open(0);
    }
    return camera;
  }
  
}
