package com.xiaomi.shop.zxing.camera.exposure;

import android.hardware.Camera;

/**
 * Default exposure setting that leaves the camera parameters unchanged.
 */
public final class DefaultExposureInterface implements ExposureInterface{
    /**
     * Does nothing whatever isLight is, so the parameters stay as given.
     */
    @Override
    public void setExposure(Camera.Parameters parameters, boolean isLight) {
    }

}
