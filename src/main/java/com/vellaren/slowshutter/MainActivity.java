/*
 * Starts the camera screen from its one button, and ends itself whenever an intent carries
 * "finish" set to true, whether that intent creates it or reaches an instance that is already
 * running through onNewIntent.
 */
package com.vellaren.slowshutter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Launcher screen with the Open Camera button. It is singleTask, so CameraActivity's close button
 * clears the screens above it, and an intent with "finish" set to true then ends it too.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This check runs before setContentView, so a finishing instance never inflates its
        // layout, and the return skips the button wiring.
        if (getIntent().getBooleanExtra("finish", false)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        findViewById(R.id.button_cameramenu).setOnClickListener(this);
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("finish", false)) {
            finish();
        }
    }

    public void onClick(View v) {
        startActivity(new Intent(this, CameraActivity.class));
    }
}
