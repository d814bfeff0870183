/*
 * Plays a video whose Uri arrives in the activity's intent extras under "~VIDEO_PLAY_DATA~", with
 * a MediaController providing playback controls. Once the player is prepared, the view's height is
 * resized so the video keeps its aspect ratio at the view's current width, then playback starts
 * and the controls are shown. The playback position is written to the instance-state bundle and
 * sought back to on restore, so a recreated screen resumes where it was.
 */
package com.lordalio.datahub.ui.ViewManagers.camera;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.lordalio.datahub.R;
import com.lordalio.datahub.ui.BaseActivity;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerBase;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerList;

public class CameraVideoPlayVM extends ViewManagerBase {

    private VideoView _videoView;

    private final static String VIDEO_VIEW_CURRENT_POSITION_KEY = "VIDEO_VIEW_CURRENT_POSITION";

    public CameraVideoPlayVM(ViewManagerList parentViewManagerList, BaseActivity activity,
                             Bundle savedInstanceState) {

        loadContent(parentViewManagerList, activity, R.id.fragment_container,
                R.layout.camera_video_play_layout);

        initialize();
    }

    private void initialize() {
        // Unspecified orientation lets the system choose the orientation, so the screen may rotate
        // and be recreated, which is when the saved position is used.
        _activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        Uri videoUri = BaseActivity.getIntentExtraDatas(_activity).getParcelable("~VIDEO_PLAY_DATA~");
        if (videoUri == null) {
            _activity.finish();
        }

        _videoView = _currentView.findViewById(R.id.video_view);
        _videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the video resumes playback if it is paused; playVideo ignores a tap
                // while the video is playing.
                playVideo();
            }
        });

        final MediaController mediaController = new MediaController(_activity);
        mediaController.setAnchorView(_videoView);
        mediaController.setMediaPlayer(_videoView);
        _videoView.setMediaController(mediaController);

        _videoView.setVideoURI(videoUri);
        _videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                float videoWidth = mp.getVideoWidth();
                float videoHeight = mp.getVideoHeight();
                // For example, a 1920x1080 video gives a ratio of about 1.78, so a 1080-pixel-wide
                // view gets a height of 1080 / 1.78, which truncates to 607.
                float videoProportion = videoWidth / videoHeight;
                int screenWidth = _videoView.getWidth();
                ViewGroup.LayoutParams lp = _videoView.getLayoutParams();
                // Only the height changes; the view's width is taken as it is after layout and
                // stays the same.
                lp.height = (int) (screenWidth / videoProportion);
                _videoView.setLayoutParams(lp);
                playVideo();
                mediaController.show();
            }
        });
    }

    private void playVideo() {
        if (_videoView.isPlaying()) {
            return;
        }

        _videoView.start();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The position is in milliseconds, as reported by VideoView.getCurrentPosition.
        outState.putInt(VIDEO_VIEW_CURRENT_POSITION_KEY, _videoView.getCurrentPosition());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, boolean isOnCreate) {
        super.onRestoreInstanceState(savedInstanceState, isOnCreate);
        if (savedInstanceState != null && savedInstanceState.containsKey(VIDEO_VIEW_CURRENT_POSITION_KEY)) {
            // Seeks only when a position was saved, so a first launch plays from the start.
            _videoView.seekTo(savedInstanceState.getInt(VIDEO_VIEW_CURRENT_POSITION_KEY));
        }
    }
}
