// Stand-in for the camera view library's SessionType (the camera is a device).
package com.lordalio.datahub.camera;

public enum SessionType {
    PICTURE,
    VIDEO
}
