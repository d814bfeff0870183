// Stand-in for Android Image Cropper's CropImageOptions (no registry here serves it): the crop settings as plain fields.
package com.theartofdev.edmodo.cropper;

public class CropImageOptions {
    public CropImageView.ScaleType scaleType;
    public int aspectRatioX;
    public int aspectRatioY;
    public float initialCropWindowPaddingRatio;
    public boolean fixAspectRatio;
    public boolean multiTouchEnabled;
    public boolean autoZoomEnabled;
    public boolean showProgressBar;
    public CropImageView.CropShape cropShape;
}
