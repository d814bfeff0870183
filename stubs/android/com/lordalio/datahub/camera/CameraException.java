// Stand-in for the camera view library's CameraException (the camera is a device).
package com.lordalio.datahub.camera;

public class CameraException extends RuntimeException {
}
