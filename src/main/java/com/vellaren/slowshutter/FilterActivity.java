/*
 * Loads the photo whose path arrives as OUTPUT_FILE_PATH, shows it, and offers eight filters in a
 * horizontal list. Picking one renders that filter over the loaded photo through GPUImage and
 * shows the result. Next saves the current bitmap and opens ShareActivity with the saved path
 * under RESULT_FILE_PATH; Back returns to CameraActivity. gridArray and filterArray are parallel
 * lists: the picked list position is used as the index into filterArray, so their orders must
 * match.
 */
package com.vellaren.slowshutter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.devsmart.android.ui.HorizontalListView;
import com.vellaren.slowshutter.utils.Constants;
import com.vellaren.slowshutter.utils.CustomGridViewAdapter;
import com.vellaren.slowshutter.utils.Item;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

public class FilterActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Notified after each pick; the selection itself is kept in the shared
     * Constants.selectedIndex.
     */
    CustomGridViewAdapter adapter;
    /**
     * First the decoded photo, then the last filtered result; whatever it holds when Next is
     * pressed is what gets saved.
     */
    private Bitmap bitmap;
    ArrayList<Item> gridArray;
    private GPUImage gpuImage;
    private ImageView imageView;
    ArrayList<GPUImageFilter> filterArray;
    private File resultFile;

    public FilterActivity() {
        this.gridArray = new ArrayList<>();
        this.filterArray = new ArrayList<>();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        this.imageView = findViewById(R.id.imageview_filter);
        String filepath = getIntent().getStringExtra("OUTPUT_FILE_PATH");
        File imagefile = new File(filepath);
        // The bitmap is decoded only when the file exists.
        if (imagefile.exists()) {
            this.bitmap = BitmapFactory.decodeFile(imagefile.getAbsolutePath());
            this.imageView.setImageBitmap(this.bitmap);
        }
        findViewById(R.id.back_ImageButton).setOnClickListener(this);
        findViewById(R.id.next_imageButton).setOnClickListener(this);
        // Position in this list is the filter index: 0 Normal through 7 Valencia, matching
        // initFilterArray.
        this.gridArray.add(new Item(BitmapFactory.decodeResource(getResources(), R.drawable.normal_filter), "Normal"));
        this.gridArray.add(new Item(BitmapFactory.decodeResource(getResources(), R.drawable.filter_past), "1977"));
        this.gridArray.add(new Item(BitmapFactory.decodeResource(getResources(), R.drawable.amaro_filter), "Amaro"));
        this.gridArray.add(new Item(BitmapFactory.decodeResource(getResources(), R.drawable.grey_filter), "Grey"));
        this.gridArray.add(new Item(BitmapFactory.decodeResource(getResources(), R.drawable.hudson_filter), "Hudson"));
        this.gridArray.add(new Item(BitmapFactory.decodeResource(getResources(), R.drawable.mayfair_filter), "Mayfair"));
        this.gridArray.add(new Item(BitmapFactory.decodeResource(getResources(), R.drawable.nashville_filter), "Nashville"));
        this.gridArray.add(new Item(BitmapFactory.decodeResource(getResources(), R.drawable.valencia_filter), "Valencia"));
        HorizontalListView listview = findViewById(R.id.listview);
        this.adapter = new CustomGridViewAdapter(this, R.layout.grid_layout, this.gridArray);
        listview.setAdapter(this.adapter);
        listview.setOnItemClickListener(this);
        initFilterArray();
        this.gpuImage = new GPUImage(this);
        // GPUImage keeps this original image, and each filter is applied to it rather than to the
        // previous result, so picks do not stack.
        this.gpuImage.setImage(this.bitmap);
        // Index 0 is a plain GPUImageFilter, so the first render leaves the image unchanged.
        this.gpuImage.setFilter(this.filterArray.get(0));
    }

    /**
     * Builds the eight filters in list order: 0 is a pass-through, 3 is grayscale, and the other
     * six are tone curves read from raw curve files.
     */
    private void initFilterArray() {
        GPUImageFilter filter0 = new GPUImageFilter();
        GPUImageToneCurveFilter filter1 = new GPUImageToneCurveFilter();
        GPUImageToneCurveFilter filter2 = new GPUImageToneCurveFilter();
        GPUImageGrayscaleFilter filter3 = new GPUImageGrayscaleFilter();
        GPUImageToneCurveFilter filter4 = new GPUImageToneCurveFilter();
        GPUImageToneCurveFilter filter5 = new GPUImageToneCurveFilter();
        GPUImageToneCurveFilter filter6 = new GPUImageToneCurveFilter();
        GPUImageToneCurveFilter filter7 = new GPUImageToneCurveFilter();
        filter1.setFromCurveFileInputStream(getResources().openRawResource(R.raw.past1997));
        filter2.setFromCurveFileInputStream(getResources().openRawResource(R.raw.amaro));
        filter4.setFromCurveFileInputStream(getResources().openRawResource(R.raw.hudson));
        filter5.setFromCurveFileInputStream(getResources().openRawResource(R.raw.mayfair));
        filter6.setFromCurveFileInputStream(getResources().openRawResource(R.raw.nashville));
        filter7.setFromCurveFileInputStream(getResources().openRawResource(R.raw.valencia));
        this.filterArray.add(filter0);
        this.filterArray.add(filter1);
        this.filterArray.add(filter2);
        this.filterArray.add(filter3);
        this.filterArray.add(filter4);
        this.filterArray.add(filter5);
        this.filterArray.add(filter6);
        this.filterArray.add(filter7);
    }

    /**
     * PNG is lossless, so the quality argument 0 has no effect. Returns null for a null bitmap or
     * when compression throws.
     */
    public static byte[] convertBitmapToByteArray(Bitmap bitmap) {
        byte[] array = null;
        if (bitmap == null) {
            return array;
        }
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
            array = stream.toByteArray();
            return array;
        } catch (Exception e) {
            e.printStackTrace();
            return array;
        }
    }

    private void saveImage() {
        // Saves under Pictures/MyCameraApp, a different folder from the VellaRen one CameraActivity
        // writes to. The bytes are PNG-encoded even though the name ends in .jpg.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyCameraApp");
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        // One-second resolution, so two saves in the same second share a name and the later one
        // overwrites the earlier.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        this.resultFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        // Encodes the current bitmap, i.e. the last filter picked, or the original photo if none
        // was picked.
        byte[] data = convertBitmapToByteArray(this.bitmap);
        // On a write error resultFile is set to null, and Next stays on this screen.
        try (FileOutputStream fos = new FileOutputStream(this.resultFile)) {
            fos.write(data);
        } catch (FileNotFoundException e) {
            Log.d("ASDF", "File not found: " + e.getMessage());
            this.resultFile = null;
        } catch (IOException e) {
            Log.d("ASDF", "Error accessing file: " + e.getMessage());
            this.resultFile = null;
        }
    }

    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.back_ImageButton:
                // Opens a new CameraActivity with a "finish" extra and closes this screen.
                intent = new Intent(this, CameraActivity.class);
                intent.putExtra("finish", true);
                startActivity(intent);
                finish();
                return;
            case R.id.next_imageButton:
                saveImage();
                // saveImage sets resultFile to null on a write error, which keeps the user here.
                if (this.resultFile == null) {
                    return;
                }
                intent = new Intent(this, ShareActivity.class);
                intent.putExtra("RESULT_FILE_PATH", this.resultFile.getAbsolutePath());
                startActivity(intent);
                finish();
                return;
            default:
                return;
        }
    }

    /**
     * Stores the position in the shared Constants.selectedIndex, tells the adapter to redraw its
     * rows, and uses the same position as the index into filterArray, so positions 0 to 7 must map
     * to filters.
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        Constants.selectedIndex = index;
        this.adapter.notifyDataSetChanged();
        this.gpuImage.setFilter(this.filterArray.get(Constants.selectedIndex));
        // Renders the chosen filter over the original image held by gpuImage and replaces the
        // shown and saved bitmap.
        this.bitmap = this.gpuImage.getBitmapWithFilterApplied();
        this.imageView.setImageBitmap(this.bitmap);
    }
}
