/*
 * Contract for adjusting camera exposure parameters, given an isLight flag.
 */
package com.xiaomi.shop.zxing.camera.exposure;

import android.hardware.Camera;

public interface ExposureInterface{

    void setExposure(Camera.Parameters parameters, boolean isLight);

}
