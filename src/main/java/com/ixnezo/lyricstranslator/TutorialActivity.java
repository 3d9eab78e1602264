/*
 * First screen of the app. It plays an animated logo and shows an OK button that opens
 * SongsPresetActivity, while a long press opens PickSongsTabsActivity instead. Every onCreate runs
 * init, which rewrites the source-language preference, sets the offline demo word allowance from a
 * stored expiry time and preloads the preset songs. NowPlaying.isLyTransInUse is true only while
 * this screen is between onResume and onPause.
 */
package com.ixnezo.lyricstranslator;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ixnezo.lyricstranslator.lyricsDownloader.utils.NowPlaying;
import com.ixnezo.lyricstranslator.picksongs.PickSongsTabsActivity;

import java.util.Date;

public class TutorialActivity extends Activity {

	private ImageButton okButton;
	private Animation animation;
	
	private ImageView mAnimLogo;
	private AnimationDrawable mAnimation;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If inflating the layout runs out of memory, the settings are still initialised,
        // PickSongsTabsActivity is opened and the rest of this screen is skipped.
        try {
			setContentView(R.layout.tutorial_activity);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			init();
			Intent i = new Intent(getApplicationContext(), PickSongsTabsActivity.class);
	        startActivity(i);
	        return;
		}
        
        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.buttons_anim);
        
        okButton = (ImageButton) findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The animation only starts here; SongsPresetActivity is launched straight away
            	// without waiting for it to finish.
            	okButton.startAnimation(animation);
                Intent i = new Intent(getApplicationContext(), SongsPresetActivity.class);
                startActivity(i);
            }
        });
        
        okButton.setOnLongClickListener( new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
				Intent i = new Intent(getApplicationContext(), PickSongsTabsActivity.class);
				startActivity(i);
		        // Returning true consumes the long press, so the click listener does not also
		        // launch SongsPresetActivity.
		        return true;
			}
		});
        
        mAnimLogo = (ImageView)findViewById(R.id.tutorial_image);
        // The cast requires the layout's image to be an AnimationDrawable.
        mAnimation = (AnimationDrawable)mAnimLogo.getDrawable();
        // The start is posted so it runs after the view is attached to the window; starting the
        // animation during onCreate can leave it stuck on its first frame.
        mAnimLogo.post(new Runnable() {        
            @Override
            public void run() {
            	mAnimation.start();
            }
        });
        
        init();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        //segnala che l'app è in uso
        NowPlaying.isLyTransInUse = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the flag set in onResume, so other code sees the app as not in use while this
        // screen is paused.
        NowPlaying.isLyTransInUse = false;
    }
    
    @Override
    protected void onStart() {
      super.onStart();
    }

    @Override
    protected void onStop() {
      super.onStop();
    }
    
    @Override
    public void onBackPressed(){
        finish();
    }
    
    //inizializzazione di alcuni settaggi
	private void init() {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		//imposto la lingua di partenza predefinita
		String languageFromDefault = BuildConfig.language_from;
		// Any build language other than "all" is stored as "en". For example, "it" becomes "en",
		// while "all" is kept. The value is rewritten on every launch, replacing any earlier
		// stored choice.
		if(!"all".equals(languageFromDefault)) {
			languageFromDefault = "en";
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("language_from", languageFromDefault);
		editor.commit();
		Date currentDate=new Date();
		// A missing key reads as 0, which is the epoch. The current time is then after it, so the
		// allowance becomes 0; only a stored time still in the future gives 100.
		final long millisUnlimitedDate = prefs.getLong("date_unlimited_pro", 0);
		Date unlimitedDateLimit = new Date(millisUnlimitedDate);
		if(currentDate.after(unlimitedDateLimit)){
			MyApplication.offlineTranslatedWordsForDemo = 0;
		}else{
			MyApplication.offlineTranslatedWordsForDemo = 100;
		}
        // Preloading here lets SongsPresetActivity.printPreset find the list already filled and
        // skip its own load.
        MyApplication.loadPresetSongs(getApplicationContext());
	}
	
	
}
