/*
 * Shows the lyrics carried by the intent's "songData" extra in a text box. The background is black
 * or a drawable, depending on the "black_background" preference. For non-streaming songs the Play
 * button binds MusicService, and the song's MP3 path is played once the binding connects.
 * Subclasses change the layout and the streaming flag through getLayoutResourceId and isStreaming,
 * and can log analytics events through registraEvento.
 */
package com.ixnezo.lyricstranslator;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.ixnezo.lyricstranslator.models.SongData;

/**
 * Shows a song's lyrics. For an MP3 the Play button plays the file through MusicService;
 * LyricsDisplayStreamingActivity adds the video.
 */
public class LyricsDisplayActivity extends Activity {

    protected SongData songData;
    protected View root;
    protected TextView lyricsBox;
    protected ImageButton musicPlayerBtm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResourceId());

        // The extra is required: without it getTitle throws here, before any view is wired.
        songData = (SongData) getIntent().getSerializableExtra("songData");
        setTitle(songData.getTitle());

        root = findViewById(R.id.root);
        lyricsBox = (TextView) findViewById(R.id.lyricsBox);
        lyricsBox.setText(songData.getLyrics());
        musicPlayerBtm = (ImageButton) findViewById(R.id.musicPlayerBtm);

        // The preference is read once per onCreate, so a change shows only when the screen is
        // recreated.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("black_background", false)) {
            root.setBackgroundColor(Color.BLACK);
        } else {
            root.setBackgroundResource(R.drawable.background_display);
        }

        // Streaming subclasses return true, and the button's click is then left to them.
        if (!isStreaming()) {
            musicPlayerBtm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // BIND_AUTO_CREATE starts the service if it isn't running; playback itself
                    // begins only in onServiceConnected below.
                    bindService(new Intent(LyricsDisplayActivity.this, MusicService.class), musicConnection, Context.BIND_AUTO_CREATE);
                }
            });
        }
    }

    /**
     * Reads songData when the binding arrives, so it plays the MP3 path of the song this activity
     * holds at that moment.
     */
    private ServiceConnection musicConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ((MusicService.MusicBinder) service).getService().play(songData.getMp3Path());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Called before any findViewById, so a subclass layout must still hold views with the root,
     * lyricsBox and musicPlayerBtm ids.
     */
    protected int getLayoutResourceId() {
        return R.layout.lyrics_display_activity;
    }

    protected Boolean isStreaming() {
        return false;
    }

    /**
     * Sends one analytics event through the application's shared tracker.
     */
    protected void registraEvento(String category, String action, String label) {
        ((MyApplication) getApplicationContext()).getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }
}
