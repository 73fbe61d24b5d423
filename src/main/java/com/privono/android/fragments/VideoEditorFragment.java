/*
 * Plays an MP4 file onto a GLSurfaceView through a SurfaceRenderer, with a vertical thumbnail
 * list, pinch zoom and a seek bar. onCreateView wires the views, renderer, touch handling and seek
 * bar and picks the file: the session's last recording if any, else the last .mp4 in the external
 * storage root. Playback begins in playbackStarted, which wraps the given SurfaceTexture in the
 * decoder Surface and then builds a MoviePlayer and runs its PlayTask; each decoded frame then
 * requests a redraw. onDestroyView pauses the renderer and asks the player to stop, and
 * playbackStopped releases the decoder Surface.
 */
package com.privono.android.fragments;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.privono.android.R;
import com.privono.android.adapters.VideoThumbnailGLTVAdapter;
import com.privono.android.broadcast.MoviePlayer;
import com.privono.android.broadcast.MoviePlayer.FrameCallback;
import com.privono.android.broadcast.MoviePlayer.PlayTask;
import com.privono.android.broadcast.MoviePlayer.PlayerFeedback;
import com.privono.android.broadcast.StreamingActionControllerKitKat;
import com.privono.android.broadcast.SurfaceRenderer;

import java.io.File;
import java.io.IOException;

/**
 * video editor fragment.
 */
public class VideoEditorFragment extends Fragment implements
        SurfaceTexture.OnFrameAvailableListener,
        MoviePlayer.FrameCallback, MoviePlayer.PlayerFeedback{

    private static final String TAG = "PlayerActivity";
    private final boolean VERBOSE = false;

    /**
     * files object.
     */
    private File mMP4File;

    /**
     * Movie Player class.
     */
    MoviePlayer mMoviePlayer;

    /**
     * renderer.
     */
    SurfaceRenderer mRenderer;

    /**
     * decoder surface
     */
    private Surface mDecoderSurface;

    /**
     * surface view
     */
    private GLSurfaceView mGLSurfaceView;
    private MoviePlayer.PlayTask mPlayTask;

    private RecyclerView mThumbnailsView;

    /*
        gesture detector for the surface view.
    */
    private GestureDetector mGestureDetector = null;

    /*
        to detect whether pinch zoom(zoom in and zoom out operation is done).
    */
    ScaleGestureDetector mScaleDetector = null;

    /*
        activity context.
    */
    private Context mContext = null;

    private View rootView;

    public VideoEditorFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video_editor, container, false);
        mContext = getActivity();

        mThumbnailsView = (RecyclerView) rootView.findViewById(R.id.thumbnailverticalview);
        // The default extra layout space of 600 applies, since no value is passed.
        VideoEditorFragment$PreCachingLayoutManager layoutManager = new VideoEditorFragment$PreCachingLayoutManager(VideoEditorFragment.this, getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mThumbnailsView.setLayoutManager(layoutManager);

        VideoThumbnailGLTVAdapter adapter = new VideoThumbnailGLTVAdapter(R.layout.row_video_thumbnail);
        mThumbnailsView.setAdapter(adapter);

        mGLSurfaceView = (GLSurfaceView) rootView.findViewById(R.id.videoeditor_surfaceview);
        
        // The GLES 2 context version must be set before setRenderer.
        mGLSurfaceView.setEGLContextClientVersion(2);
        mRenderer = new SurfaceRenderer();
        mRenderer.setTargetView(mGLSurfaceView);
        mRenderer.setContext(mContext);
        mRenderer.setPlayerCallbackListener(this);
        mRenderer.enableVideoDecode();
        mGLSurfaceView.setRenderer(mRenderer);
        // Render mode may only be set after setRenderer; with WHEN_DIRTY a frame is drawn only on
        // requestRender, which onFrameAvailable issues.
        mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        mGestureDetector = new GestureDetector(mContext, new GestureListener());
        mScaleDetector = new ScaleGestureDetector(mContext, new ZoomScaleListener(VideoEditorFragment.this));
        // Every touch on the surface goes to the scale detector, whose ZoomScaleListener passes
        // the pinch scale to the renderer.
        mGLSurfaceView.setOnTouchListener(new VideoEditorFragment$1(this));

        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        // listFiles returns null when the path is not a readable directory, which is handled
        // below.
        File files[] = externalStorageDirectory.listFiles();
        if(files == null){
            Log.d(TAG, "No files present at location: " + externalStorageDirectory.getAbsolutePath());
        }else {
            for (File video : files) {
                Log.d(TAG, "file: " + video.getName());
                // The check is case-sensitive, so a name ending in ".MP4" is skipped; with no
                // match and no recording the file stays null.
                if (video.getAbsolutePath().endsWith(".mp4")) {
                    // the last .mp4 file found is the one played
                    mMP4File = video;
                }
            }
        }
        // The session's recording, when there is one, is played instead.
        String recording = StreamingActionControllerKitKat.getLastRecordedFilepath();
        // The returned path must not be null, since equals is called on it.
        if (!recording.equals("")) {
            mMP4File = new File(recording);
        }

        SeekBar seekBar = (SeekBar) rootView.findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(new VideoEditorFragment$2(this));
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (surfaceTexture) {
        }
        mGLSurfaceView.requestRender();
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();

        // Runs even if playback never began; the stop request is sent only when a player was
        // created.
        mRenderer.notifyPausing();
        if (mMoviePlayer != null) {
            mMoviePlayer.requestStop();
        }
    }


    private void startPlayback() {
        // Read the file and prep the player.
        try {
            // Needs mDecoderSurface, which playbackStarted sets just before this call.
            mMoviePlayer = new MoviePlayer(mMP4File, mDecoderSurface, this);
            // The renderer is sized to the video's own width and height before its render
            // parameters are set.
            mRenderer.setCameraPreviewSize(mMoviePlayer.getVideoWidth(), mMoviePlayer.getVideoHeight());
            mRenderer.setRenderParams();
        } catch (IOException e) {
            Log.e(TAG, "Unable to play movie", e);
            // On a failed open the decoder Surface is released and no play task starts.
            mDecoderSurface.release();
            return;
        }

        // Create the playback task and start it executing.
        mPlayTask = new MoviePlayer.PlayTask(mMoviePlayer, this);
        mPlayTask.execute();
    }

    @Override
    public void playbackStarted(SurfaceTexture surfaceTexture) {
        // Order matters: startPlayback reads the Surface created here.
        setSurfaceTexture(surfaceTexture);
        startPlayback();
    }

    public void setSurfaceTexture(SurfaceTexture st) {
        // Registering this listener makes each decoded frame trigger onFrameAvailable and so a
        // redraw.
        st.setOnFrameAvailableListener(this);
        mDecoderSurface = new Surface(st);
    }

    @Override
    public void playbackStopped() {
        Log.d(TAG, "Playback stopped");
        mDecoderSurface.release();
    }

    @Override
    public void preRender(long presentationTimeUsec) {

    }

    @Override
    public void postRender() {

    }

    @Override
    public void loopReset() {
        Log.d(TAG, "Loop reset");
    }
}
