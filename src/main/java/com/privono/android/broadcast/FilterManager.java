package com.privono.android.broadcast;

import android.hardware.Camera;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The camera's colour effect and flash mode as chosen on the broadcast page, with the values the camera supports.
 * Serializable so the pages can hand it to FiltersFragment in a Bundle; the controllers apply it to the camera.
 */
public class FilterManager implements Serializable {

    /** Flash modes offered, in the order rotateFlashMode steps through them. */
    private static final List<String> FLASH_CYCLE = Arrays.asList("off", "torch", "on", "auto");

    private final ArrayList<String> mFlashModes = new ArrayList<>();
    private final ArrayList<String> mColorEffects = new ArrayList<>();
    private String mFlashMode = "off";
    private String mColorEffect;

    /** The state of the camera just configured. */
    public static FilterManager getInstance(Camera.Parameters parameters) {
        FilterManager manager = new FilterManager();
        List<String> flashModes = parameters.getSupportedFlashModes();
        for (String mode : FLASH_CYCLE)
            if (flashModes != null && flashModes.contains(mode))
                manager.mFlashModes.add(mode);
        if (parameters.getSupportedColorEffects() != null)
            manager.mColorEffects.addAll(parameters.getSupportedColorEffects());
        if (parameters.getFlashMode() != null)
            manager.mFlashMode = parameters.getFlashMode();
        manager.mColorEffect = parameters.getColorEffect();
        return manager;
    }

    /** A copy of manager. */
    public static FilterManager getInstance(FilterManager manager) {
        FilterManager copy = new FilterManager();
        copy.mFlashModes.addAll(manager.mFlashModes);
        copy.mColorEffects.addAll(manager.mColorEffects);
        copy.mFlashMode = manager.mFlashMode;
        copy.mColorEffect = manager.mColorEffect;
        return copy;
    }

    /** Called when a controller goes away; every FilterManager is built from a camera, so nothing is kept. */
    public static void destroy() {
    }

    /** Moves to the next supported flash mode and returns it. */
    public String rotateFlashMode() {
        if (!mFlashModes.isEmpty())
            mFlashMode = mFlashModes.get((mFlashModes.indexOf(mFlashMode) + 1) % mFlashModes.size());
        return mFlashMode;
    }

    public String getFlashMode() {
        return mFlashMode;
    }

    public String getColorEffect() {
        return mColorEffect;
    }

    public void setColorEffect(String colorEffect) {
        mColorEffect = colorEffect;
    }

    public ArrayList<String> getColorEffects() {
        return mColorEffects;
    }
}
