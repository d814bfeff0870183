// Stand-in for Android Image Cropper's CropImageOptions (no registry here serves it): the crop settings as plain fields.
package com.theartofdev.edmodo.cropper;

public class CropImageOptions {
    public CropImageView.ScaleType scaleType = CropImageView.ScaleType.FIT_CENTER;
    public int aspectRatioX = 1;
    public int aspectRatioY = 1;
    public float initialCropWindowPaddingRatio = 0.1f;
    public boolean fixAspectRatio;
    public boolean multiTouchEnabled;
    public boolean autoZoomEnabled = true;
    public boolean showProgressBar = true;
    public CropImageView.CropShape cropShape = CropImageView.CropShape.RECTANGLE;
}
