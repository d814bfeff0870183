// Stand-in for the camera view library's Facing (the camera is a device): which camera is used.
package com.lordalio.datahub.camera;

public enum Facing {
    BACK,
    FRONT
}
