// Stand-in for the camera view library's Flash (the camera is a device); CameraVM indexes its icons by this order.
package com.lordalio.datahub.camera;

public enum Flash {
    OFF,
    ON,
    AUTO,
    TORCH
}
