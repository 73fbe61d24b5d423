package com.privono.android.broadcast;

import android.content.Context;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

/**
 * Broadcast quality presets ("low", "medium", "high" = stream formats 240p, 360p, 480p) and the camera choice. A
 * preset names the video size, frame rate and bit rates it aims at; resetPreviewSizes fits them to what a camera
 * supports. The camera id is shared by all presets: even ids are back cameras, odd ones front.
 */
public class BroadCastSettings {

    private static final String[] QUALITIES = {"low", "medium", "high"};
    private static final String[] FORMATS = {"240p", "360p", "480p"};

    public static BroadCastSettings MEDIUM_QUALITY;
    private static BroadCastSettings[] sPresets;
    private static int sCameraId;
    /** Width / height of the last preview size chosen (the preview layout's tag). */
    public static double aspectRatio = 4.0 / 3.0;

    /** kbit/s */
    public int videoBitRate;
    /** kbit/s */
    public int audioBitRate;
    /** Hz */
    public int audioSamplingRate = 44100;

    private final String quality;
    private int videoWidth, videoHeight, videoFrameRate;
    private final int encoderWidth, encoderHeight;

    private BroadCastSettings(String quality, int width, int height, int frameRate, int videoKbps, int audioKbps) {
        this.quality = quality;
        videoWidth = encoderWidth = width;
        videoHeight = encoderHeight = height;
        videoFrameRate = frameRate;
        videoBitRate = videoKbps;
        audioBitRate = audioKbps;
    }

    public static void initialize(Context context) {
        if (sPresets == null) {
            sPresets = new BroadCastSettings[]{
                    new BroadCastSettings(QUALITIES[0], 320, 240, 15, 200, 32),
                    new BroadCastSettings(QUALITIES[1], 640, 480, 20, 300, 64),
                    new BroadCastSettings(QUALITIES[2], 848, 480, 24, 450, 64)};
            MEDIUM_QUALITY = sPresets[1];
            sCameraId = 0;
        }
    }

    public static void destroy() {
        sPresets = null;
        MEDIUM_QUALITY = null;
    }

    /** The preset of a quality name; an unknown name gives the medium one. */
    public static BroadCastSettings getInstance(String quality) {
        if (sPresets == null)
            initialize(null);
        for (BroadCastSettings settings : sPresets)
            if (settings.quality.equalsIgnoreCase(quality))
                return settings;
        return MEDIUM_QUALITY;
    }

    public static ArrayList<String> getSettings() {
        ArrayList<String> settings = new ArrayList<>();
        for (String quality : QUALITIES)
            settings.add(quality);
        return settings;
    }

    public static String formatFromQuality(String quality) {
        for (int i = 0; i < QUALITIES.length; i++)
            if (QUALITIES[i].equalsIgnoreCase(quality))
                return FORMATS[i];
        return FORMATS[1];
    }

    public static String qualityFromFormat(String format) {
        for (int i = 0; i < FORMATS.length; i++)
            if (FORMATS[i].equalsIgnoreCase(format))
                return QUALITIES[i];
        return QUALITIES[1];
    }

    public int getCameraId() {
        return sCameraId;
    }

    /** With change, moves to the next camera of the device. */
    public void swapCamera(boolean change) {
        int count = deviceCameraCount();
        if (change && count > 1)
            sCameraId = (sCameraId + 1) % count;
    }

    public int deviceCameraCount() {
        return Camera.getNumberOfCameras();
    }

    /**
     * Picks the supported preview size nearest to the preset's (same aspect ratio first) and the supported frame rate
     * nearest to its rate. False when the camera lists no sizes.
     */
    public boolean resetPreviewSizes(Camera.Parameters parameters) {
        List<Camera.Size> sizes = parameters == null ? null : parameters.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty())
            return false;
        Camera.Size best = null;
        long bestScore = Long.MAX_VALUE;
        for (Camera.Size size : sizes) {
            long score = Math.abs((long) size.width * size.height - (long) encoderWidth * encoderHeight);
            if (size.width * encoderHeight != size.height * encoderWidth)
                score += 1L << 40;
            if (score < bestScore) {
                bestScore = score;
                best = size;
            }
        }
        videoWidth = best.width;
        videoHeight = best.height;
        List<Integer> rates = parameters.getSupportedPreviewFrameRates();
        if (rates != null && !rates.isEmpty()) {
            int rate = rates.get(0);
            for (int r : rates)
                if (Math.abs(r - videoFrameRate) < Math.abs(rate - videoFrameRate))
                    rate = r;
            videoFrameRate = rate;
        }
        aspectRatio = getAspectRatio();
        return true;
    }

    public String getVideoSize() {
        return videoWidth + "x" + videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoFrameRate() {
        return videoFrameRate;
    }

    public double getAspectRatio() {
        return (double) videoWidth / videoHeight;
    }

    /** "WxH" the recording encoder is built with. */
    public String getDefaultEncoderSize() {
        return encoderWidth + "x" + encoderHeight;
    }
}
