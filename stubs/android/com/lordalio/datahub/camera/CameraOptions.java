// Stand-in for the camera view library's CameraOptions (the camera is a device): what an opened camera offers.
package com.lordalio.datahub.camera;

public class CameraOptions {
}
