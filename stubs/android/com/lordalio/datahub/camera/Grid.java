// Stand-in for the camera view library's Grid (the camera is a device); CameraVM indexes its icons by this order.
package com.lordalio.datahub.camera;

public enum Grid {
    OFF,
    DRAW_3X3
}
