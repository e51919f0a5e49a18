/*
 * Checks that the launcher entry resolves to MainActivity and that its Open Camera button starts
 * CameraActivity. It also checks that a "finish" extra ends MainActivity both when the extra
 * creates it and when it reaches a running instance through newIntent.
 */
package com.vellaren.slowshutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherStartsMainWhoseButtonOpensTheCamera() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.vellaren.slowshutter");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Button open = main.findViewById(R.id.button_cameramenu);
        assertEquals("Open Camera", open.getText().toString());
        open.performClick();
        assertEquals(CameraActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anIntentWithFinishEndsMainWhetherNewOrRunning() {
        Intent finish = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("finish", true);
        // Only create runs here, and onCreate finishes at once, so setContentView and the button
        // wiring are never reached.
        assertTrue(Robolectric.buildActivity(MainActivity.class, finish).create().get().isFinishing());

        ActivityController<MainActivity> running = Robolectric.buildActivity(MainActivity.class).setup();
        // A copy of the finish intent with the extra set to false must leave the running screen
        // alive. This shows the extra's value is read, not just its presence.
        running.newIntent(new Intent(finish).putExtra("finish", false));
        assertFalse(running.get().isFinishing());
        running.newIntent(finish);
        assertTrue(running.get().isFinishing());
    }
}
