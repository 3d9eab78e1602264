/*
 * Hosts the song-picking screen as four action bar tabs, each backed by a fragment created with
 * the activity and passed with its index to TabListenerPickSongs. On creation it shows an error
 * alert when the error extra is set and sets up a PICK_SONG ad. It then adds the tabs unselected
 * and selects the one at MyApplication.lastTabPosition, and it repeats that selection on every
 * resume. Back reloads this screen when MyApplication.pickLocalSongListShown is set; otherwise it
 * finishes and opens TutorialActivity.
 */
package com.ixnezo.lyricstranslator.picksongs;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ixnezo.lyricstranslator.MyApplication;
import com.ixnezo.lyricstranslator.R;
import com.ixnezo.lyricstranslator.TutorialActivity;
import com.ixnezo.lyricstranslator.ads.AdsEnum;
import com.ixnezo.lyricstranslator.ads.AdsManager;

public class PickSongsTabsActivity extends FragmentActivity {
	
	ActionBar.Tab Tab0, Tab1, Tab2, Tab3;
	/**
	 * Created once per activity instance, so switching tabs reuses the same fragment objects.
	 */
	Fragment fragmentTab0 = new PickSongsStreamingFragTab();
	Fragment fragmentTab1 = new PickSongsLocalFragTab();
	Fragment fragmentTab2 = new PickSongsPresetFragTab();
	Fragment fragmentTab3 = new PickSongsBatchFragTab();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.pick_songs_tab_activity);
		
		// errore
		Boolean error  = getIntent().getBooleanExtra("error", false);
		// The flag comes from the launching intent; the alert's OK button only dismisses it.
		if( error ) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage("Sorry. There was an error. Try again");
            alert.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                           
                        }
                    });
            alert.show();
		}
		
		// inizializza e mostra ad
		AdsManager adsManager = new AdsManager(this);
		adsManager.definisciCustomAd(AdsEnum.PICK_SONG);

		// action bar
		ActionBar actionBar = getActionBar();
	    
		// tab
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
	
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
	
		Tab0 = actionBar.newTab().setText("Streaming").setIcon( R.drawable.icon_tab_streaming);
		Tab1 = actionBar.newTab().setText(" MP3").setIcon( R.drawable.icon_tab_local);
		Tab2 = actionBar.newTab().setText("PRESET");
		Tab3 = actionBar.newTab().setText("Batch");

	 	Tab0.setTabListener(new TabListenerPickSongs(fragmentTab0,0 ));
		Tab1.setTabListener(new TabListenerPickSongs(fragmentTab1,1 ));
		Tab2.setTabListener(new TabListenerPickSongs(fragmentTab2,2 ));
		Tab3.setTabListener(new TabListenerPickSongs(fragmentTab3,3 ));
		// Tabs are added with selection false so that none is selected before
		// setSelectedNavigationItem picks the stored position, which must be 0 to 3.
		actionBar.addTab(Tab0, false);
		actionBar.addTab(Tab1, false);
		actionBar.addTab(Tab2, false);
		actionBar.addTab(Tab3, false);     
	    	    
	    // apri tab in base a valore globale
	    actionBar.setSelectedNavigationItem( MyApplication.lastTabPosition );
	}
	
	@Override
	public void onBackPressed(){ 
		
		// Clears the flag before restarting, so the next back press takes the other branch.
		if( MyApplication.pickLocalSongListShown ) {
			MyApplication.pickLocalSongListShown = false;

			Intent i = new Intent(PickSongsTabsActivity.this, PickSongsTabsActivity.class);
	    	startActivity(i);
			
		} else {
			finish();
	      
	       	// startactivity
		   Intent i = new Intent(PickSongsTabsActivity.this, TutorialActivity.class);
		   // CLEAR_TOP removes the activities above an existing TutorialActivity in the task
		   // instead of stacking another copy on top.
		   i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		   startActivity(i);
		}	
	}
	
	@Override
	public void onResume() {
		   super.onResume();  // Always call the superclass method first
		   
		   ActionBar actionBar = getActionBar(); 
		   // Reselects on each resume, so a change to lastTabPosition made while away shows on
		   // return.
		   actionBar.setSelectedNavigationItem( MyApplication.lastTabPosition  );
		   
	  } 
	
	 @Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	
	}

}
