/*
 * Shows a live camera preview through GPUImage and takes a delayed still photo. The trigger button
 * or either volume key starts a countdown whose length in seconds comes from the seek bar; each
 * tick beeps, and the finish plays a shutter sound and asks the open camera for a JPEG.
 * SavePictureCallback writes that JPEG under the shared Pictures folder and hands its path to
 * FilterActivity. CameraLoader owns the open Camera: it opens it in onResume and releases it in
 * onPause, and takePicture reads its instance directly, so a shot fired while no camera is open is
 * dropped.
 */
package com.vellaren.slowshutter;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vellaren.slowshutter.utils.CameraHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * Camera screen: a GPUImage preview, a delayed shot started by a countdown, and a save of the JPEG
 * that opens the filter screen. onShot is true from the trigger until the countdown finishes.
 * While it is set, it blocks camera switching, the settings panel and retriggering.
 */
public class CameraActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * The only type for which getOutputMediaFile returns a file; any other value gives null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    private View cameraSwitchView;
    private View cancelButton;
    private View captureButton;
    private TextView countTextView;
    /**
     * The single running countdown, if any; waitForIntervalTime replaces it, while onPause and the
     * close button cancel it.
     */
    private CountDownTimer countdownTimer;
    private TextView durationTextView;
    private CameraLoader mCamera;
    private CameraHelper mCameraHelper;
    private GPUImage mGPUImage;
    private boolean onShot;
    /**
     * Its progress is the countdown delay in whole seconds.
     */
    private SeekBar seekBar;
    private View settingButton;
    /**
     * Panel shown and hidden by the setting button, and hidden again whenever a shot is triggered.
     */
    private RelativeLayout timeCanvasLayout;

    /**
     * Started with (delay + 1) * 1000 ms and a 1000 ms interval, so it ticks about once a second
     * and calls takePicture when time runs out.
     */
    class IntervalCountDownTimer extends CountDownTimer {
        IntervalCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 2500 ms remaining shows as "2".
            CameraActivity.this.countTextView.setText(String.valueOf(millisUntilFinished / 1000));
            CameraActivity.this.setMediaVolume();
            // A new player for every beep, released by its own completion listener.
            MediaPlayer beep = MediaPlayer.create(CameraActivity.this, R.raw.beep_sound);
            beep.setOnCompletionListener(MediaPlayer::release);
            beep.start();
        }

        public void onFinish() {
            CameraActivity.this.countTextView.setVisibility(View.INVISIBLE);
            CameraActivity.this.countTextView.setText("");
            // Cleared before the picture is requested, so the trigger, switch and settings work
            // again while the JPEG is still being saved.
            CameraActivity.this.onShot = false;
            CameraActivity.this.setMediaVolume();
            MediaPlayer shutter = MediaPlayer.create(CameraActivity.this, R.raw.camera_shutter);
            shutter.setOnCompletionListener(MediaPlayer::release);
            shutter.start();
            CameraActivity.this.takePicture();
        }
    }

    /**
     * Passed as the third (JPEG) callback of Camera.takePicture, so data holds the encoded JPEG
     * bytes.
     */
    class SavePictureCallback implements Camera.PictureCallback {
        SavePictureCallback() {
        }

        /**
         * Writes the JPEG bytes, then opens FilterActivity with the path under "OUTPUT_FILE_PATH".
         * On a write error it is logged and FilterActivity is not started.
         */
        public void onPictureTaken(byte[] data, Camera camera) {
            // Null when the Pictures/VellaRen folder can neither be found nor created.
            File pictureFile = CameraActivity.getOutputMediaFile(CameraActivity.MEDIA_TYPE_IMAGE);
            if (pictureFile == null) {
                Log.d("ASDF", "Error creating media file, check storage permissions");
                return;
            }
            // The stream is closed by try-with-resources before FilterActivity is started and
            // reads the file.
            try (FileOutputStream fos = new FileOutputStream(pictureFile)) {
                fos.write(data);
            } catch (FileNotFoundException e) {
                Log.d("ASDF", "File not found: " + e.getMessage());
                return;
            } catch (IOException e) {
                Log.d("ASDF", "Error accessing file: " + e.getMessage());
                return;
            }
            Intent filterActivityIntent = new Intent(CameraActivity.this, FilterActivity.class);
            filterActivityIntent.putExtra("OUTPUT_FILE_PATH", pictureFile.getAbsolutePath());
            CameraActivity.this.startActivity(filterActivityIntent);
        }
    }

    /**
     * Keeps the open Camera and the id of the chosen camera; the id outlives pause and resume, so
     * the same camera is reopened.
     */
    private class CameraLoader {
        private Camera mCameraInstance;
        private int mCurrentCameraId;

        private CameraLoader() {
            // Id 0 is opened first.
            this.mCurrentCameraId = 0;
        }

        public void onResume() {
            setUpCamera(this.mCurrentCameraId);
        }

        public void onPause() {
            releaseCamera();
        }

        public void switchCamera() {
            releaseCamera();
            // Steps to the next camera id and wraps to 0 after the last one.
            this.mCurrentCameraId = (this.mCurrentCameraId + 1) % CameraActivity.this.mCameraHelper.getNumberOfCameras();
            setUpCamera(this.mCurrentCameraId);
        }

        /**
         * Opens the camera, sets preview size and focus, then hands it to GPUImage with the
         * display rotation and mirror flag. If opening fails, mCameraInstance stays null and
         * nothing else is set up.
         */
        private void setUpCamera(int id) {
            // Stays true only for a front-facing camera, so only its preview is mirrored.
            boolean flipHorizontal = true;
            this.mCameraInstance = getCameraInstance(id);
            if (this.mCameraInstance == null) {
                return;
            }
            Camera.Parameters parameters = this.mCameraInstance.getParameters();
            // The preview size is 720x480 when the device reports it. Otherwise its default stays.
            if (parameters.getSupportedPreviewSizes().contains(this.mCameraInstance.new Size(720, 480))) {
                parameters.setPreviewSize(720, 480);
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous-picture focus is set only when listed, since setParameters can throw on
            // an unsupported mode.
            if (focusModes.contains("continuous-picture")) {
                parameters.setFocusMode("continuous-picture");
            }
            this.mCameraInstance.setParameters(parameters);
            int orientation = CameraActivity.this.mCameraHelper.getCameraDisplayOrientation(CameraActivity.this, this.mCurrentCameraId);
            CameraHelper.CameraInfo2 cameraInfo = new CameraHelper.CameraInfo2();
            CameraActivity.this.mCameraHelper.getCameraInfo(this.mCurrentCameraId, cameraInfo);
            if (cameraInfo.facing != Camera.CameraInfo.CAMERA_FACING_FRONT) {
                flipHorizontal = false;
            }
            // The final false is GPUImage's vertical flip, which is never used.
            CameraActivity.this.mGPUImage.setUpCamera(this.mCameraInstance, orientation, flipHorizontal, false);
        }

        private Camera getCameraInstance(int id) {
            Camera c = null;
            try {
                // Any exception from opening, such as a camera held by another app, is printed and
                // null is returned.
                c = CameraActivity.this.mCameraHelper.openCamera(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return c;
        }

        private void releaseCamera() {
            if (this.mCameraInstance == null) {
                return;
            }
            // The preview callback is cleared before release so no frame reaches GPUImage from a
            // released camera.
            this.mCameraInstance.setPreviewCallback(null);
            this.mCameraInstance.release();
            // Nulling it makes a second release a no-op and lets takePicture see that no camera is
            // open.
            this.mCameraInstance = null;
        }
    }

    public CameraActivity() {
        this.onShot = false;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        this.mGPUImage = new GPUImage(this);
        this.mGPUImage.setGLSurfaceView(findViewById(R.id.surfaceView));
        this.mCameraHelper = new CameraHelper(this);
        this.mCamera = new CameraLoader();
        this.cameraSwitchView = findViewById(R.id.img_switch_camera);
        this.cameraSwitchView.setOnClickListener(this);
        // The switch control is hidden unless the device reports both a front and a back camera.
        if (!this.mCameraHelper.hasFrontCamera() || !this.mCameraHelper.hasBackCamera()) {
            this.cameraSwitchView.setVisibility(View.INVISIBLE);
        }
        this.captureButton = findViewById(R.id.button_trigger);
        this.captureButton.setOnClickListener(this);
        this.cancelButton = findViewById(R.id.img_close_button);
        this.cancelButton.setOnClickListener(this);
        this.settingButton = findViewById(R.id.img_setting_button);
        this.settingButton.setOnClickListener(this);
        this.seekBar = findViewById(R.id.seekBar);
        this.seekBar.setProgress(3);
        this.seekBar.setOnSeekBarChangeListener(this);
        this.durationTextView = findViewById(R.id.textview_timeduration);
        // setProgress ran before the listener was set, so onProgressChanged did not fire and the
        // label is filled here.
        this.durationTextView.setText(this.seekBar.getProgress() + "sec");
        this.countTextView = findViewById(R.id.textview_count);
        this.countTextView.setVisibility(View.INVISIBLE);
        this.timeCanvasLayout = findViewById(R.id.layout_time_canvas);
        this.timeCanvasLayout.setVisibility(View.INVISIBLE);
    }

    protected void onResume() {
        super.onResume();
        // The camera is opened again on every resume, since onPause released it.
        this.mCamera.onResume();
        // A countdown held by onPause starts again from the full delay.
        if (this.onShot) {
            waitForIntervalTime(this.seekBar.getProgress());
        }
    }

    /**
     * The camera is released before super.onPause, so it is freed while the activity leaves the
     * foreground. A running countdown is held until onResume, as there is no camera to shoot with.
     */
    protected void onPause() {
        if (this.countdownTimer != null) {
            this.countdownTimer.cancel();
        }
        this.mCamera.onPause();
        super.onPause();
    }

    /**
     * Cancels any earlier timer first so only one countdown runs. For interval 3 the timer lasts
     * 4000 ms.
     */
    private void waitForIntervalTime(int interval) {
        this.onShot = true;
        this.countTextView.setVisibility(View.VISIBLE);
        if (this.countdownTimer != null) {
            this.countdownTimer.cancel();
            this.countdownTimer = null;
        }
        // The extra second means a delay of 0 still counts down for 1000 ms before shooting.
        this.countdownTimer = new IntervalCountDownTimer((interval + 1) * 1000, 1000);
        this.countdownTimer.start();
    }

    /**
     * The volume keys are the shutter trigger here, so the media stream is set to its maximum
     * before each sound instead.
     */
    private void setMediaVolume() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
    }

    private void pressTriggerButton() {
        // Ignored while a countdown is running, so repeated presses do not restart it.
        if (!this.onShot) {
            this.timeCanvasLayout.setVisibility(View.INVISIBLE);
            waitForIntervalTime(this.seekBar.getProgress());
        }
    }

    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.img_switch_camera:
                if (!this.onShot) {
                    this.mCamera.switchCamera();
                    return;
                }
                return;
            case R.id.button_trigger:
                pressTriggerButton();
                return;
            case R.id.img_close_button:
                // Cancels the countdown so no picture is taken after leaving for MainActivity.
                this.onShot = false;
                if (this.countdownTimer != null) {
                    this.countdownTimer.cancel();
                    this.countdownTimer = null;
                }
                intent = new Intent(this, MainActivity.class);
                intent.putExtra("finish", true);
                startActivity(intent);
                return;
            case R.id.img_setting_button:
                if (!this.onShot) {
                    // Toggles the settings panel, only while no shot is pending.
                    if (this.timeCanvasLayout.getVisibility() == View.VISIBLE) {
                        this.timeCanvasLayout.setVisibility(View.INVISIBLE);
                        return;
                    } else {
                        this.timeCanvasLayout.setVisibility(View.VISIBLE);
                        return;
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * Reads CameraLoader's field directly; if the camera failed to open or is released, the shot
     * is skipped.
     */
    private void takePicture() {
        if (this.mCamera.mCameraInstance == null) {
            return;
        }
        this.mCamera.mCameraInstance.takePicture(null, null, new SavePictureCallback());
    }

    /**
     * Returns IMG_<yyyyMMdd_HHmmss>.jpg under Pictures/VellaRen. Returns null if the folder cannot be
     * created or the type is not MEDIA_TYPE_IMAGE. Names have one-second resolution, so two saves
     * in the same second get the same path.
     */
    private static File getOutputMediaFile(int type) {
        // The public Pictures folder on external storage, shared with other apps.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "VellaRen");
        if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {
            File mediaFile;
            // The timestamp uses the default locale, e.g. 20240105_142307 for a shot at 14:23:07.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            if (type == MEDIA_TYPE_IMAGE) {
                mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
            } else {
                mediaFile = null;
            }
            return mediaFile;
        }
        Log.d("VellaRen", "failed to create directory");
        return null;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label follows every progress change, from the user or from code.
        this.durationTextView.setText(progress + "sec");
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    // Volume up/down keys act as the shutter trigger.
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Stays true for the volume keys so the event is consumed; other keys take the result of
        // the normal dispatch.
        boolean dispatched = true;
        int action = event.getAction();
        switch (event.getKeyCode()) {
            // Only a key down triggers. Both keys return true on every action, so the system volume
            // never changes while this screen has focus.
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_DOWN) {
                    pressTriggerButton();
                    break;
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    pressTriggerButton();
                    break;
                }
                break;
            default:
                dispatched = super.dispatchKeyEvent(event);
                break;
        }
        return dispatched;
    }
}
