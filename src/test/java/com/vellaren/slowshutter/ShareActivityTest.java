/*
 * Opens ShareActivity the way FilterActivity's Next button does, with a file path under
 * "RESULT_FILE_PATH", using native graphics so the file really decodes. One test writes a 12 by 8
 * PNG made by FilterActivity.convertBitmapToByteArray and checks both the shown image and the
 * share chooser. The other test passes a path to no file.
 */
package com.vellaren.slowshutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {

    /** Opened with the extra that FilterActivity's Next sends. */
    private static ShareActivity open(File file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("RESULT_FILE_PATH", file.getAbsolutePath());
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheSavedPictureAndSharesItsFileThroughAChooser() throws IOException {
        File saved = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_1.jpg");
        try (FileOutputStream out = new FileOutputStream(saved)) {
            out.write(FilterActivity.convertBitmapToByteArray(Bitmap.createBitmap(12, 8, Bitmap.Config.ARGB_8888)));
        }
        ShareActivity activity = open(saved);
        ImageView imageView = activity.findViewById(R.id.imageview_share);
        // A drawable width of 12 shows the file was decoded, not just that some view was filled.
        assertEquals(12, ((BitmapDrawable) imageView.getDrawable()).getBitmap().getWidth());

        activity.findViewById(R.id.button_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The started intent is the chooser. The ACTION_SEND intent rides inside it under
        // EXTRA_INTENT, carrying the image type and a file Uri equal to the saved path.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aPathToNoFileOpensWithoutAnImage() {
        ShareActivity activity = open(new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.jpg"));
        // With no file, exists() is false, so no image is set and the view has no drawable. The
        // share button is still wired.
        assertNull(((ImageView) activity.findViewById(R.id.imageview_share)).getDrawable());
    }
}
