// Stand-in for the camera view library's CameraView (the camera is a device): keeps its settings, "opens" on start, takes a plain
// solid-colour picture of the view's size and records a small placeholder video file.
package com.lordalio.datahub.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout {
    // An MP4 "ftyp" box: the start of an empty MP4 file.
    private static final byte[] VIDEO_HEADER = {0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm'};

    private final Handler _handler = new Handler(Looper.getMainLooper());
    private final List<CameraListener> _listeners = new ArrayList<>();
    private Facing _facing = Facing.BACK;
    private Flash _flash = Flash.OFF;
    private Grid _grid = Grid.OFF;
    private SessionType _sessionType = SessionType.PICTURE;
    private boolean _started;
    private File _videoFile;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addCameraListener(CameraListener listener) {
        _listeners.add(listener);
    }

    public void start() {
        if (!_started) {
            _started = true;
            postOpened();
        }
    }

    public void stop() {
        if (_started) {
            _started = false;
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    for (CameraListener listener : new ArrayList<>(_listeners)) {
                        listener.onCameraClosed();
                    }
                }
            });
        }
    }

    public void destroy() {
        stop();
        _listeners.clear();
    }

    public boolean isStarted() {
        return _started;
    }

    public Facing getFacing() {
        return _facing;
    }

    // A camera of the other side is opened anew.
    public void setFacing(Facing facing) {
        if (_facing != facing) {
            _facing = facing;
            reopen();
        }
    }

    public Flash getFlash() {
        return _flash;
    }

    public void setFlash(Flash flash) {
        _flash = flash;
    }

    public Grid getGrid() {
        return _grid;
    }

    public void setGrid(Grid grid) {
        _grid = grid;
    }

    public SessionType getSessionType() {
        return _sessionType;
    }

    // The camera is opened anew for the other kind of session.
    public void setSessionType(SessionType sessionType) {
        if (_sessionType != sessionType) {
            _sessionType = sessionType;
            reopen();
        }
    }

    public void capturePicture() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.DKGRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        final byte[] jpeg = out.toByteArray();
        _handler.post(new Runnable() {
            @Override
            public void run() {
                for (CameraListener listener : new ArrayList<>(_listeners)) {
                    listener.onPictureTaken(jpeg);
                }
            }
        });
    }

    // A null file records into the cache directory. There is no device to record from, so the
    // file holds an empty video.
    public void startCapturingVideo(File file, long durationMillis) {
        // durationMillis is ignored, so recording never stops by itself, unlike the library, which
        // stops after that time.
        _videoFile = file != null ? file : new File(getContext().getCacheDir(), "video_" + System.currentTimeMillis() + ".mp4");
        try (FileOutputStream out = new FileOutputStream(_videoFile)) {
            out.write(VIDEO_HEADER);
        } catch (IOException e) {
            _videoFile = null;
            final CameraException error = new CameraException();
            error.initCause(e);
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    for (CameraListener listener : new ArrayList<>(_listeners)) {
                        listener.onCameraError(error);
                    }
                }
            });
        }
    }

    // The placeholder file holds no frames, so pausing and resuming change nothing in it.
    public void pauseCapturingVideo() {
    }

    public void resumeCapturingVideo() {
    }

    public void stopCapturingVideo() {
        final File video = _videoFile;
        _videoFile = null;
        if (video != null) {
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    for (CameraListener listener : new ArrayList<>(_listeners)) {
                        listener.onVideoTaken(video);
                    }
                }
            });
        }
    }

    private void reopen() {
        if (_started) {
            postOpened();
        }
    }

    private void postOpened() {
        _handler.post(new Runnable() {
            @Override
            public void run() {
                if (_started) {
                    for (CameraListener listener : new ArrayList<>(_listeners)) {
                        listener.onCameraOpened(new CameraOptions());
                    }
                }
            }
        });
    }
}
