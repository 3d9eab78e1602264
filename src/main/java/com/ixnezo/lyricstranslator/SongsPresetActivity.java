/*
 * Shows the preset song list and, when a song is tapped, finds a playable video URL before opening
 * LyricsDisplayStreamingActivity. onCreate checks connectivity first: when offline it shows an
 * alert and makes a refresh button visible, and when online printPreset fills the list from
 * MyApplication.presetSongs. A tap checks connectivity again, marks the song STREAMING_PRESET and
 * runs getStreamingVideoUrlTask. The task shows the shared progress dialog and tries the streaming
 * providers one by one on a background thread. Back on the UI thread it either passes the URL
 * inside the song to the display activity or shows an error alert, and errors go to the
 * application's analytics tracker.
 */
package com.ixnezo.lyricstranslator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixnezo.lyricstranslator.ads.AdsEnum;
import com.ixnezo.lyricstranslator.ads.AdsManager;
import com.ixnezo.lyricstranslator.models.SongData;
import com.ixnezo.lyricstranslator.models.SongDataTypeEnum;
import com.ixnezo.lyricstranslator.streaming.GenYoutubeStreamingProvider;
import com.ixnezo.lyricstranslator.streaming.GetLinkStreamingProvider;
import com.ixnezo.lyricstranslator.streaming.KeepVidStreamingProvider;
import com.ixnezo.lyricstranslator.streaming.StreamingProvider;
import com.ixnezo.lyricstranslator.streaming.YtapiStreamingProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SongsPresetActivity extends Activity {
    
    ListView mListView;
    ProgressDialog mProgressDialog;
    private TextView bestOf;
    private ImageButton refreshBtm;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.songs_preset);
	    
	    mListView = (ListView) findViewById(R.id.list_preset_songs);
	    bestOf = (TextView) findViewById(R.id.bestOf);
	    // Every " LE" in the app name is removed, so "X LE" becomes "X" under the heading.
	    String band = BuildConfig.app_name.replaceAll(" LE", "");
	    bestOf.setText("The Best of\n"+band);
	    bestOf.setTypeface(null, Typeface.BOLD_ITALIC);
	    refreshBtm = (ImageButton) findViewById(R.id.refresh);
	    
	    //prima di tutto controllo se ho la connessione
        Boolean noConnection = !MyApplication.isOnline(SongsPresetActivity.this);
        if(noConnection) {
            refreshBtm.setVisibility(View.VISIBLE);
            AlertDialog.Builder alert = new AlertDialog.Builder(SongsPresetActivity.this);
            alert.setMessage("No connection");
            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {}
            });
            alert.show();
        }else {
            printPreset();
        }
	    
	    refreshBtm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a new copy of this screen, whose onCreate repeats the connectivity check.
                // This copy is not finished, so it stays below the new one in the back stack.
                Intent intent = new Intent(SongsPresetActivity.this, SongsPresetActivity.class);
                startActivity(intent);
            }
        });
		
		//ADS
        AdsManager adsManager = new AdsManager(SongsPresetActivity.this);
        adsManager.definisciCustomAd(AdsEnum.PICK_SONG);
	}

	private void printPreset(){
	    // Songs are loaded only when the shared list is null or empty, so a list already filled by
	    // TutorialActivity.init is reused as it is.
	    if((null==MyApplication.presetSongs) || (MyApplication.presetSongs.size()<1)) {
            MyApplication.loadPresetSongs(getBaseContext());
        }
        
        // ArrayList.clone is shallow: the adapter gets its own list, but the SongData objects are
        // shared with MyApplication.presetSongs. Because of this, the setSourceType call below
        // also changes the shared entry.
        ArrayList<SongData> presetSongs = (ArrayList<SongData>) MyApplication.presetSongs.clone();
        ArrayAdapter<SongData> adapter = getAdapter(presetSongs);
        mListView.setAdapter(adapter);
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adattatore, View componente, int pos, long id) {
                // Connectivity can change after the list is shown, so it is checked again on every
                // tap.
                Boolean noConnection = !MyApplication.isOnline(getBaseContext());
                if(noConnection) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(SongsPresetActivity.this);
                    alert.setMessage("No connection");
                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {}
                    });
                    alert.show();
                }else{
                    //download step 1
                    SongData songData = (SongData) adattatore.getItemAtPosition(pos);
                    // executeIntentForStreaming opens the display activity only for this source
                    // type.
                    songData.setSourceType(SongDataTypeEnum.STREAMING_PRESET);
                    getStreamingVideoUrl(songData, SongsPresetActivity.this);
                }
            }
        });
	}
	
	protected ArrayAdapter<SongData> getAdapter(List<SongData> objectSongData){
		final Context context = getBaseContext();
		// For a null or empty list, the event is logged and the list is replaced by a single
		// "Nothing found" row with an empty video id, so the ListView never shows up blank.
		if((null==objectSongData)||(objectSongData.size()<1)){
			registraEvento("getAdapter", "objectYoutubeDataNull", null, context);
			SongData obj = new SongData();
			obj.setTitle("Nothing found");
			obj.setVideoId("");
			objectSongData = new ArrayList<SongData>();
			objectSongData.add(obj);
		}
		ArrayAdapter<SongData> adapter = new ArrayAdapter<SongData>(context,
						android.R.layout.simple_list_item_1, 
						android.R.id.text1, 
						objectSongData){
			private int[] colors = new int[] { Color.parseColor("#4D000000"), Color.parseColor("#33000000") };

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// Rows alternate between the two colours by parity. For example, position 3 gives
				// 3 % 2 = 1 and uses the second colour.
				int colorPos = position % colors.length;
				view.setBackgroundColor(colors[colorPos]);
				return view;
			}
		};
		return adapter;
	}

	/**
	 * Lancia l'activity LyricsDisplayStreamingActivity.
	 * @param songData
	 * @param context
	 */
	private void executeIntentForStreaming(SongData songData, Context context){
		// Any song whose source type is not STREAMING_PRESET is ignored here, and no activity is
		// started.
		if(songData.getSourceType()==SongDataTypeEnum.STREAMING_PRESET){
            Intent intent = new Intent(context, LyricsDisplayStreamingActivity.class);
            intent.putExtra("songData", songData);
            startActivity(intent);
		}
	}

	protected void startProgressDialog(Context context){
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setMessage("Loading...");
		// Back can dismiss the dialog, but touching outside cannot. Dismissing it does not stop
		// the running task, which still opens the display activity when it finishes.
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
	}

	/**
	 * Does nothing if no dialog has been created yet or if it is already hidden. Each new task
	 * replaces mProgressDialog, so only the latest dialog is closed.
	 */
	protected void closeProgressDialog(){
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	/**
	 * label may be null, as in the call from getAdapter.
	 */
	protected void registraEvento(String category, String action, String label, Context context){
	    Tracker t = ((MyApplication)context.getApplicationContext()).getTracker();
		t.send(new HitBuilders.EventBuilder()
		    .setCategory(category)
		    .setAction(action)
		    .setLabel(label)
		    .build());
	}

	protected void registraEventoErrore(String error, Context context, Boolean isFatal){
	    Tracker t = ((MyApplication)context.getApplicationContext()).getTracker();
		t.send(new HitBuilders.ExceptionBuilder()
		    .setDescription(error.length()>=80?error.substring(0, 80):error)
		    .setFatal(isFatal)
		    .build());
	}
	
	protected CheckBox lowQuality;
	/**
	 * Recupera l'url del video dal videoId tramite i provider di streaming.
	 * @param songData
	 * @param context
	 */
	protected void getStreamingVideoUrl(SongData songData, Context context){
	    // Quality defaults to 240p and drops to 144p only if the lowQuality checkbox exists and is
	    // checked.
	    String searchType = "240p";
	    if((lowQuality!=null)&&(lowQuality.isChecked()))
	        searchType = "144p";
	    
	    new getStreamingVideoUrlTask(songData.getVideoId(), songData, context, searchType).execute();
	}

	/**
	 * Closes the loading dialog before showing the alert, so the two are never on screen together.
	 */
	protected void problemaNelRecuperoVideoUrl(Context mContext){
		closeProgressDialog();
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		alert.setMessage("Sorry, there are problems with the services");
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {}
		});
		alert.show();
	}
	
	/**
	 * Holds the song, context and quality chosen at launch. Only the background steps in
	 * doInBackground run off the UI thread; the dialog and activity calls run on the UI thread.
	 */
	private class getStreamingVideoUrlTask extends AsyncTask<Void, Void, String> {
		private Context mContext;
		private SongData songData;
		private String searchType, videoId;
		//costruttore
		public getStreamingVideoUrlTask(String videoIdParam, SongData songDataParam, Context context, String searchTypeParam){
			mContext	= context;
			songData	= songDataParam;
			searchType	= searchTypeParam;
			videoId		= videoIdParam;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startProgressDialog(mContext);
		}
		@Override
		protected String doInBackground(Void... v) {			
			//prima di tutto preparo i provider secondari in ordine casuale
            List<StreamingProvider> othersStreamingProviders = new ArrayList<StreamingProvider>();
            othersStreamingProviders.add(new GetLinkStreamingProvider());
            othersStreamingProviders.add(new GenYoutubeStreamingProvider());
            othersStreamingProviders.add(new KeepVidStreamingProvider());
		    // Only the three secondary providers are shuffled, so their order changes from run to
		    // run.
		    Collections.shuffle(othersStreamingProviders);
		    
			//il primo provider è sempre Ytapi
			List<StreamingProvider> streamingProviders = new ArrayList<StreamingProvider>();
			streamingProviders.add(new YtapiStreamingProvider());
			//poi prendo gli altri servizi proxy
		    streamingProviders.addAll(1, othersStreamingProviders);
			
			String videoUrl = "";
			// The first result that is neither empty nor starts with "error_" is returned at once,
			// and the providers after it are not called.
			for (StreamingProvider streamingProvider : streamingProviders){
				videoUrl = streamingProvider.getVideoUrl(videoId, searchType);
				// An "error_" result is logged as a non-fatal exception, and the loop moves on to
				// the next provider.
				if(videoUrl.startsWith("error_")){
		        	registraEventoErrore(videoUrl, mContext, false);
		    		continue;
		    	}
				if(!videoUrl.isEmpty())
					return videoUrl;
			}
			// Reached only when every provider returned an empty string or an "error_" string.
			return "";
		}
		/**
		 * Runs on the UI thread, so it can close the dialog and start the activity directly.
		 */
		protected void onPostExecute(String videoUrl) {
			if((null!=videoUrl)&&(!videoUrl.isEmpty())){
				//recuperato l'url del video
				closeProgressDialog();
				//per salvarlo temporanemanete
				songData.setVideoUrl(videoUrl);
				//lancio l'intent LyricsDisplayStreamingActivity
				executeIntentForStreaming(songData, mContext);
			}else{
				//traccio un errore fatale!
				registraEventoErrore("errore getVideoUrl. Nessun provider ha data un buon url video", mContext, true);
				// After the fatal event is logged, the user sees the services alert.
				problemaNelRecuperoVideoUrl(mContext);
			}
		}
	}

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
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
}
