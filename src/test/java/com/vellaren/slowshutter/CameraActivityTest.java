/*
 * Runs CameraActivity under Robolectric with two shadow cameras, both mounted at 90 degrees: a
 * back one at id 0 and a front one at id 1. Each test opens the screen the way MainActivity's
 * button does, then advances the paused main looper's clock by hand to step through timed events.
 * The tests cover camera open and release across pause and resume, switching, preview rotation,
 * the delay panel, the countdown and its sounds, the volume-key trigger, and closing. Private
 * fields are read by reflection, so renaming them breaks these tests.
 */
package com.vellaren.slowshutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import jp.co.cyberagent.android.gpuimage.Rotation;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
    /**
     * Counts the MediaPlayer instances created, which the countdown test reads as the number of
     * sounds played. JUnit builds a new test instance per test, so the count starts at 0 each
     * time.
     */
    private int soundsPlayed;

    @Before
    public void setUp() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 90);
        // Gives every data source empty media info, so that setting a sound's source does not fail
        // under Robolectric's ShadowMediaPlayer.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> soundsPlayed++);
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        // Registers the camera with ShadowCamera, whose list is what Camera.getNumberOfCameras and
        // Camera.getCameraInfo then report.
        ShadowCamera.addCameraInfo(id, info);
    }

    /** Opened the way MainActivity's Open Camera button starts it. */
    private static ActivityController<CameraActivity> open() {
        // Goes through MainActivity so that the intent under test is the one its button really
        // builds.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.button_cameramenu).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // setup drives create, start, postCreate, resume and visible, so the camera is already
        // open when this returns.
        return Robolectric.buildActivity(CameraActivity.class, intent).setup();
    }

    private static Camera camera(CameraActivity activity) {
        // Reads the Camera held inside the activity's mCamera object through two reflective field
        // lookups.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mCamera"), "mCameraInstance");
    }

    private static void idleFor(long millis) {
        // Runs every posted message that falls due within the span. idleFor(0) runs only the
        // messages already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String count(CameraActivity activity) {
        return ((TextView) activity.findViewById(R.id.textview_count)).getText().toString();
    }

    @Test
    public void previewOpensCameraZeroOnResumeAndReleasesItOnPause() {
        ActivityController<CameraActivity> controller = open();
        Camera camera = camera(controller.get());
        // The first preview opens id 0, which is the back camera.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        controller.resume();
        // Resume opens a fresh Camera rather than reusing the one released on pause.
        assertFalse(shadowOf(camera(controller.get())).isReleased());
        assertEquals(640, camera.getParameters().getPreviewSize().width);
        // After 720x480 is added to the supported sizes, one more pause and resume shows a width
        // of 720, so the preview size is chosen again on every resume.
        shadowOf(camera.getParameters()).addSupportedPreviewSize(720, 480);
        controller.pause().resume();
        assertEquals(720, camera.getParameters().getPreviewSize().width);
    }

    @Implements(Camera.class)
    public static class ShadowBusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open(int id) {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = ShadowBusyCamera.class)
    public void aCameraThatCannotBeOpenedGivesNoShotAndNoCrash() {
        ActivityController<CameraActivity> controller = open();
        // With no camera open, the trigger and 5 seconds of waiting must start no FilterActivity,
        // and the pause that follows must not crash.
        controller.get().findViewById(R.id.button_trigger).performClick();
        idleFor(5000);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        controller.pause();
    }

    @Test
    public void leavingDuringTheCountdownHoldsItAndReturningRestartsIt() {
        ActivityController<CameraActivity> controller = open();
        controller.get().findViewById(R.id.button_trigger).performClick();
        idleFor(1000);
        // The screen is paused one second into the countdown and kept away for 5 seconds.
        controller.pause();
        idleFor(5000);
        controller.resume();
        idleFor(0);
        // The count shows 4 again on return, so the countdown restarts from the top instead of
        // continuing at 3 or firing while the screen was away.
        assertEquals("4", count(controller.get()));
        // Four seconds after the restart, the shot has been taken and FilterActivity has started.
        idleFor(4000);
        assertEquals(FilterActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void switchCyclesTheCamerasAndIsHiddenWithoutBothFacings() {
        CameraActivity activity = open().get();
        View switchView = activity.findViewById(R.id.img_switch_camera);
        assertEquals(View.VISIBLE, switchView.getVisibility());
        Camera first = camera(activity);
        // Each click releases the open camera and opens the next id, wrapping from 1 back to 0.
        switchView.performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(first).isReleased());
        switchView.performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        ShadowCamera.clearCameraInfo();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        // With only a back camera registered, a newly opened screen makes the switch INVISIBLE
        // rather than GONE.
        assertEquals(View.INVISIBLE, open().get().findViewById(R.id.img_switch_camera).getVisibility());
    }

    @Test
    public void previewRotationFollowsMountingAndScreenAndMirrorsTheFrontCamera() {
        CameraActivity activity = open().get();
        Object renderer = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mGPUImage"), "mRenderer");
        // Back camera at 90 with the screen at 0: (90-0+360)%360 = 90.
        assertEquals(Rotation.ROTATION_90, ReflectionHelpers.getField(renderer, "mRotation"));
        activity.findViewById(R.id.img_switch_camera).performClick();
        // Front camera at 90 with the screen at 0: (360-(90+0)%360)%360 = 270, the mirrored value.
        assertEquals(Rotation.ROTATION_270, ReflectionHelpers.getField(renderer, "mRotation"));
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        // The screen is now at 90, and this click wraps back to the back camera: (90-90+360)%360 =
        // 0, which is NORMAL.
        activity.findViewById(R.id.img_switch_camera).performClick();
        assertEquals(Rotation.NORMAL, ReflectionHelpers.getField(renderer, "mRotation"));
    }

    @Test
    public void timerButtonTogglesTheDelayPanelAndTheLabelFollowsTheSeekBar() {
        CameraActivity activity = open().get();
        View panel = activity.findViewById(R.id.layout_time_canvas);
        TextView label = activity.findViewById(R.id.textview_timeduration);
        assertEquals(View.INVISIBLE, panel.getVisibility());
        // The panel starts hidden and the delay label starts at 3sec.
        assertEquals("3sec", label.getText().toString());
        activity.findViewById(R.id.img_setting_button).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        ((SeekBar) activity.findViewById(R.id.seekBar)).setProgress(5);
        // The label follows the SeekBar progress directly, so progress 5 reads "5sec".
        assertEquals("5sec", label.getText().toString());
        activity.findViewById(R.id.img_setting_button).performClick();
        assertEquals(View.INVISIBLE, panel.getVisibility());
    }

    @Test
    public void triggerCountsDownWithBeepsThenSavesTheShotAndOpensTheFilterScreen() {
        CameraActivity activity = open().get();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The volume is set low first so the test can see the countdown raise the music stream to
        // its maximum.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        activity.findViewById(R.id.button_trigger).performClick();
        idleFor(0);
        // With the default delay the count shows 4 at once and 3 one second later.
        assertEquals("4", count(activity));
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        idleFor(1000);
        assertEquals("3", count(activity));
        // A second into the countdown, no screen has started yet.
        assertNull(shadowOf(activity).getNextStartedActivity());
        idleFor(3000);
        // After 4 seconds in all, five sounds have been created, the count is hidden and
        // FilterActivity has started.
        assertEquals(5, soundsPlayed);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.textview_count).getVisibility());
        Intent filter = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), filter.getComponent().getClassName());
        // The shot's path travels in "OUTPUT_FILE_PATH". The file must exist and be named IMG_
        // followed by eight digits, an underscore and six digits.
        File shot = new File(filter.getStringExtra("OUTPUT_FILE_PATH"));
        assertTrue(shot.exists());
        assertEquals("VellaRen", shot.getParentFile().getName());
        assertTrue(shot.getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
    }

    @Test
    public void volumeKeysTriggerOnKeyDownAndAreAlwaysConsumed() {
        CameraActivity activity = open().get();
        // A key-up event is consumed but starts nothing; only key-down starts the countdown.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.textview_count).getVisibility());
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textview_count).getVisibility());

        // A fresh screen is used so that volume-down is checked from an idle state.
        CameraActivity other = open().get();
        assertTrue(other.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(View.VISIBLE, other.findViewById(R.id.textview_count).getVisibility());
    }

    @Test
    public void triggerSwitchAndTimerAreIgnoredDuringTheCountdown() {
        CameraActivity activity = open().get();
        activity.findViewById(R.id.button_trigger).performClick();
        idleFor(1000);
        activity.findViewById(R.id.button_trigger).performClick();
        idleFor(0);
        // A second press of the trigger one second in neither restarts nor doubles the countdown,
        // so the count still reads 3.
        assertEquals("3", count(activity));
        activity.findViewById(R.id.img_switch_camera).performClick();
        // The switch is ignored during the countdown, so camera 0 stays the last one opened.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        activity.findViewById(R.id.img_setting_button).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout_time_canvas).getVisibility());
        idleFor(3000);
        assertEquals(FilterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Exactly one FilterActivity was started, so no second countdown ran.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void closeCancelsTheCountdownAndAsksMainActivityToFinish() {
        CameraActivity activity = open().get();
        activity.findViewById(R.id.button_trigger).performClick();
        idleFor(1000);
        // Close is pressed one second into the countdown.
        activity.findViewById(R.id.img_close_button).performClick();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("finish", false));
        idleFor(5000);
        // Five more seconds start nothing further, so close cancelled the pending shot.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
