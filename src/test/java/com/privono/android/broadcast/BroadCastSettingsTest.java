/*
 * Checks BroadCastSettings' mapping between formats and quality presets, the medium preset's
 * bitrate and sizes, the preview size and frame rate it picks from camera parameters, and camera
 * switching.
 */
package com.privono.android.broadcast;

import static org.junit.Assert.assertEquals;

import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class BroadCastSettingsTest {
    @Test
    public void presetsFollowTheStreamFormatAndFitTheCamera() {
        assertEquals("high", BroadCastSettings.qualityFromFormat("480p"));
        assertEquals("240p", BroadCastSettings.formatFromQuality("low"));
        assertEquals("medium", BroadCastSettings.qualityFromFormat("1080p"));
        BroadCastSettings medium = BroadCastSettings.getInstance(BroadCastSettings.qualityFromFormat("360p"));
        assertEquals(300, medium.videoBitRate);
        assertEquals("640x480", medium.getDefaultEncoderSize());

        // no 640x480 here: the nearest 4:3 size wins over nearer sizes of other shapes, and the nearest frame rate
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        Camera.Parameters parameters = Camera.open(0).getParameters();
        // 640x480 is absent; 800x600 (800 / 600 = 1.33) keeps 4:3, while 352x288 (1.22) and
        // 1280x720 (1.78) do not.
        parameters.set("preview-size-values", "1280x720,800x600,352x288,320x240");
        parameters.set("preview-frame-rate-values", "10,15,30");
        medium.resetPreviewSizes(parameters);
        assertEquals("800x600", medium.getVideoSize());
        assertEquals(15, medium.getVideoFrameRate());
        // After the call, the static aspectRatio holds 4:3.
        assertEquals(4.0 / 3.0, BroadCastSettings.aspectRatio, 1e-9);
        assertEquals("640x480", medium.getDefaultEncoderSize());

        // the camera switch steps through the device's cameras, shared by all presets
        medium.swapCamera(true);
        // The camera id is shared: swapping on medium moves the high preset to camera 1 too, and
        // after swapCamera(false) and another swapCamera(true) it reads 0 again.
        assertEquals(1, BroadCastSettings.getInstance("high").getCameraId());
        medium.swapCamera(false);
        medium.swapCamera(true);
        assertEquals(0, medium.getCameraId());
    }
}
