/*
 * Runs a full-screen camera screen that takes photos or records video, depending on the CameraType
 * read from the launching intent's CameraData. Every button click passes through one listener to a
 * handler that changes which controls are visible and calls CameraView. CameraView's events return
 * through cameraListener, whose onCameraOpened completes the session, facing and flash changes
 * started by the switch handlers; a set of boolean process flags tracks those changes. A still
 * capture is kept in memory and, for single-shot types, written to a file and sent to a crop
 * screen, whose result comes back in onActivityResult. During recording, a java.util.Timer drives
 * an elapsed-time counter, and the lifecycle callbacks start the preview, stop it or end a
 * recording in progress.
 */
package com.lordalio.datahub.ui.ViewManagers.camera;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordalio.datahub.R;
import com.lordalio.datahub.camera.CameraException;
import com.lordalio.datahub.camera.CameraListener;
import com.lordalio.datahub.camera.CameraOptions;
import com.lordalio.datahub.camera.CameraView;
import com.lordalio.datahub.camera.Facing;
import com.lordalio.datahub.camera.Flash;
import com.lordalio.datahub.camera.Grid;
import com.lordalio.datahub.camera.SessionType;
import com.lordalio.datahub.common.Constants;
import com.lordalio.datahub.datamodel.CameraData;
import com.lordalio.datahub.datamodel.ProfilePhotoData;
import com.lordalio.datahub.managers.PermissionManager.Permission;
import com.lordalio.datahub.managers.PermissionManager.callbacks.OnCheckPermissionCompletedListener;
import com.lordalio.datahub.ui.BaseActivity;
import com.lordalio.datahub.ui.StartActivity;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerBase;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerList;
import com.lordalio.datahub.ui.interfaces.OnBackPressedListener;
import com.lordalio.datahub.ui.interfaces.vmCallbacks.camera.OnSaveImageWithCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

/**
 * Also implements OnSaveImageWithCamera, whose save() writes the captured JPEG and opens the crop
 * screen.
 */
public class CameraVM extends ViewManagerBase implements OnSaveImageWithCamera {

    private static final String IS_PICTURE_CAPTURE_KEY = "IS_PICTURE_CAPTURE_KEY";
    private static final String IS_VIDEO_CAPTURE_KEY = "IS_VIDEO_CAPTURE_KEY";

    // Запрос Permision
    private static final int PERMISSION_REQUEST_RECORD_AUDIO = 1;

    // Иконки для FlashButton`а
    private static final int[] FLASH_ICONS = {
            R.drawable.ic_flash_off,
            R.drawable.ic_flash_on,
            R.drawable.ic_flash_auto,
            R.drawable.ic_flash_on,
    };

    /**
     * Same ordering as FLASH_ICONS. It is used when the front camera is active and the flash
     * button is disabled, so the user still sees the stored mode, but greyed out.
     */
    private static final int[] FLASH_ICONS_GRAY = {
            R.drawable.ic_flash_off_gray,
            R.drawable.ic_flash_on_gray,
            R.drawable.ic_flash_auto_gray,
            R.drawable.ic_flash_on_gray,
    };

    // Иконки для GrideButton`а
    private static final int[] GRID_ICONS = {
            R.drawable.ic_camera_grid_off,
            R.drawable.ic_camera_grid,
    };

    /**
     * Read once from the intent's CameraData. It decides which switch buttons appear and whether
     * Done saves or finishes the screen (Single* types), or instead returns to the live preview.
     */
    private CameraType _cameraType;

    private CameraView _cameraView;
    private CameraData _cameraData;

    /**
     * Cover layer shown while a session, facing or camera switch is in progress. The delayed
     * runnable in onCameraOpened hides it again.
     */
    private FrameLayout _flContainer;
    private FrameLayout _flPictureControl;
    private FrameLayout _flVideoControl;

    private LinearLayout _llCameraMenu;
    private LinearLayout _llVideoTimer;

    private ImageView _ivVideoTimer;
    private TextView _tvVideoTimer;

    /**
     * A new Timer and task are created on each start or resume, because a cancelled Timer cannot
     * schedule again.
     */
    private Timer _timerVideo;
    private TimerTask _recVideoTimerTask;

    /**
     * While true, onResume does not restart the preview, and takePictureClick ignores clicks.
     * onPictureTaken sets it, and Done or Retake clears it.
     */
    private boolean _isPictureCapture;
    /**
     * Set when recording starts and cleared by video Done or Retake. While it is true, onResume
     * leaves the camera stopped so the recorded clip can be reviewed.
     */
    private boolean _isVideoCapture;

    private ImageButton _takePicture;
    private ImageButton _takePictureDone;
    private ImageButton _takePictureRetake;
    private ImageButton _takePictureCancel;

    private ImageButton _videoPlay;
    private ImageButton _takeVideo;
    private ImageButton _takeVideoDone;
    private ImageButton _takeVideoRetake;
    private ImageButton _takeVideoCancel;
    private ImageButton _takeVideoFinish;
    private ImageButton _takeVideoPause;
    private ImageButton _takeVideoPaused;

    private ImageButton _switchPicture;
    private ImageButton _switchVideo;

    private ImageButton _cameraGrid;
    private ImageButton _cameraFlash;
    private ImageButton _cameraSwitch;

    /**
     * Set asynchronously by onVideoTaken. videoPlay does nothing while it is still null.
     */
    private File _currentVideoFile;
    /**
     * JPEG bytes from the last onPictureTaken. save() writes them to disk.
     */
    private byte[] _currentFileData;

    /**
     * The facing and flash are remembered separately for the photo and video sessions, so
     * switching sessions restores each one's last choice. initialize defaults them to BACK and
     * OFF.
     */
    private Facing _currentFacingPhoto;
    private Flash _currentFlashPhoto;

    private Facing _currentFacingVideo;
    private Flash _currentFlashVideo;

    /**
     * The switch flags are set by switchVideoClick, switchPictureClick and cameraSwitchClick and
     * consumed by onCameraOpened. Each click handler checks its own flag to ignore repeated taps
     * until the camera has reopened.
     */
    private boolean _isSwitchPictureProcess;
    private boolean _isSwitchVideoProcess;

    /**
     * After a session switch, these flags let the next onCameraOpened re-enter the same branch
     * once, so the stored facing is applied. On that second pass they become false, which lets the
     * delayed runnable hide the cover.
     */
    private boolean _isSetFacingVideoProcess;
    private boolean _isSetFacingPictureProcess;
    private boolean _isCameraSwitchProcess;

    /**
     * Elapsed recording time in milliseconds, in 100 ms steps. pauseVideoTimer keeps it and
     * stopVideoTimer resets it to 0.
     */
    private int _timerStep = 0;

    /**
     * Shared by every button. It dispatches on the view id, and the video and picture cancel
     * buttons both lead to takeCancelClick.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.take_picture:
                    takePictureClick();
                    break;
                case R.id.take_picture_done:
                    takePictureDoneClick();
                    break;
                case R.id.take_picture_retake:
                    takePictureRetakeClick();
                    break;

                case R.id.take_video:
                    takeVideoClick();
                    break;
                case R.id.take_video_finish:
                    videoFinishClick();
                    break;
                case R.id.take_video_pause:
                    takeVideoPauseClick();
                    break;
                case R.id.take_video_paused:
                    takeVideoPausedClick();
                    break;
                case R.id.video_play:
                    videoPlay();
                    break;
                case R.id.take_video_done:
                    takeVideoDoneClick();
                    break;
                case R.id.take_video_cancel:
                case R.id.take_picture_cancel:
                    takeCancelClick();
                    break;
                case R.id.take_video_retake:
                    takeVideoRetakeClick();
                    break;

                case R.id.switch_video:
                    switchVideoClick();
                    break;
                case R.id.switch_picture:
                    switchPictureClick();
                    break;

                case R.id.camera_grid:
                    cameraGridClick();
                    break;
                case R.id.camera_flash:
                    cameraFlashClick();
                    break;
                case R.id.camera_switch:
                    cameraSwitchClick();
                    break;
            }
        }
    };


    /**
     * Receives CameraView events. Most overrides only call super. The work is done in
     * onCameraOpened, onPictureTaken, onVideoTaken and onOrientationChanged.
     */
    private CameraListener cameraListener = new CameraListener() {
        @Override
        public void onCameraOpened(CameraOptions options) {
            super.onCameraOpened(options);

            // Video branch. It runs right after a switch to video, or on the follow-up open while
            // only the video set-facing flag is pending. Example: the first pass after
            // switchVideoClick copies true into _isSetFacingVideoProcess; if the camera opens
            // again, this branch runs once more and copies false.
            if (_isSwitchVideoProcess || (_isSetFacingVideoProcess && !_isSwitchPictureProcess && !_isCameraSwitchProcess)) {
                _isSetFacingVideoProcess = _isSwitchVideoProcess;

                _isSwitchVideoProcess = false;
                _isSetFacingPictureProcess = false;

                _llCameraMenu.setVisibility(View.VISIBLE);
                // The front camera always gets Flash.OFF, but _currentFlashVideo is kept so the
                // back camera restores it later.
                _cameraView.setFlash(_currentFacingVideo.equals(Facing.FRONT) ? Flash.OFF : _currentFlashVideo);
                _cameraView.setFacing(_currentFacingVideo);

                _cameraFlash.setEnabled(!_currentFacingVideo.equals(Facing.FRONT));
                _cameraFlash.setImageResource(_currentFacingVideo.equals(Facing.FRONT) ? FLASH_ICONS_GRAY[_currentFlashVideo.ordinal()] : FLASH_ICONS[_currentFlashVideo.ordinal()]);
            }

            // Picture branch, the mirror of the video one. It also resizes the picture and video
            // control bars, because the session type has just changed.
            if (_isSwitchPictureProcess || (_isSetFacingPictureProcess && !_isSwitchVideoProcess && !_isCameraSwitchProcess)) {
                _isSetFacingPictureProcess = _isSwitchPictureProcess;

                _isSwitchPictureProcess = false;
                _isSetFacingVideoProcess = false;

                _llCameraMenu.setVisibility(View.VISIBLE);
                _cameraView.setFlash(_currentFacingPhoto.equals(Facing.FRONT) ? Flash.OFF : _currentFlashPhoto);
                _cameraView.setFacing(_currentFacingPhoto);

                _cameraFlash.setEnabled(!_currentFacingPhoto.equals(Facing.FRONT));
                _cameraFlash.setImageResource(_currentFacingPhoto.equals(Facing.FRONT) ? FLASH_ICONS_GRAY[_currentFlashPhoto.ordinal()] : FLASH_ICONS[_currentFlashPhoto.ordinal()]);

                visibilityPictureAndVideoControls();
            }

            // Runs after cameraSwitchClick. It clears both set-facing flags so the video and
            // picture branches do not re-apply a stored facing over the one just chosen.
            if (_isCameraSwitchProcess) {
                _isCameraSwitchProcess = false;

                _isSetFacingPictureProcess = false;
                _isSetFacingVideoProcess = false;

                // The flash now in the view is read first, so the stored mode for the current
                // session is re-applied only when it differs.
                Flash flash = _cameraView.getFlash();

                _cameraFlash.setEnabled(!_cameraView.getFacing().equals(Facing.FRONT));

                if (_cameraView.getSessionType().equals(SessionType.PICTURE)) {

                    _cameraFlash.setImageResource(!_cameraView.getFacing().equals(Facing.FRONT) ? FLASH_ICONS[_currentFlashPhoto.ordinal()] : FLASH_ICONS_GRAY[_currentFlashPhoto.ordinal()]);
                    if (!_currentFlashPhoto.equals(flash))
                        _cameraView.setFlash(_currentFlashPhoto);
                }
                else {
                    _cameraFlash.setImageResource(!_cameraView.getFacing().equals(Facing.FRONT) ? FLASH_ICONS[_currentFlashVideo.ordinal()] : FLASH_ICONS_GRAY[_currentFlashVideo.ordinal()]);
                    if (!_currentFlashVideo.equals(flash))
                        _cameraView.setFlash(_currentFlashVideo);
                }
            }

            // Runs 350 ms after each open and reads the flags when it runs, not when it is posted.
            // The cover stays up while a stored facing is still to be applied, unless both
            // sessions use the same facing. Example: photo BACK and video FRONT after switching to
            // video keeps the cover until the follow-up open clears the flag.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if ((!_isSetFacingPictureProcess && !_isSetFacingVideoProcess) || _currentFacingPhoto.equals(_currentFacingVideo)) {

                        _flContainer.setVisibility(View.GONE);
                        // These two buttons start non-clickable in initialize and are disabled by
                        // switchPictureClick. This is the only place in the file that makes them
                        // clickable.
                        _takePicture.setClickable(true);
                        _switchVideo.setClickable(true);
                    }
                }
            }, 350);
        }

        @Override
        public void onCameraClosed() {
            super.onCameraClosed();
        }

        @Override
        public void onCameraError(CameraException exception) {
            super.onCameraError(exception);
        }

        @Override
        public void onPictureTaken(byte[] jpeg) {
            super.onPictureTaken(jpeg);
            // Posted through a Handler bound to the current thread's Looper. It keeps the JPEG,
            // stops the preview and replaces the shutter and switch buttons with Cancel, Done and
            // Retake.
            new Handler().post(new Runnable() {
                @Override
                public void run() {

                    _currentFileData = jpeg;
                    // The camera is stopped so the still frame can be reviewed. Done or Retake
                    // restarts it, and onResume will not restart it while _isPictureCapture is
                    // true.
                    _cameraView.stop();

                    _isPictureCapture = true;
                    _takePicture.setVisibility(View.GONE);
                    _switchVideo.setVisibility(View.GONE);
                    _takePictureCancel.setVisibility(View.VISIBLE);
                    _takePictureDone.setVisibility(View.VISIBLE);
                    _takePictureRetake.setVisibility(View.VISIBLE);
                }
            });

        }

        @Override
        public void onVideoTaken(final File video) {
            super.onVideoTaken(video);
            // Only stores the file. The review buttons were already shown by videoFinishClick.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                _currentVideoFile = video;
                }
            });
        }

        @Override
        public void onOrientationChanged(int orientation) {
            super.onOrientationChanged(orientation);
            _cameraGrid.setRotation(-orientation);
            _cameraFlash.setRotation(-orientation);
            _cameraSwitch.setRotation(-orientation);
            _switchVideo.setRotation(-orientation);
            _takePictureRetake.setRotation(-orientation);
            _takePictureDone.setRotation(-orientation);
            _takePictureCancel.setRotation(-orientation);
            _takeVideo.setRotation(-orientation);
            _switchPicture.setRotation(-orientation);
            _takeVideoRetake.setRotation(-orientation);
            _takeVideoDone.setRotation(-orientation);
            _takeVideoCancel.setRotation(-orientation);
            _takeVideoFinish.setRotation(-orientation);
            _takeVideoPause.setRotation(-orientation);
            _takeVideoPaused.setRotation(-orientation);
            _ivVideoTimer.setRotation(-orientation);
        }

        @Override
        public void onFocusStart(PointF point) {
            super.onFocusStart(point);
        }

        @Override
        public void onFocusEnd(boolean successful, PointF point) {
            super.onFocusEnd(successful, point);
        }

        @Override
        public void onZoomChanged(float newValue, float[] bounds, PointF[] fingers) {
            super.onZoomChanged(newValue, bounds, fingers);
        }

        @Override
        public void onExposureCorrectionChanged(float newValue, float[] bounds, PointF[] fingers) {
            super.onExposureCorrectionChanged(newValue, bounds, fingers);
        }

    };


    Bundle _savedInstanceState;

    /**
     * initialize looks up views in _currentView, so the layout is loaded into fragment_container
     * first.
     */
    public CameraVM(ViewManagerList parent, BaseActivity activity, Bundle savedInstanceState) {
        loadContent(parent, activity, R.id.fragment_container, R.layout.camera_layout);

        _savedInstanceState = savedInstanceState;

        initialize(savedInstanceState);
    }

    private void initialize(Bundle saveInstanceState) {

        // Hardware acceleration is turned on for the whole activity window.
        _activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        _cameraData = _activity.getIntentExtraData(CameraData.class);
        _cameraType = _cameraData.CameraType;

        _cameraView = _currentView.findViewById(R.id.camera);
        _cameraView.addCameraListener(cameraListener);

        // Other camera types keep CameraView's own default session type, which the rest of the
        // code treats as PICTURE unless it is VIDEO.
        if (_cameraType.equals(CameraType.Video) || _cameraType.equals(CameraType.SingleVideo))
            _cameraView.setSessionType(SessionType.VIDEO);

        _flPictureControl = _currentView.findViewById(R.id.include);
        _flVideoControl = _currentView.findViewById(R.id.flVideoControl);
        _flContainer = _currentView.findViewById(R.id.flContainer);

        _llCameraMenu = _currentView.findViewById(R.id.llCameraMenu);
        _llVideoTimer = _currentView.findViewById(R.id.llVideoTimer);
        _ivVideoTimer = _currentView.findViewById(R.id.ivVideoTimer);
        _tvVideoTimer = _currentView.findViewById(R.id.tvVideoTimer);

        // Called before the buttons are looked up. It only needs _cameraView and the two control
        // layouts found just above.
        visibilityPictureAndVideoControls();

        _takePicture = _currentView.findViewById(R.id.take_picture);
        _takePicture.setOnClickListener(mOnClickListener);
        // The shutter and video switch stay disabled until the first delayed runnable in
        // onCameraOpened enables them.
        _takePicture.setClickable(false);

        _switchVideo = _currentView.findViewById(R.id.switch_video);
        _switchVideo.setOnClickListener(mOnClickListener);
        _switchVideo.setClickable(false);
        // Shown only for the mixed types: every photo-only and video-only type hides the switch to
        // video.
        _switchVideo.setVisibility(_cameraType.equals(CameraType.Photo) || _cameraType.equals(CameraType.SinglePhoto) || _cameraType.equals(CameraType.Video) || _cameraType.equals(CameraType.SingleVideo) ? View.GONE : View.VISIBLE);

        _takePictureDone = _currentView.findViewById(R.id.take_picture_done);
        _takePictureDone.setOnClickListener(mOnClickListener);

        _takePictureCancel = _currentView.findViewById(R.id.take_picture_cancel);
        _takePictureCancel.setOnClickListener(mOnClickListener);

        _takePictureRetake = _currentView.findViewById(R.id.take_picture_retake);
        _takePictureRetake.setOnClickListener(mOnClickListener);

        _takeVideo = _currentView.findViewById(R.id.take_video);
        _takeVideo.setOnClickListener(mOnClickListener);

        _takeVideoFinish = _currentView.findViewById(R.id.take_video_finish);
        _takeVideoFinish.setOnClickListener(mOnClickListener);

        _switchPicture = _currentView.findViewById(R.id.switch_picture);
        _switchPicture.setOnClickListener(mOnClickListener);
        _switchPicture.setVisibility(_cameraType.equals(CameraType.PhotoAndVideo) || _cameraType.equals(CameraType.SinglePhotoOrVideo) ? View.VISIBLE : View.GONE);

        _takeVideoDone = _currentView.findViewById(R.id.take_video_done);
        _takeVideoDone.setOnClickListener(mOnClickListener);

        _takeVideoCancel = _currentView.findViewById(R.id.take_video_cancel);
        _takeVideoCancel.setOnClickListener(mOnClickListener);

        _takeVideoRetake = _currentView.findViewById(R.id.take_video_retake);
        _takeVideoRetake.setOnClickListener(mOnClickListener);

        _takeVideoPause = _currentView.findViewById(R.id.take_video_pause);
        _takeVideoPause.setOnClickListener(mOnClickListener);

        _takeVideoPaused = _currentView.findViewById(R.id.take_video_paused);
        _takeVideoPaused.setOnClickListener(mOnClickListener);

        _videoPlay = _currentView.findViewById(R.id.video_play);
        _videoPlay.setOnClickListener(mOnClickListener);

        _cameraGrid = _currentView.findViewById(R.id.camera_grid);
        _cameraGrid.setImageResource(GRID_ICONS[_cameraView.getGrid().ordinal()]);
        _cameraGrid.setOnClickListener(mOnClickListener);

        _cameraFlash = _currentView.findViewById(R.id.camera_flash);
        _cameraFlash.setImageResource(FLASH_ICONS[_cameraView.getFlash().ordinal()]);
        _cameraFlash.setOnClickListener(mOnClickListener);

        _cameraSwitch = _currentView.findViewById(R.id.camera_switch);
        _cameraSwitch.setOnClickListener(mOnClickListener);

        // On a new instance these fields are null, so this gives BACK and OFF. Values that are
        // already set are kept.
        _currentFacingPhoto = _currentFacingPhoto == null ? Facing.BACK : _currentFacingPhoto;
        _currentFacingVideo = _currentFacingVideo == null ? Facing.BACK : _currentFacingVideo;

        _currentFlashPhoto = _currentFlashPhoto == null ? Flash.OFF : _currentFlashPhoto;
        _currentFlashVideo = _currentFlashVideo == null ? Flash.OFF : _currentFlashVideo;
    }

    @Override
    public void onResume() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!_isVideoCapture && !_isPictureCapture)
                    _cameraView.start();
            }
        }, 350);

    }

    @Override
    public void onPause() {
        // A visible Finish button on a started camera means recording is in progress. In that case
        // the recording is ended through videoFinishClick after 1000 ms instead of stopping the
        // camera straight away.
        if (_cameraView.isStarted() && _takeVideoFinish.getVisibility() == View.VISIBLE) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    videoFinishClick();
                }
            }, 1000);
        }
        else
            _cameraView.stop();
    }

    @Override
    public void onDestroy() {
        _cameraView.destroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed(OnBackPressedListener.BackPressedArgs args) {
        super.onBackPressed(args);

        if (args.Cancel) return;

        if (_cameraView.isStarted() && _takeVideoFinish.getVisibility() == View.VISIBLE) {
            args.Cancel = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    videoFinishClick();
                }
            }, 1000);
        }
        else
            takeCancelClick();
    }

    /**
     * Sizes the bottom bars to one third of the display width. Example: a width of 1080 px gives
     * 360 px. In video mode the picture bar stays in the layout at height 0, and the video bar
     * takes the height.
     */
    private void visibilityPictureAndVideoControls() {
        if (_cameraView.getSessionType().equals(SessionType.PICTURE)) {
            _flPictureControl.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.abs(getDisplayWidth() / 3));
            lParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            _flPictureControl.setLayoutParams(lParams);

            _flVideoControl.setVisibility(View.GONE);
        } else {
            RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            lParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            _flPictureControl.setLayoutParams(lParams);

            _flVideoControl.setVisibility(View.VISIBLE);
            // The video bar gets LinearLayout parameters, while the picture bar gets
            // RelativeLayout ones with ALIGN_PARENT_BOTTOM.
            LinearLayout.LayoutParams videoControlParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.abs(getDisplayWidth() / 3));
            _flVideoControl.setLayoutParams(videoControlParams);
        }
    }

//******************************************************************************************************************************************************************************
//************************************************************************             Button Click Event            ***********************************************************
//******************************************************************************************************************************************************************************

    // Кнопка снимка a Picture.
    private void takePictureClick() {

        // Ignored while a previous picture is under review. The result arrives later in
        // onPictureTaken.
        if (_cameraView != null && _cameraView.isStarted() && !_isPictureCapture) {
            _cameraView.capturePicture();
            _llCameraMenu.setVisibility(View.GONE);

        }
    }

    // Кнопка переключение на a Video
    private void switchVideoClick() {

        if (_cameraView != null && !_isSwitchVideoProcess) {

            // Video needs RECORD_AUDIO. The session is switched only inside the callback, and only
            // when the permission is granted.
            _activity.getPermissionManager().checkPermissions(new String[]{android.Manifest.permission.RECORD_AUDIO}, PERMISSION_REQUEST_RECORD_AUDIO, new OnCheckPermissionCompletedListener() {
                @Override
                public void onCheckPermissionCompleted(Permission permission) {
                    if (permission != null && permission.getPermRecordAudio()) {

                        _flContainer.setVisibility(View.VISIBLE);
                        _isSwitchVideoProcess = true;
                        // The photo facing is saved before the session changes, so switching back
                        // to pictures can restore it.
                        _currentFacingPhoto = _cameraView.getFacing();
                        _cameraView.setSessionType(SessionType.VIDEO);
                        visibilityPictureAndVideoControls();
                    }
                }

                @Override
                public void onPermissionSettings(Permission permission) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (permission != null && !permission.getPermRecordAudio())
                            showAppSettingsDialog(_activity.getString(R.string.app_info_record_audio_msg));
                    }
                }
            });
        }
    }

    // Кнопка Ok на снимко Picture.
    private void takePictureDoneClick() {
        if (_cameraView != null) {
            _isPictureCapture = false;

            // Single-shot types save and go on to cropping. Other types return to the live preview
            // without writing the image.
            if (_cameraType.equals(CameraType.SinglePhoto) || _cameraType.equals(CameraType.SinglePhotoOrVideo)) {
                save();
            }
            else {
                _cameraView.start();
                _takePicture.setVisibility(View.VISIBLE);
                // Same visibility rule as in initialize: the switch to video appears only for the
                // mixed types.
                _switchVideo.setVisibility(_cameraType.equals(CameraType.Photo) || _cameraType.equals(CameraType.SinglePhoto) || _cameraType.equals(CameraType.Video) || _cameraType.equals(CameraType.SingleVideo) ? View.GONE : View.VISIBLE);
                _takePictureCancel.setVisibility(View.GONE);
                _takePictureDone.setVisibility(View.GONE);
                _takePictureRetake.setVisibility(View.GONE);
                _llCameraMenu.setVisibility(View.VISIBLE);
            }

        }
    }

    // Кнопка повторного снимка Picture.
    private void takePictureRetakeClick() {
        if (_cameraView != null) {
            _cameraView.start();
            _isPictureCapture = false;
            _takePicture.setVisibility(View.VISIBLE);
            _switchVideo.setVisibility(_cameraType.equals(CameraType.Photo) || _cameraType.equals(CameraType.SinglePhoto) || _cameraType.equals(CameraType.Video) || _cameraType.equals(CameraType.SingleVideo) ? View.GONE : View.VISIBLE);
            _takePictureCancel.setVisibility(View.GONE);
            _takePictureDone.setVisibility(View.GONE);
            _takePictureRetake.setVisibility(View.GONE);
            _llCameraMenu.setVisibility(View.VISIBLE);
        }
    }

    // Кнопка закрытия окна.
    private void takeCancelClick() {

        // The activity is finished without setting any return data here.
        _activity.finish();
    }

    // Кнопка запуск Video.
    private void takeVideoClick() {

        if (_cameraView != null) {

            // The Finish and Pause buttons become visible at once but stay non-clickable for 1000
            // ms. After that delay the elapsed timer starts.
            _takeVideo.setVisibility(View.GONE);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    _takeVideoFinish.setClickable(true);
                    _takeVideoPause.setClickable(true);
                    startVideoTimer();
                    _llVideoTimer.setVisibility(View.VISIBLE);
                }
            }, 1000);

            _switchPicture.setVisibility(View.GONE);
            _takeVideoDone.setVisibility(View.GONE);
            _takeVideoCancel.setVisibility(View.GONE);
            _takeVideoRetake.setVisibility(View.GONE);
            _takeVideoPaused.setVisibility(View.GONE);
            _videoPlay.setVisibility(View.GONE);
            _llCameraMenu.setVisibility(View.GONE);

            _takeVideoFinish.setVisibility(View.VISIBLE);
            _takeVideoFinish.setClickable(false);

            // Pause needs API 24 (N) or above; on older versions the button is hidden.
            _takeVideoPause.setVisibility(Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? View.GONE : View.VISIBLE);
            _takeVideoPause.setClickable(false);

            _isVideoCapture = true;
            // Recording starts after the controls are set up. The resulting file arrives
            // asynchronously in onVideoTaken.
            _cameraView.startCapturingVideo(null, 3600000);
        }
    }

    // Кнопка конец записи Video.
    private void videoFinishClick() {

        if (_cameraView != null) {
            // The preview is stopped before stopCapturingVideo is called. Done or Retake restarts
            // it.
            _cameraView.stop();

            _takeVideo.setVisibility(View.GONE);
            _takeVideoFinish.setVisibility(View.GONE);
            _switchPicture.setVisibility(View.GONE);
            _takeVideoDone.setVisibility(View.VISIBLE);
            _takeVideoCancel.setVisibility(View.VISIBLE);
            _takeVideoRetake.setVisibility(View.VISIBLE);
            _takeVideoPause.setVisibility(View.GONE);
            _takeVideoPaused.setVisibility(View.GONE);
            _videoPlay.setVisibility(View.VISIBLE);
            _llCameraMenu.setVisibility(View.GONE);


            _cameraView.stopCapturingVideo();

            // Resets _timerStep to 0, so the next recording counts from 00:00.
            stopVideoTimer();
            _llVideoTimer.setVisibility(View.GONE);
        }

    }

    // Кнопка переключение на a Picture
    private void switchPictureClick() {

        if (_cameraView != null && !_isSwitchPictureProcess) {

            // The shutter and video switch are disabled until the picture branch of onCameraOpened
            // and its delayed runnable re-enable them. No permission is needed for pictures.
            _flContainer.setVisibility(View.VISIBLE);
            _takePicture.setClickable(false);
            _switchVideo.setClickable(false);
            _isSwitchPictureProcess = true;
            _currentFacingVideo = _cameraView.getFacing();
            _cameraView.setSessionType(SessionType.PICTURE);
        }
    }

    // Кнопка Ok на снимко Video.
    private void takeVideoDoneClick() {
        if (_cameraView != null) {

            _isVideoCapture = false;

            // Single-shot video types finish the screen here without setting any return data.
            // Other types go back to a fresh preview.
            if (_cameraType.equals(CameraType.SingleVideo) || _cameraType.equals(CameraType.SinglePhotoOrVideo)) {
                _activity.finish();
            }
            else {
                _cameraView.start();

                _takeVideo.setVisibility(View.VISIBLE);
                _takeVideoFinish.setVisibility(View.GONE);
                // The switch to picture is hidden for the video-only types and shown otherwise.
                _switchPicture.setVisibility(_cameraType.equals(CameraType.Video) || _cameraType.equals(CameraType.SingleVideo) ? View.GONE : View.VISIBLE);
                _takeVideoDone.setVisibility(View.GONE);
                _takeVideoCancel.setVisibility(View.GONE);
                _takeVideoRetake.setVisibility(View.GONE);
                _takeVideoPause.setVisibility(View.GONE);
                _takeVideoPaused.setVisibility(View.GONE);
                _videoPlay.setVisibility(View.GONE);
                _llCameraMenu.setVisibility(View.VISIBLE);
                _llVideoTimer.setVisibility(View.GONE);

                // The icon uses the stored video flash, greyed out for the front camera, because
                // onCameraOpened does not run again when the session has not changed.
                _cameraFlash.setImageResource(_cameraView.getFacing().equals(Facing.FRONT) ? FLASH_ICONS_GRAY[_currentFlashVideo.ordinal()] : FLASH_ICONS[_currentFlashVideo.ordinal()]);
            }

        }
    }

    // Кнопка повторного снимка Video.
    private void takeVideoRetakeClick() {
        if (_cameraView != null) {

            _isVideoCapture = false;
            _cameraView.start();

            _takeVideo.setVisibility(View.VISIBLE);
            _takeVideoFinish.setVisibility(View.GONE);
            _switchPicture.setVisibility(_cameraType.equals(CameraType.Video) || _cameraType.equals(CameraType.SingleVideo) ? View.GONE : View.VISIBLE);
            _takeVideoDone.setVisibility(View.GONE);
            _takeVideoCancel.setVisibility(View.GONE);
            _takeVideoRetake.setVisibility(View.GONE);
            _takeVideoPause.setVisibility(View.GONE);
            _takeVideoPaused.setVisibility(View.GONE);
            _videoPlay.setVisibility(View.GONE);
            _llCameraMenu.setVisibility(View.VISIBLE);
            _llVideoTimer.setVisibility(View.GONE);

            _cameraFlash.setImageResource(_cameraView.getFacing().equals(Facing.FRONT) ? FLASH_ICONS_GRAY[_currentFlashVideo.ordinal()] : FLASH_ICONS[_currentFlashVideo.ordinal()]);
        }
    }

    // Кнопка паузы Video.
    private void takeVideoPauseClick() {
        if (_cameraView != null) {

            // Only Finish and Resume stay visible while paused. Resume is shown only on API 24 and
            // above, which matches when Pause was offered.
            _takeVideo.setVisibility(View.GONE);
            _takeVideoFinish.setVisibility(View.VISIBLE);
            _switchPicture.setVisibility(View.GONE);
            _takeVideoDone.setVisibility(View.GONE);
            _takeVideoCancel.setVisibility(View.GONE);
            _takeVideoRetake.setVisibility(View.GONE);
            _takeVideoPause.setVisibility(View.GONE);
            _takeVideoPaused.setVisibility(Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? View.GONE : View.VISIBLE);
            _videoPlay.setVisibility(View.GONE);
            _llCameraMenu.setVisibility(View.GONE);

            _cameraView.pauseCapturingVideo();

            _ivVideoTimer.setImageResource(R.drawable.ic_video_pause);

            // Cancels the timer but keeps _timerStep, so resuming continues from the paused value.
            pauseVideoTimer();
        }
    }

    // Кнопка продожить Video.
    private void takeVideoPausedClick() {

        if (_cameraView != null) {

            _takeVideo.setVisibility(View.GONE);
            _takeVideoFinish.setVisibility(View.VISIBLE);
            _switchPicture.setVisibility(View.GONE);
            _takeVideoDone.setVisibility(View.GONE);
            _takeVideoCancel.setVisibility(View.GONE);
            _takeVideoRetake.setVisibility(View.GONE);
            _takeVideoPause.setVisibility(Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? View.GONE : View.VISIBLE);
            _takeVideoPaused.setVisibility(View.GONE);
            _videoPlay.setVisibility(View.GONE);
            _llCameraMenu.setVisibility(View.GONE);

            _cameraView.resumeCapturingVideo();

            _ivVideoTimer.setImageResource(R.drawable.camera_video_circle);

            // Starts a new Timer from the kept _timerStep. Example: pausing at 12,300 ms and
            // resuming shows 00:12 and counts up from there.
            startVideoTimer();
        }
    }

    // Сетка для камеры.
    private void cameraGridClick() {
        if (_cameraView != null) {
            // Any grid other than OFF goes to OFF, and OFF goes to the 3x3 grid. The icon is read
            // back from the view after the change.
            Grid grid = _cameraView.getGrid();
            _cameraView.setGrid(grid.equals(Grid.OFF) ? Grid.DRAW_3X3 : Grid.OFF);
            _cameraGrid.setImageResource(GRID_ICONS[_cameraView.getGrid().ordinal()]);
        }
    }

    // Вспышка для камеры.
    private void cameraFlashClick() {
        if (_cameraView != null) {

            // The cycle depends on the session. Picture: OFF, then ON, then AUTO, then OFF. Video:
            // OFF, then TORCH, then OFF, and ON also goes to OFF. Each change is saved to the
            // matching session field so onCameraOpened can restore it.
            SessionType sessionType = _cameraView.getSessionType();
            Flash flash = _cameraView.getFlash();

            switch (flash) {
                case OFF: {
                    if (sessionType.equals(SessionType.PICTURE)) {
                        _cameraFlash.setImageResource(FLASH_ICONS[Flash.ON.ordinal()]);
                        _cameraView.setFlash(Flash.ON);
                        _currentFlashPhoto = Flash.ON;
                    }
                    else {
                        // In video, TORCH is shown with the ON icon.
                        _cameraFlash.setImageResource(FLASH_ICONS[Flash.ON.ordinal()]);
                        _cameraView.setFlash(Flash.TORCH);
                        _currentFlashVideo = Flash.TORCH;
                    }
                    break;
                }
                case ON: {
                    if (sessionType.equals(SessionType.PICTURE)) {
                        _cameraFlash.setImageResource(FLASH_ICONS[Flash.AUTO.ordinal()]);
                        _cameraView.setFlash(Flash.AUTO);
                        _currentFlashPhoto = Flash.AUTO;
                    }
                    else {
                        _cameraFlash.setImageResource(FLASH_ICONS[Flash.OFF.ordinal()]);
                        _cameraView.setFlash(Flash.OFF);
                        _currentFlashVideo = Flash.OFF;
                    }
                    break;
                }
                // AUTO only comes from the picture cycle, so the photo field is updated.
                case AUTO: {

                    _cameraFlash.setImageResource(FLASH_ICONS[Flash.OFF.ordinal()]);
                    _cameraView.setFlash(Flash.OFF);
                    _currentFlashPhoto = Flash.OFF;
                    break;
                }
                // TORCH only comes from the video cycle, so the video field is updated.
                case TORCH: {

                    _cameraFlash.setImageResource(FLASH_ICONS[Flash.OFF.ordinal()]);
                    _cameraView.setFlash(Flash.OFF);
                    _currentFlashVideo = Flash.OFF;
                    break;
                }
            }
        }
    }

    // Переключить камеру.
    private void cameraSwitchClick() {
        // Repeated taps are ignored until onCameraOpened clears _isCameraSwitchProcess. The cover
        // stays up until its delayed runnable hides it.
        if (_cameraView != null && !_isCameraSwitchProcess) {

            _flContainer.setVisibility(View.VISIBLE);
            _isCameraSwitchProcess = true;

            Facing facing = _cameraView.getFacing();
            // Only the camera facing is switched here. The stored per-session facing fields are
            // updated only when the session type is switched.
            _cameraView.setFacing(facing.equals(Facing.FRONT) ? Facing.BACK : Facing.FRONT);
        }
    }

    // Просмотр видео.
    private void videoPlay() {

        if (_currentVideoFile != null) {
            Bundle bundle = new Bundle();
            // The clip is passed as a file Uri under the key "~VIDEO_PLAY_DATA~", which the play
            // activity must read.
            bundle.putParcelable("~VIDEO_PLAY_DATA~", Uri.fromFile(_currentVideoFile));
            StartActivity.startActivity(StartActivity.ActivityType.cameraVideoPlayActivity, null, null, bundle, Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
    }

//******************************************************************************************************************************************************************************
//************************************************************************             Video Timer      ***************************************************************************
//******************************************************************************************************************************************************************************

    private void startVideoTimer() {

        // The task runs on the Timer's background thread every 100 ms, starting at once. The label
        // is updated through runOnUiThread.
        _timerVideo = new Timer();
        _recVideoTimerTask = new TimerTask() {
            @Override
            public void run() {
                // _timerStep is treated as a duration. Example: 65,000 ms formats as "01:05".
                // Because only minutes and seconds are shown, 3,600,000 ms formats as "00:00".
                _timerStep += 100;

                Date date = new Date(_timerStep);
                // A new formatter is built on every tick inside the task.
                SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
                // The elapsed time is a duration, not a time of day: no zone offset is added.
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                final String dateFormatted = formatter.format(date);

                _activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        _tvVideoTimer.setText(dateFormatted);
                    }
                });

            }
        };

        _timerVideo.scheduleAtFixedRate(_recVideoTimerTask, 0, 100);
    }

    private void stopVideoTimer() {
        // Reset before the task is cancelled, so a later startVideoTimer counts from zero.
        _timerStep = 0;
        _recVideoTimerTask.cancel();
        _timerVideo.cancel();
    }

    /**
     * Unlike stopVideoTimer, _timerStep is kept so a resumed recording continues counting.
     */
    private void pauseVideoTimer() {
        _recVideoTimerTask.cancel();
        _timerVideo.cancel();
    }


    /**
     * Returns the default display's width in pixels. visibilityPictureAndVideoControls uses it to
     * size the control bars.
     */
    private int getDisplayWidth() {
        Display display = _activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

//******************************************************************************************************************************************************************************
//************************************************************************          Save Image Completed         **************************************************************
//******************************************************************************************************************************************************************************

    @SuppressLint("SimpleDateFormat")
    @Override
    public void save() {

        String currentDateTime = new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date());

        // Always writes to the same image.jpg in the first external media directory, replacing the
        // previous file.
        File file = new File(_activity.getExternalMediaDirs()[0], "image.jpg");

        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            outputStream.write(_currentFileData);
            outputStream.close();
            // The crop screen is started only after a successful write. It receives the file name
            // and path in ProfilePhotoData, and its result comes back in onActivityResult.
            StartActivity.startActivity(StartActivity.ActivityType.cropActivity, R.string.crop_image_title, null, new ProfilePhotoData(file.getName(), file.getPath()), Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } catch (IOException e) {

        } finally {
            // Closes the stream if the write threw before the close inside the try block ran.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

//******************************************************************************************************************************************************************************
//****************************************************************  Result of Crop Image Completed ******************************************************************************
//******************************************************************************************************************************************************************************

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code CropRC is handled. A missing intent, or no ProfilePhotoData in it, leaves
        // the camera open. Otherwise the data becomes the activity's return data and the screen
        // closes.
        switch (requestCode) {
            case Constants.CropRC:
                if (data == null)
                    return;

                // Reads the ProfilePhotoData returned by the crop screen.
                ProfilePhotoData photoData = StartActivity.getReturnDataFromIntent(ProfilePhotoData.class,data);
                if (photoData == null )
                    return;

                // The return data is set before finish so that it goes back to the caller of this
                // activity.
                _activity.setReturnData(photoData);
                _activity.finish();

                break;
        }
    }
}
