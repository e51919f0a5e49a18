/*
 * Reads a file path from the "RESULT_FILE_PATH" extra and shows the decoded picture only if the
 * file exists. A tap on the share button wraps a file Uri of that same path in an ACTION_SEND
 * intent and passes it to a system chooser.
 */
package com.vellaren.slowshutter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows the picture that FilterActivity saved, sent under "RESULT_FILE_PATH", and shares that file
 * through a chooser.
 */
public class ShareActivity extends Activity implements View.OnClickListener {
    private File resultFile;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // If the extra is missing, getStringExtra returns null and the File constructor throws on
        // a null path, so this screen must be started with the extra.
        this.resultFile = new File(getIntent().getStringExtra("RESULT_FILE_PATH"));
        if (this.resultFile.exists()) {
            ((ImageView) findViewById(R.id.imageview_share)).setImageBitmap(BitmapFactory.decodeFile(this.resultFile.getAbsolutePath()));
        }
        findViewById(R.id.button_share).setOnClickListener(this);
    }

    public void onClick(View v) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(this.resultFile));
        startActivity(Intent.createChooser(shareIntent, "Share"));
    }
}
