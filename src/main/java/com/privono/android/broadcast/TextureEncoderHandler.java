/*
 * Dispatches encoder commands on the looper of the thread that built it, since the no-argument
 * Handler constructor binds to the current thread's looper. The encoder is held weakly, and
 * messages arriving after it is gone are logged and dropped. Values travel in arg1 and arg2:
 * booleans as arg1 greater than zero, and scale as arg1 divided by 10000, so 15000 becomes 1.5.
 * Code 6 stops the loop itself, and any unknown code throws on the encoder thread.
 */
package com.privono.android.broadcast;

import android.graphics.Bitmap;
import android.opengl.EGLContext;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.privono.android.gles.Drawable2d;

import java.lang.ref.WeakReference;

class TextureEncoderHandler extends Handler {
    private static final String TAG = "TextureMovieEncoder";

    private WeakReference<TextureMovieEncoder> encoderRef;

    public TextureEncoderHandler(TextureMovieEncoder encoder) {
        encoderRef = new WeakReference<TextureMovieEncoder>(encoder);
    }

    @Override
    public void handleMessage(Message inputMessage) {
        int what = inputMessage.what;
        Object obj = inputMessage.obj;

        TextureMovieEncoder encoder = encoderRef.get();
        if (encoder == null) {
            Log.w(TAG, "EncoderHandler.handleMessage: encoder is null");
            return;
        }

        switch (what) {
            case 0:
                // obj must be the encoder's EncoderConfig; any other type fails the cast.
                encoder.handleStartRecording((TextureMovieEncoder.EncoderConfig) obj);
                break;
            case 1:
                encoder.handleStopRecording();
                break;
            case 2:
                encoder.handleFrameAvailable();
                break;
            case 3:
                encoder.handleSetTexture(inputMessage.arg1);
                break;
            case 4:
                encoder.handleUpdateSharedContext((EGLContext) inputMessage.obj);
                break;
            case 5:
                encoder.handleSetFlip(inputMessage.arg1 > 0);
                break;
            case 6:
                // Quitting the current looper ends this thread's message loop, so messages posted
                // afterwards are never handled.
                Looper.myLooper().quit();
                break;

            case 7:
                encoder.handleSetFilter(inputMessage.arg1);
                break;
            case 8:
                // Scale is sent as an integer, so precision stops at four decimal places.
                encoder.handleSetScale(inputMessage.arg1 / 10000.0f);
                break;

            case 9:
                encoder.changeEncoderSettings(inputMessage.arg1);
                break;

            case 10:
                encoder.handleSetStagnantFrame(inputMessage.arg1 > 0);
                break;

            case 11:
                // arg1 and arg2 are handed on as the two preview parameters in that order.
                encoder.handleSetPreviewParams(inputMessage.arg1, inputMessage.arg2);
                break;

            case 12:
                encoder.handleResetDrawableProperties();
                break;

            case 13:
                // A Bitmap goes to the bitmap overload; anything else must be a float array of
                // transform values.
                if (inputMessage.obj instanceof Bitmap){
                    encoder.handleTransformBitmap((Bitmap)inputMessage.obj);
                }else{
                    encoder.handleTransformBitmap((float[]) inputMessage.obj );
                }
                break;

            case 14:
                // arg1 greater than zero sets the animation's boolean flag.
                encoder.handleFlipAnimation((Bitmap)inputMessage.obj, inputMessage.arg1 > 0);
                break;

            case 15:
                encoder.handleUpdateCameraPreviewSize(inputMessage.arg1, inputMessage.arg2);
                break;

            case 31:
                // The blend factor is passed on as the raw integer in arg1, with no scaling.
                encoder.handleSetBlendFactor(inputMessage.arg1);
                break;

            case 20:
                // arg1 is the layer the drawable goes to, and what 21 removes the drawables of that
                // same layer.
                encoder.handleAddDrawable( inputMessage.arg1, (Drawable2d)inputMessage.obj);
                break;

            case 21:
                encoder.handleRemoveDrawable(inputMessage.arg1);
                break;

            default:
                throw new RuntimeException("Unhandled msg what=" + what);
        }
    }
}
