/*
 * Plays a song's video from the URL in songData in a VideoView beside the lyrics, showing a
 * loading dialog until the player is prepared and going back to the song picker on any playback
 * error. The playback position is written to default shared preferences on each pause, together
 * with the video URL. onStart seeks back to that position only when the saved URL matches the
 * current one, so videoUrl must be set in onCreate before onStart reads it. A long press on
 * musicPlayerBtm opens a preset editor that appends to MyApplication.presetSongs and can dump that
 * list as JSON to external storage.
 */
package com.ixnezo.lyricstranslator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixnezo.lyricstranslator.models.SongData;
import com.ixnezo.lyricstranslator.models.SongDataTypeEnum;
import com.ixnezo.lyricstranslator.picksongs.PickSongsTabsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class LyricsDisplayStreamingActivity extends LyricsDisplayActivity  {
    private MediaController mediaControls;
    private VideoView myVideoView;
    private CheckBox blackCheckbox;
    /**
     * Playback position in milliseconds; onStart sets it to -1 when no position was saved, and
     * that value skips the seek.
     */
    private int stopPosition = 0;
    /**
     * Set in onCreate from songData; it is also the key that ties a saved position to this video.
     */
    private String videoUrl ="";
    private ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        myVideoView = (VideoView) findViewById(R.id.video_player_view);

        // The field has no initializer and onCreate runs once per instance, so the controller is
        // built once for each activity.
        if (mediaControls == null) {
            mediaControls = new MediaController(this) {
                @Override
                public void setAnchorView(View view) {
                    super.setAnchorView(myVideoView);
                }

                // Left empty so the controls never hide by themselves; only the back-key branch
                // below calls super.hide().
                @Override
                public void hide() {
                }

                @Override
                public boolean dispatchKeyEvent(KeyEvent event) {
                    // Acts on the key release only, so one back press is handled once. A lyrics
                    // selection is dismissed first, and only a later press hides the controls and
                    // closes the screen; the event is still passed on to MediaController
                    // afterwards.
                    if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                        if(lyricsBox.hasSelection()){
                            lyricsBox.clearFocus();
                        }else{
                            super.hide();
                            ((Activity)getContext()).finish();
                        }
                    }
                    return super.dispatchKeyEvent(event);
                }
            };


            // A bottom padding of 120 pixels lifts the control bar off the bottom edge of the
            // view.
            mediaControls.setPadding(0, 0, 0, 120);
        }

        progressDialog = new ProgressDialog(this);

        progressDialog.setMessage("Loading...");

        // Shown before the URI is set; only onPrepared or onError dismisses it.
        progressDialog.show();

        myVideoView.setMediaController(mediaControls);
        videoUrl = songData.getVideoUrl();
        myVideoView.setVideoURI(Uri.parse(videoUrl));

        myVideoView.setZOrderMediaOverlay(true);

        myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                progressDialog.dismiss();

                myVideoView.requestFocus();
                myVideoView.start();
                // A timeout of 0 keeps the controls up until hide() is called, and the overridden
                // hide() does nothing.
                mediaControls.show(0);

            }
        });
        myVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {


            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Logs the extra error code, then sends the user back to the song picker with an
                // error flag and closes this screen. Returning true marks the error as handled, so
                // VideoView shows no error dialog of its own and no completion callback follows.
                registraEvento("myVideoView", "nonTrovaRisorsaVideo", "" + extra);
                progressDialog.dismiss();

                Intent i = new Intent(getApplicationContext(), PickSongsTabsActivity.class);
                i.putExtra("error", true);
                startActivity(i) ;
                finish();

                return true;
            }

        });

        blackCheckbox = (CheckBox) findViewById(R.id.blackCheckbox);
        // Defaults to false, so the box starts unchecked until the user has chosen a black
        // background.
        Boolean blackChecked = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("black_background", false);
        blackCheckbox.setChecked(blackChecked);
        blackCheckbox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Perform action on clicks
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LyricsDisplayStreamingActivity.this);
                SharedPreferences.Editor editor = prefs.edit();
                Boolean blackBackground = ((CheckBox) v).isChecked();
                // The choice is committed synchronously before the background changes; unchecking
                // restores the background_display drawable.
                if (blackBackground) {
                    editor.putBoolean("black_background", true);
                    editor.commit();
                    root.setBackgroundColor(Color.BLACK);

                } else {
                    editor.putBoolean("black_background", false);
                    editor.commit();
                    root.setBackgroundResource(R.drawable.background_display);
                }

            }
        });
        registraEvento("Streaming", "streaming",null);


            // Returning true consumes the long press, so no ordinary click is delivered after it.
            musicPlayerBtm.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View arg0) {
                    // Here we do what we need on long click
                    insertPreset();
                    return true;
                }
            });
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.lyrics_display_activity_streaming;

    }

    @Override
    protected Boolean isStreaming(){
        return true;
    }
    @Override
    public void onPause() {
        super.onPause();
        // Saves the position on every pause so onStart or onResume can go on with the same video.
        pauseAndPersistStopPosition();
    }


    @Override
    public void onResume() {
        super.onResume();
        // onPause released the player: open the video again (a no-op before the surface exists)
        myVideoView.resume();
        myVideoView.start();
    }

    @Override
    protected void onStart() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // One position is stored for one video at a time, which is why the URL saved with it must
        // match videoUrl before seeking.
        stopPosition = prefs.getInt("stop_position", -1);
        String positionTitle = prefs.getString("stop_position_video", "nessunaRicercaAncoraFatta");
        // Seeking before start() makes playback pick up where the last pause left it; a stored -1
        // or a different URL skips the seek.
        if (stopPosition != -1 && positionTitle.equals(videoUrl)) {
            myVideoView.seekTo(stopPosition);

        }
        myVideoView.start();
        super.onStart();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    public void onBackPressed() {
        // Finishes directly without calling super.
        finish();
    }

    private void pauseAndPersistStopPosition() {
        // Read before stopPlayback releases the player, which would lose the position.
        stopPosition = myVideoView.getCurrentPosition(); //stopPosition is an int
        myVideoView.stopPlayback();
        // the player that onResume opens again starts from here
        myVideoView.seekTo(stopPosition);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        // commit() writes synchronously, so the next onStart can read these values.
        editor.putInt("stop_position", stopPosition);
        editor.putString("stop_position_video", videoUrl);
        editor.commit();
    }

    /**
     * Builds a dialog with three stacked fields prefilled from songData: title, video id and
     * lyrics.
     */
    private void insertPreset() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Edit Preset");

        LinearLayout editPreset = new LinearLayout(this);
        final EditText titleText = new EditText(this);
        final EditText idText = new EditText(this);
        final EditText lyricsText = new EditText(this);
        // Height and width are in pixels.
        lyricsText.setHeight(300);
        lyricsText.setWidth(600);

        titleText.setText(songData.getTitle());
        idText.setText(songData.getVideoId());
        lyricsText.setText(songData.getLyrics());
        editPreset.addView(titleText);
        editPreset.addView(idText);
        editPreset.addView(lyricsText);
        editPreset.setOrientation(LinearLayout.VERTICAL);

        alert.setView(editPreset);


        alert.setPositiveButton("Salva", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // Only the title is trimmed; the id and lyrics are kept as typed. The new preset
                // is appended to the in-memory list with no check for duplicates.
                String newTitle = titleText.getText().toString().trim();
                String newId = idText.getText().toString();
                String newLyrics = lyricsText.getText().toString();
                SongData songDataNew =  new SongData(newTitle,newId,newLyrics,SongDataTypeEnum.STREAMING_PRESET);
                MyApplication.presetSongs.add(songDataNew);
                dialog.dismiss();

            }
        });

        alert.setNeutralButton("Save JSON", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                // Writes the list as it stands; dialog edits reach the list only through the Salva
                // button, so edits not yet saved there are not written.
                salvaPresetNelJson();

            }
        });

        alert.show();


    }

    private void salvaPresetNelJson() {
        // Sorts the shared list in place by title with String.compareTo, so the order is
        // case-sensitive and uppercase letters sort before lowercase.
        Collections.sort(MyApplication.presetSongs, new Comparator<SongData>() {
            @Override
            public int compare(SongData v1, SongData v2) {
                return v1.getTitle().compareTo(v2.getTitle());
            }
        });
        // Only fields marked with @Expose in SongData are serialized.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        String jsonString = gson.toJson(MyApplication.presetSongs);

        // The timestamp gives each save its own file name; two saves within the same second share
        // a name, and the second save overwrites the first.
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyy_HHmmss");
        String currentDateandTime = sdf.format(new Date());
        try {
            // The file goes to the root of external storage. Any failure, such as missing storage
            // or a denied permission, is printed and swallowed, so no file is written and the user
            // sees no message.
            File sdCard = Environment.getExternalStorageDirectory();
            File dir = new File(sdCard.getAbsolutePath() + "/");
            File file = new File(dir, "presetList_en_" + currentDateandTime + ".txt");
            FileOutputStream fileout = new FileOutputStream(file);
            // The writer uses the platform's default charset.
            OutputStreamWriter outputWriter = new OutputStreamWriter(fileout);
            outputWriter.write(jsonString);
            outputWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
