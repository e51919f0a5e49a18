/*
 * Runs FilterActivity under Robolectric's native graphics, so bitmaps hold real pixels and PNG
 * encoding really happens. Each test uses a 40 by 30 solid red picture that setUp writes to the
 * cache directory. The tests check the shown picture, the eight filter titles, selecting a filter
 * by a real tap on the horizontal list, opening with a path to no file, the back and next buttons,
 * and the static byte conversion. Constants.selectedIndex is static and outlives each test, so
 * setUp resets it to 0.
 */
package com.vellaren.slowshutter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellaren.slowshutter.utils.Constants;
import com.vellaren.slowshutter.utils.CustomGridViewAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterActivityTest {
    private File shot;

    @Before
    public void setUp() throws IOException {
        Constants.selectedIndex = 0;
        Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        shot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // The picture is written as PNG under a .jpg name, and decoding reads the content
            // rather than the extension. The quality argument of 0 has no effect on PNG, which is
            // lossless.
            image.compress(Bitmap.CompressFormat.PNG, 0, out);
        }
    }

    /** Opened with the extra that CameraActivity's picture callback sends. */
    private static FilterActivity open(File file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilterActivity.class)
                .putExtra("OUTPUT_FILE_PATH", file.getAbsolutePath());
        return Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
    }

    private static Bitmap shown(ImageView view) {
        // Returns null when nothing is shown, so the missing-file test can assert on the result.
        // Otherwise it assumes the drawable is a BitmapDrawable.
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point reach the list's GestureDetector as a
        // single tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling the looper runs whatever the tap posted, such as the filter work and the list
        // rebuild.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheShotAndTheEightFiltersInOrder() {
        FilterActivity activity = open(shot);
        Bitmap shown = shown(activity.findViewById(R.id.imageview_filter));
        assertEquals(40, shown.getWidth());
        // Pixel 20,15 is the centre of the 40 by 30 picture, which proves the file's pixels were
        // decoded.
        assertEquals(Color.RED, shown.getPixel(20, 15));
        ViewGroup list = activity.findViewById(R.id.listview);
        String[] titles = new String[list.getChildCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = ((TextView) list.getChildAt(i).findViewById(R.id.item_text)).getText().toString();
        }
        // The list order fixes the positions that selectedIndex refers to, so Grey is position 3.
        assertEquals(Arrays.asList("Normal", "1977", "Amaro", "Grey", "Hudson", "Mayfair", "Nashville", "Valencia"), Arrays.asList(titles));
    }

    @Test
    public void tappingAnItemSelectsItMarksItAndShowsTheFilteredResult() {
        FilterActivity activity = open(shot);
        ImageView imageView = activity.findViewById(R.id.imageview_filter);
        Bitmap original = shown(imageView);
        ViewGroup list = activity.findViewById(R.id.listview);
        View grey = list.getChildAt(3);
        // The tap hits the centre of the fourth child. List and child coordinates agree only while
        // the list is unscrolled.
        tap(list, (grey.getLeft() + grey.getRight()) / 2f, grey.getHeight() / 2f);
        assertEquals(3, Constants.selectedIndex);
        for (int i = 0; i < list.getChildCount(); i++) {
            // After the rebuild, only position 3 carries SELECTED_COLOR.
            int expected = i == 3 ? CustomGridViewAdapter.SELECTED_COLOR : Color.TRANSPARENT;
            assertEquals(expected, ((ColorDrawable) list.getChildAt(i).getBackground()).getColor());
        }
        // The filtered result is a new bitmap object with the same width as the original.
        assertNotSame(original, shown(imageView));
        assertEquals(original.getWidth(), shown(imageView).getWidth());
    }

    @Test
    public void aPathToNoFileOpensWithoutAnImage() {
        FilterActivity activity = open(new File(shot.getParentFile(), "missing.jpg"));
        // A path to no file gives no exception and no drawable.
        assertNull(shown(activity.findViewById(R.id.imageview_filter)));
    }

    @Test
    public void backReopensTheCameraAndEndsTheScreen() {
        FilterActivity activity = open(shot);
        activity.findViewById(R.id.back_ImageButton).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // Back starts CameraActivity with "finish" set to true and also finishes this screen.
        assertTrue(camera.getBooleanExtra("finish", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nextSavesTheShownBitmapAsPngAndOpensTheShareScreen() throws IOException {
        FilterActivity activity = open(shot);
        activity.findViewById(R.id.next_imageButton).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra("RESULT_FILE_PATH"));
        assertEquals("MyCameraApp", saved.getParentFile().getName());
        assertTrue(saved.getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        byte[] bytes = Files.readAllBytes(saved.toPath());
        // The saved file has a .jpg name but begins with the PNG signature, and it decodes back to
        // the 40-pixel width.
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(bytes, 4));
        assertEquals(40, BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getWidth());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void convertBitmapToByteArrayGivesNullForNullAndPngBytesForABitmap() {
        // A null bitmap gives null. A real bitmap gives bytes that decode back to the same 7 by 5
        // size.
        assertNull(FilterActivity.convertBitmapToByteArray(null));
        byte[] bytes = FilterActivity.convertBitmapToByteArray(Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888));
        assertNotNull(bytes);
        Bitmap decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(7, decoded.getWidth());
        assertEquals(5, decoded.getHeight());
    }
}
