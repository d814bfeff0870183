// Stand-in for Android Image Cropper's CropImageView (no registry here serves it): shows the image loaded from a Uri and saves
// its centered crop (of the fixed aspect ratio, oval or rectangle), scaled to the asked size, to a Uri.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageView extends ImageView {
    private final Handler _handler = new Handler(Looper.getMainLooper());
    private Bitmap _bitmap;
    private int _aspectRatioX = 1;
    private int _aspectRatioY = 1;
    private boolean _fixAspectRatio;
    private CropShape _cropShape;
    private OnSetImageUriCompleteListener _onSetImageUriCompleteListener;
    private OnCropImageCompleteListener _onCropImageCompleteListener;

    public enum ScaleType {
        FIT_CENTER
    }

    // Without a shape the crop is a rectangle.
    public enum CropShape {
        OVAL
    }

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /**
     * Empty, unlike Android Image Cropper's CropResult, which reports the saved Uri, the error and
     * the crop rectangle.
     */
    public static class CropResult {
        CropResult() {
        }
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(ImageView.ScaleType.valueOf(scaleType.name()));
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        _aspectRatioX = aspectRatioX;
        _aspectRatioY = aspectRatioY;
        _fixAspectRatio = true;
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        _fixAspectRatio = fixAspectRatio;
    }

    // The crop window is not drawn and takes no touches: the centered crop is saved.
    public void setMultiTouchEnabled(boolean multiTouchEnabled) {
    }

    public void setAutoZoomEnabled(boolean autoZoomEnabled) {
    }

    public void setShowProgressBar(boolean showProgressBar) {
    }

    public void setCropShape(CropShape cropShape) {
        _cropShape = cropShape;
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        _onSetImageUriCompleteListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        _onCropImageCompleteListener = listener;
    }

    // Loads on the next pass of the main looper, then tells the listener set by then.
    public void setImageUriAsync(final Uri uri) {
        // The whole image is decoded on the main thread, unlike Android Image Cropper, which
        // decodes a sampled copy in a background task.
        _handler.post(new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                try (InputStream in = openInput(uri)) {
                    _bitmap = BitmapFactory.decodeStream(in);
                    if (_bitmap == null) {
                        throw new IOException("Not an image: " + uri);
                    }
                    setImageBitmap(_bitmap);
                } catch (IOException e) {
                    error = e;
                }
                if (_onSetImageUriCompleteListener != null) {
                    _onSetImageUriCompleteListener.onSetImageUriComplete(CropImageView.this, uri, error);
                }
            }
        });
    }

    // Crops and saves on the next pass of the main looper, then tells the listener set by then.
    public void saveCroppedImageAsync(final Uri saveUri, final Bitmap.CompressFormat saveCompressFormat, final int saveCompressQuality,
                                      final int reqWidth, final int reqHeight) {
        _handler.post(new Runnable() {
            @Override
            public void run() {
                // The result carries nothing, so a failure is only logged.
                if (_bitmap == null) {
                    Log.e("CropImageView", "No image loaded");
                } else {
                    try (OutputStream out = openOutput(saveUri)) {
                        getCroppedImage(reqWidth, reqHeight).compress(saveCompressFormat, saveCompressQuality, out);
                    } catch (IOException e) {
                        Log.e("CropImageView", "Failed to save " + saveUri, e);
                    }
                }
                if (_onCropImageCompleteListener != null) {
                    _onCropImageCompleteListener.onCropImageComplete(CropImageView.this, new CropResult());
                }
            }
        });
    }

    // The largest centered part of the image in the fixed aspect ratio (the whole image when the
    // ratio is free), scaled to the asked size; an oval shape leaves the corners transparent.
    private Bitmap getCroppedImage(int reqWidth, int reqHeight) {
        int width = _bitmap.getWidth();
        int height = _bitmap.getHeight();
        if (_fixAspectRatio) {
            if ((long) width * _aspectRatioY > (long) height * _aspectRatioX) {
                width = Math.max(1, height * _aspectRatioX / _aspectRatioY);
            } else {
                height = Math.max(1, width * _aspectRatioY / _aspectRatioX);
            }
        }
        Bitmap cropped = Bitmap.createBitmap(_bitmap, (_bitmap.getWidth() - width) / 2, (_bitmap.getHeight() - height) / 2, width, height);
        if (reqWidth > 0 && reqHeight > 0) {
            cropped = Bitmap.createScaledBitmap(cropped, reqWidth, reqHeight, true);
        }
        // An oval shape masks the saved image here, unlike Android Image Cropper, which saves an
        // oval crop as a rectangle.
        if (_cropShape != CropShape.OVAL) {
            return cropped;
        }
        Bitmap oval = Bitmap.createBitmap(cropped.getWidth(), cropped.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(cropped, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(oval).drawOval(0, 0, oval.getWidth(), oval.getHeight(), paint);
        return oval;
    }

    private InputStream openInput(Uri uri) throws IOException {
        return "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath()) : getContext().getContentResolver().openInputStream(uri);
    }

    private OutputStream openOutput(Uri uri) throws IOException {
        return "file".equals(uri.getScheme()) ? new FileOutputStream(uri.getPath()) : getContext().getContentResolver().openOutputStream(uri);
    }
}
