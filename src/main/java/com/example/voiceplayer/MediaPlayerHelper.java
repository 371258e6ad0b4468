package com.example.voiceplayer;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

/**
 * One player over android.media.MediaPlayer. Every getInstance call gives a new helper with its own
 * player, so the main list, the background list and an inserted clip play at once. The helper
 * reports what happens through its OnStatusCallbackListener on the main thread.
 */
public class MediaPlayerHelper {
    // How often progress is sent while an item plays.
    private static final long PROGRESS_INTERVAL = 1000;

    private final Context context;
    private final MediaPlayer player = new MediaPlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnStatusCallbackListener listener;
    private float volume = 1f;
    // An item is set and preparing or prepared; prepared means it can play and pause.
    private boolean loaded;
    private boolean prepared;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                send(CallBackState.progress, position());
            }
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public static MediaPlayerHelper getInstance(Context context) {
        return new MediaPlayerHelper(context);
    }

    private MediaPlayerHelper(Context context) {
        this.context = context;
        player.setOnPreparedListener(mp -> {
            prepared = true;
            mp.start();
            handler.postDelayed(progressTask, PROGRESS_INTERVAL);
            send(CallBackState.ready, mp.getDuration());
        });
        player.setOnCompletionListener(mp -> {
            unload();
            send(CallBackState.ended);
        });
        player.setOnErrorListener((mp, what, extra) -> {
            unload();
            // Back to the idle state, so that volume and the next start are accepted.
            mp.reset();
            send(CallBackState.error, "MediaPlayer error " + what + ", " + extra);
            // Handled: no completion follows the error.
            return true;
        });
        player.setOnBufferingUpdateListener((mp, percent) -> send(CallBackState.buffering, percent));
    }

    public void setOnStatusCallbackListener(OnStatusCallbackListener listener) {
        this.listener = listener;
    }

    /**
     * Plays the item from its start: an asset is opened from the app's assets by its url, any
     * other url goes to the player as it is. A source the player refuses throws.
     */
    public void start(MediaInfo mediaInfo) throws IOException {
        unload();
        player.reset();
        if (mediaInfo.isAsset) {
            AssetFileDescriptor fd = context.getAssets().openFd(mediaInfo.url);
            try {
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            } finally {
                fd.close();
            }
        } else {
            player.setDataSource(mediaInfo.url);
        }
        player.setVolume(volume, volume);
        player.prepareAsync();
        loaded = true;
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
            send(CallBackState.playOrPause, false);
        }
    }

    /** Resumes a paused item. */
    public void play() {
        if (prepared && !player.isPlaying()) {
            player.start();
            send(CallBackState.playOrPause, true);
        }
    }

    public void playOrPause() {
        if (isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    public void stop() {
        if (loaded) {
            unload();
            player.reset();
            send(CallBackState.stop);
        }
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    /** The item's length in milliseconds, 0 while none is prepared. */
    public int duration() {
        return prepared ? player.getDuration() : 0;
    }

    /** The position in milliseconds, 0 while no item is prepared. */
    public int position() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    /** This player's volume, 0 to 1, kept for the items it plays later. */
    public void setStreamVolume(float volume) {
        this.volume = volume;
        player.setVolume(volume, volume);
    }

    public void release() {
        unload();
        listener = null;
        player.release();
    }

    private void unload() {
        handler.removeCallbacks(progressTask);
        loaded = false;
        prepared = false;
    }

    private void send(CallBackState state, Object... arg) {
        if (listener != null) {
            listener.onStatusCallbackNext(state, arg);
        }
    }

    public static class MediaInfo {
        public String name;
        public String url;
        // Opened from the app's assets instead of as a url.
        public boolean isAsset;

        public MediaInfo(String name, String url) {
            this.name = name;
            this.url = url;
        }
    }

    /** The states a listener gets. */
    public enum CallBackState {
        buffering, playOrPause, stop, ended, error, ready, progress
    }

    public interface OnStatusCallbackListener {
        void onStatusCallbackNext(CallBackState state, Object... arg);
    }
}
