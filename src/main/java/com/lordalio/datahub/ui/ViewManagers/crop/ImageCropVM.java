/*
 * Crops a profile photo in place. It reads a ProfilePhotoData from the intent extras, sets up a
 * CropImageView with a fixed square aspect, an oval crop shape and no multi-touch or auto-zoom,
 * and loads the image from the photo's file path asynchronously. When onCrop runs, the cropped
 * JPEG is written back over the same file. The completion callback then returns the same
 * ProfilePhotoData to the caller and finishes the activity. Both view listeners are detached in
 * onStop and attached again in onResume, so callbacks only reach this object while the screen is
 * active.
 */
package com.lordalio.datahub.ui.ViewManagers.crop;

import android.graphics.Bitmap;
import android.net.Uri;

import com.lordalio.datahub.R;
import com.lordalio.datahub.datamodel.ProfilePhotoData;
import com.lordalio.datahub.lib.Dimen;
import com.lordalio.datahub.ui.BaseActivity;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerBase;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerList;
import com.lordalio.datahub.ui.interfaces.vmCallbacks.crop.OnImageCropListener;
import com.theartofdev.edmodo.cropper.CropImageOptions;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;

public class ImageCropVM extends ViewManagerBase implements CropImageView.OnSetImageUriCompleteListener, CropImageView.OnCropImageCompleteListener, OnImageCropListener {
	/**
	 * Holds the crop view found in the inflated layout, used by every later step.
	 */
	private CropImageView _cropView;
	/**
	 * Collects the settings, which take effect only through the matching setters on _cropView in
	 * initialize.
	 */
	private CropImageOptions _options;
	/**
	 * Supplies the file path that is both the crop source and the crop destination.
	 */
	private ProfilePhotoData _photoData;

	public ImageCropVM(ViewManagerList viewManagerList, BaseActivity activity)
	{
		loadContent(viewManagerList, activity, R.id.fragment_container, R.layout.image_crop_layout);
		initialize();
	}
	public ImageCropVM(ViewManagerList viewManagerList, BaseActivity activity, boolean isFragment) {
		loadContent(viewManagerList, activity, R.id.fragment_container, R.layout.image_crop_layout, isFragment);
		initialize();
	}

	private void initialize()
	{
		// Must run first, because the file path below comes from this object.
		_photoData = _activity.getIntentExtraData(ProfilePhotoData.class);

		_cropView = _currentView.findViewById(R.id.cropImageView);
		_options = new CropImageOptions();
		_options.scaleType = CropImageView.ScaleType.FIT_CENTER;
		// A 3:3 ratio is a square. Combined with fixFixedAspectRatio and the OVAL shape, the crop
		// window is a circle.
		_options.aspectRatioX = 3;
		_options.aspectRatioY = 3;
		_options.initialCropWindowPaddingRatio = 0;
		_options.fixAspectRatio = true;
		_options.multiTouchEnabled = false;
		_options.autoZoomEnabled = false;
		_options.showProgressBar = true;
		_options.cropShape = CropImageView.CropShape.OVAL;

		_cropView.setAspectRatio(_options.aspectRatioX, _options.aspectRatioY);
		_cropView.setScaleType(_options.scaleType);
		_cropView.setFixedAspectRatio(_options.fixAspectRatio);
		_cropView.setMultiTouchEnabled(_options.multiTouchEnabled);
		_cropView.setAutoZoomEnabled(_options.autoZoomEnabled);
		_cropView.setCropShape(_options.cropShape);
		_cropView.setShowProgressBar(_options.showProgressBar);

		_cropView.setImageUriAsync(Uri.fromFile(new File(_photoData.filePath)));
		_cropView.setOnSetImageUriCompleteListener(this);
		_cropView.setOnCropImageCompleteListener(this);

	}
	@Override
	public void onResume() {
		super.onResume();
		// Attached again after onStop detached them, so a crop after returning to the screen
		// still returns its data.
		_cropView.setOnSetImageUriCompleteListener(this);
		_cropView.setOnCropImageCompleteListener(this);
	}
	@Override
	public void onStop() {
		super.onStop();
		_cropView.setOnSetImageUriCompleteListener(null);
		_cropView.setOnCropImageCompleteListener(null);
	}

	@Override
	public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error)
	{
//dummy method for cropview

	}
	@Override
	public void onCropImageComplete(CropImageView view, CropImageView.CropResult result)
	{
			// The returned object is unchanged, but its filePath now names the file the cropped
			// image was saved to.
			_activity.setReturnData(_photoData);
			_activity.finish();
	}

	@Override
	public void onCrop()
	{

		// The crop overwrites the source file as a JPEG at quality 100. The requested output size
		// is Dimen's size_120 for both width and height. Completion arrives in
		// onCropImageComplete.
		_cropView.saveCroppedImageAsync(Uri.fromFile(new File(_photoData.filePath)), Bitmap.CompressFormat.JPEG, 100, Dimen.getInstance(_activity).size_120, Dimen.getInstance(_activity).size_120);
	}
}
