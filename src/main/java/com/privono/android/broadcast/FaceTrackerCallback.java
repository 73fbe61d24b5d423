/*
 * Reacts to face detection updates from the Google Play services vision tracker by releasing the
 * controller's pending frame bitmap, mPotentialFaceBitmap, to its consumer queue. onMissing,
 * onDone and onNewItem only release the pending bitmap. onUpdate, while the thumbnail capture mode
 * bit is set and no thumbnail exists yet, first copies the pending bitmap as the thumbnail, then
 * releases it and asks the capture result thread to process the thumbnail. All four callbacks read
 * and write the controller's fields directly.
 */
package com.privono.android.broadcast;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.face.Face;

class FaceTrackerCallback extends Tracker<Face> {
    private static final String TAG = "StreamingActionControllerKitKat";

    final StreamingActionControllerKitKat controller;

    FaceTrackerCallback(StreamingActionControllerKitKat c) {
        controller = c;
    }

    @Override
    public void onMissing(Detector.Detections<Face> faces) {
        SparseArray<Face> faceList = faces.getDetectedItems();
        int size = faceList.size();
        for (int i =0; i < size; i++){
            Face face = faceList.valueAt(i);
            // Face positions are only logged here; they do not affect which bitmap is released.
            Log.d(TAG, "CameraSource FaceTracker :: Face :: id :: " + face.getId() + " position: " +  face.getPosition().x + " " + face.getPosition().y);
        }

        // After offering the bitmap the field is cleared, so the same bitmap is never queued twice
        // by later callbacks.
        if(controller.mPotentialFaceBitmap != null){
            controller.mCapturedBitmapConsumerQueue.offer(controller.mPotentialFaceBitmap);
            controller.mPotentialFaceBitmap = null;
        }
    }

    @Override
    public void onDone() {
        Log.d(TAG, "CameraSource FaceTracker :: onDone");
        if(controller.mPotentialFaceBitmap != null){
            controller.mCapturedBitmapConsumerQueue.offer(controller.mPotentialFaceBitmap);
            controller.mPotentialFaceBitmap = null;
        }
    }

    @Override
    public void onNewItem(int faceId, Face face) {
        Log.d(TAG, "CameraSource FaceTracker :: onNewItem");
        Log.d(TAG, "CameraSource FaceTracker :: Face :: id :: " + face.getId() + " position: " +  face.getPosition().x + " " + face.getPosition().y);
        if(controller.mPotentialFaceBitmap != null){
            controller.mCapturedBitmapConsumerQueue.offer(controller.mPotentialFaceBitmap);
            controller.mPotentialFaceBitmap = null;
        }
    }

    @Override
    public void onUpdate(Detector.Detections<Face> detections, Face face) {
        Log.d(TAG, "CameraSource FaceTracker :: onUpdateHeight : " + face.getHeight() + "Width : " + face.getWidth());
        Log.d(TAG, "CameraSource FaceTracker :: onUpdatey : " + face.getEulerY() + "z : " + face.getEulerZ());

        // mCaptureMode is a bit mask, so thumbnail capture can be on together with other modes.
        if((StreamingActionControllerKitKat.mCaptureMode&StreamingActionControllerKitKat.CAPTURE_MODE_THUMBNAIL)>0){
            // A thumbnail is taken only while mThumbnailFaceBitmap is null, so later updates leave
            // the first one in place.
            if(controller.mThumbnailFaceBitmap == null){
                if(controller.mPotentialFaceBitmap != null){
                    // The copy is needed because the original goes back to the consumer queue on
                    // the next line; it is ARGB_8888 and immutable.
                    controller.mThumbnailFaceBitmap = controller.mPotentialFaceBitmap.copy(Bitmap.Config.ARGB_8888, false);
                    controller.mCapturedBitmapConsumerQueue.offer(controller.mPotentialFaceBitmap);
                    controller.mPotentialFaceBitmap = null;
                    if(controller.mCaptureResultHandler != null){
                        // The capture result thread answers MSG_PROCESS_THUMBNAIL with handleProcessThumbnail.
                        controller.mCaptureResultHandler.sendMessage(controller.mCaptureResultHandler.obtainMessage(StreamingActionControllerKitKat.MSG_PROCESS_THUMBNAIL));
                    }
                }
            }
        }

    }
}
