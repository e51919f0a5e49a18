/*
 * Stand-in for the GPU under Robolectric, which has no OpenGL ES: GPUImage's renderer is not
 * rebuilt, so a filtered bitmap is an unfiltered copy of the image. The rest of GPUImage runs as
 * the library has it. Registered for every Robolectric run in robolectric.properties.
 */
package com.vellaren.slowshutter.shadows;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.cyberagent.android.gpuimage.GPUImage;

@Implements(GPUImage.class)
public class ShadowGPUImage {

    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        // The set filter is ignored here, unlike GPUImage, which renders it offscreen.
        return bitmap.copy(bitmap.getConfig(), true);
    }
}
