/*
 * Plays one local audio file at a time through a MediaPlayer that each play call creates and stop
 * frees. Clients in the same process bind and reach the service through MusicBinder.getService.
 * play always stops the current player first, and sets MyApplication.internalPlayerMode only after
 * playback has started.
 */
package com.ixnezo.lyricstranslator;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

/**
 * The internal player: plays an MP3 of the phone for LyricsDisplayActivity, and is stopped when
 * the phone's own player starts a song.
 */
public class MusicService extends Service {

    private final IBinder musicBind = new MusicBinder();
    MediaPlayer player;

    public class MusicBinder extends Binder {
        /**
         * Returns the service object itself, which works only for clients in this process.
         */
        MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return musicBind;
    }

    public void play(String path) {
        // Frees any earlier player so two songs never overlap.
        stop();
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            // prepare blocks on the calling thread until the file is ready.
            player.prepare();
            player.start();
            MyApplication.internalPlayerMode = true;
        } catch (Exception e) {
            Log.e("MusicService", "can't play " + path, e);
            // On a bad path or unreadable file the half-built player is released and the field
            // cleared, so a later stop finds nothing to stop.
            player.release();
            player = null;
        }
    }

    public void stop() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
}
