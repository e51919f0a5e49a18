/*
 * Stand-in for the GPU under Robolectric: the device reports OpenGL ES 2.0, which GPUImage asks
 * for before it starts. Registered for every Robolectric run in robolectric.properties.
 */
package com.vellaren.slowshutter.shadows;

import android.app.ActivityManager;
import android.content.pm.ConfigurationInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

@Implements(ActivityManager.class)
public class ShadowGLActivityManager extends ShadowActivityManager {

    @Implementation
    protected ConfigurationInfo getDeviceConfigurationInfo() {
        ConfigurationInfo info = new ConfigurationInfo();
        // Fixed at ES 2.0 with other fields default; Android reports the real device.
        info.reqGlEsVersion = 0x20000;
        return info;
    }
}
