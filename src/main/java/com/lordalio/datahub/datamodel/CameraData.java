/*
 * Wraps a CameraType in a public field; the no-argument constructor leaves it null.
 */
package com.lordalio.datahub.datamodel;

import com.lordalio.datahub.ui.ViewManagers.camera.CameraType;

public class CameraData {

    public CameraType CameraType;

    public CameraData() {
    }

    public CameraData(CameraType cameraType) {
        CameraType = cameraType;
    }
}
