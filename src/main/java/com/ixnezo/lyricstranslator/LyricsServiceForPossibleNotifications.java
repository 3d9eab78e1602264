/*
 * Handles start commands by reading the currently playing track from NowPlaying, opening the
 * matching lyrics screen and showing or clearing a status-bar notification. A start with the
 * external-player action marks MyApplication as not in internal-player mode, binds MusicService
 * only long enough to stop it, and then updates the notification unless
 * MyApplication.tempDisableNotif asks to skip one. Every start, whatever its action, clears the
 * notification when no track is playing. When a track is playing and NowPlaying.isLyTransInUse is
 * set, it opens a lyrics screen for that track instead. The notification is shown only if the
 * notifications preference is on.
 */
package com.ixnezo.lyricstranslator;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.ixnezo.lyricstranslator.lyricsDownloader.utils.Mp3TagManager;
import com.ixnezo.lyricstranslator.lyricsDownloader.utils.NowPlaying;
import com.ixnezo.lyricstranslator.lyricsDownloader.utils.Track;
import com.ixnezo.lyricstranslator.models.SongData;
import com.ixnezo.lyricstranslator.models.SongDataTypeEnum;

public class LyricsServiceForPossibleNotifications extends Service {
        /**
         * Refreshed from NowPlaying on every start; null means nothing is playing.
         */
        private Track mCurrentTrack = null;

    /**
     * A single id for every notification this service posts, so each new one replaces the last and
     * clearNotification removes it.
     */
    public static final int NOTIFICATION_ID = 17777;

    private Intent playIntent;

    /**
     * Set only by musicConnection once a binding completes, and it keeps that value after the
     * service is unbound.
     */
    private MusicService musicSrv;


    /**
     * Returning null means clients can only start this service, not bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * The older onStart callback runs for each startService call with its intent; a null intent is
     * ignored.
     */
    @Override
    public void onStart(Intent i, int startId) {
        if (i != null) {
            String action = i.getAction();
            NowPlaying np = new NowPlaying();
            mCurrentTrack = np.getTrack();
            if(action != null &&  action.equals(BuildConfig.action_lyrics_service_ext) ) {
                MyApplication.internalPlayerMode = false;
                playIntent = new Intent(this, MusicService.class);
                Intent explicitFromImplicitIntent = MyApplication.createExplicitFromImplicitIntent(this,playIntent);
                // bindService connects asynchronously, so the stop in onServiceConnected is what
                // handles this start. The musicSrv check below only reaches a service found by an
                // earlier binding.
                bindService(explicitFromImplicitIntent, musicConnection, Context.BIND_AUTO_CREATE);

                if(musicSrv != null){
                    musicSrv.stop();
                }
                // The flag suppresses exactly one notification and is reset as it is used.
                if(MyApplication.tempDisableNotif){
                    MyApplication.tempDisableNotif = false;
                }else {
                    showNotification();
                }
            }
            // This check runs for every non-null intent, not only for the external-player action.
            if(mCurrentTrack == null){
                clearNotification();
            }else{
                if(NowPlaying.isLyTransInUse) {
                    startNewSongIntent();
                }
            }

        }
    }

    private boolean useNotification(){
        // Off by default: with no saved choice, the notification is cleared instead of shown.
        return PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("notifications", false);
    }
    private void showNotification() {
        if(useNotification()) {
            doShowNotification();
        }else{
            clearNotification();
        }
    }

    private void doShowNotification() {
        String ns = Context.NOTIFICATION_SERVICE;
        final NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
        int icon = R.drawable.ic_launcher;
        CharSequence tickerText = getText(R.string.notification_title);
        long when = System.currentTimeMillis();
        CharSequence contentTitle = getText(R.string.notification_title);
        CharSequence contentText = getText(R.string.notification_content_disable);
        // The intent is launched from a service, so it opens in a new task; CLEAR_TOP removes
        // activities above an existing song list rather than stacking a new one.
        Intent notificationIntent = new Intent(this, LyricsSongListActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request code 0.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        Notification notification = builder
                .setContentIntent(contentIntent)
                .setSmallIcon(icon).setTicker(tickerText).setWhen(when)
                .setAutoCancel(true).setContentTitle(contentTitle)
                .setContentText(contentText).build();
        mNotificationManager.notify(NOTIFICATION_ID, notification);
        //after 7 minutes we will remove notification
        Handler h = new Handler();
        // 7 * 60 * 1000 = 420000 milliseconds. The Handler is bound to the thread running onStart,
        // which is the main thread for a service.
        long delayInMilliseconds = 7*60*1000;
        h.postDelayed(new Runnable() {
            public void run() {
                mNotificationManager.cancel(NOTIFICATION_ID);
            }
        }, delayInMilliseconds);
    }

    private void clearNotification(){
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager  mNotificationManager = (NotificationManager) getSystemService(ns);
        mNotificationManager.cancel(NOTIFICATION_ID);
    }

    private void startNewSongIntent() {

        // Reads any lyrics stored in the audio file's tag. A non-empty result opens the lyrics
        // display directly; a null or empty result opens the song list instead.
        String lyrics = Mp3TagManager.loadLyricsTag(mCurrentTrack.getPath());
        mCurrentTrack.setLyrics(lyrics);
        if (lyrics != null && !lyrics.isEmpty() ) {
            Intent i = new Intent(this, LyricsDisplayActivity.class);

            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            SongData songData = new SongData();
            // Uses the track's toString() as the title here, while the song-list branch passes the
            // title and artist separately.
            songData.setTitle(mCurrentTrack.toString());
            songData.setMp3Path(mCurrentTrack.getPath());
            songData.setLyrics(mCurrentTrack.getLyrics());
            songData.setLyricsAlreadySaved(true);

            songData.setSourceType(SongDataTypeEnum.MP3);
            // SongData travels as an intent extra, so it must stay serializable or parcelable.
            i.putExtra("songData", songData);
            startActivity(i);
        } else {

            Intent i = new Intent(this, LyricsSongListActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            SongData songData = new SongData();
            songData.setTitle(mCurrentTrack.getTitle());
            songData.setArtist(mCurrentTrack.getArtist());
            songData.setMp3Path(mCurrentTrack.getPath());
            songData.setLyrics(mCurrentTrack.getLyrics());
            songData.setSourceType(SongDataTypeEnum.MP3);
            i.putExtra("songData", songData);
            startActivity(i);
        }
    }




    //connect to the service
    private ServiceConnection musicConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MusicService.MusicBinder binder = (MusicService.MusicBinder)service;
            //get service
            musicSrv = binder.getService();
            if(musicSrv!=null){
                musicSrv.stop();
            }
            // stopping was all the binding was for: the next start intent binds again
            unbindService(this);
        }

        // Nothing is reset here; musicSrv keeps its last value.
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };


}
