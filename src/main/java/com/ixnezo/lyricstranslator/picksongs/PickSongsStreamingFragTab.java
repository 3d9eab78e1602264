/*
 * Builds the streaming search tab. The user types a title and an optional artist, then taps search
 * to fill a list of videos; tapping an item hands the chosen SongData on for URL lookup. The
 * search tries up to three sources, and each is tried only when the one before returns too few
 * hits: a Retrofit API call, then a Jsoup scrape of one search page in an AsyncTask, then a scrape
 * of a second page. Every successful path ends in impostaAdapterList, which also closes the
 * progress dialog that searchAndPrintResults opened. The last query is kept in MyApplication
 * fields and the low-quality choice in default SharedPreferences.
 */
package com.ixnezo.lyricstranslator.picksongs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;

import com.ixnezo.lyricstranslator.BuildConfig;
import com.ixnezo.lyricstranslator.MyApplication;
import com.ixnezo.lyricstranslator.R;
import com.ixnezo.lyricstranslator.models.SongData;
import com.ixnezo.lyricstranslator.models.SongDataTypeEnum;
import com.ixnezo.lyricstranslator.models.grabber.GrabberSearchStreamingModel;
import com.ixnezo.lyricstranslator.models.grabber.GrabberVideoSearchDetailsModel;
import com.ixnezo.lyricstranslator.models.interceptors.GrabberRequestInterceptor;
import com.ixnezo.lyricstranslator.services.GrabberSearchMashapeService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PickSongsStreamingFragTab extends MainFragTab {

	private AutoCompleteTextView title;
    private AutoCompleteTextView artist;
	ImageButton searchBtm;
	Animation animation;
    protected String applicationName ;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.pick_songs_streaming_frag, container, false);

        applicationName = getResources().getString(R.string.app_name);
		
		title = (AutoCompleteTextView) rootView.findViewById(R.id.inputTitle);
        artist = (AutoCompleteTextView) rootView.findViewById(R.id.inputArtist);

        // Restores the artist from the last search in this process, so it is still there when the
        // view is rebuilt; the title is saved on search but not refilled here.
        artist.setText(MyApplication.lastStreamingArtist);
		
		// Fixed suggestion lists for the two dropdowns: TO_SEARCH feeds the title field and
		// TO_SEARCH2 feeds the artist field.
		final String[] TO_SEARCH = { "Voice of Truth", "Praise You in This Storm", "Until the Whole World Hears",
                "Does Anybody Hear Her", "Who Am I" ,"Lifesong", "Courageous", "East to West", "Already There", "Broken Together", "The Well", "Jesus, Friend of Sinners", "Thrive"};
        final String[] TO_SEARCH2 = {"casting crowns", "beatles"};
		
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, TO_SEARCH);
        title.setAdapter(adapter);
        // Android treats a threshold of zero or less as one, so suggestions appear after the first
        // typed character.
        title.setThreshold(0);

        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, TO_SEARCH2);
        artist.setAdapter(adapter2);
        artist.setThreshold(0);

		animation = AnimationUtils.loadAnimation(getActivity(), R.anim.buttons_anim);
		
		mListView = (ListView) rootView.findViewById(R.id.list_streaming);
		
		lowQuality = (CheckBox) rootView.findViewById(R.id.low_quality);
		// The checkbox starts from the stored low_quality flag, which is false when never set, and
		// every click writes the new state back with a synchronous commit.
		Boolean lowChecked = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("low_quality", false);
		lowQuality.setChecked(lowChecked);
		lowQuality.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

		       	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
				SharedPreferences.Editor edit = pref.edit();

				if(((CheckBox)v).isChecked()) {
					 edit.putBoolean("low_quality", true);
					 edit.commit();
				} else {
					 edit.putBoolean("low_quality", false);
					 edit.commit();
				}
			}
		});
				
		searchBtm = (ImageButton) rootView.findViewById(R.id.search_streaming);
		
		searchBtm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The connection is checked before any UI change, so with no network only an alert
				// appears and the button does not animate.
				Boolean noConnection = ! MyApplication.isOnline(getActivity());
				if( noConnection ) {
					AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
					alert.setMessage("No connection");
					alert.setPositiveButton("OK",
	                        new DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dialog, int whichButton) {
	                               
	                            }
	                        });
					alert.show();
				} else {
					searchBtm.startAnimation(animation);
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hides the keyboard opened by either field; the window token of title is
					// enough because both fields share one window.
					imm.hideSoftInputFromWindow(title.getWindowToken(), 0);
				
					// Only the title is required. An empty artist still searches, with a query of
					// the title plus a trailing space.
					if( title.getText() != null && !title.getText().toString().isEmpty() ) {
						// The quality checkbox is disabled and greyed as soon as a search with a
						// title starts.
						lowQuality.setEnabled(false); 
						lowQuality.setTextColor(Color.GRAY);

                        // The query is stored before searching, so the artist is back in its field
                        // the next time this view is created.
                        MyApplication.lastStreamingTitle = title.getText().toString();
                        MyApplication.lastStreamingArtist = artist.getText().toString();

                        searchAndPrintResults();
					} else {
						AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
						alert.setMessage("Insert a title");
						alert.setPositiveButton("OK",
		                        new DialogInterface.OnClickListener() {
		                            public void onClick(DialogInterface dialog, int whichButton) {
		                               
		                            }
		                        });
						alert.show();
					}
				}						
			}
		});

		return rootView;
	}
	
	/**
	 * Opens the progress dialog, then starts the first source; every success path closes the
	 * dialog through impostaAdapterList. The Retrofit callbacks run on the main thread, so they
	 * can start the next AsyncTask or touch views directly.
	 */
	private void searchAndPrintResults() {
		
		startProgressDialog(getActivity());

		// 1. search
        String searchTextTemp = title.getText().toString() + " " + artist.getText().toString();
        // Upper bound on results asked from the API, passed as text ahead of the query.
        String limit = "15";

		// Encoded once and made final so the callback and both scraper tasks can capture the same
		// value.
		final String searchText = this.adjustSearchedString( searchTextTemp );
		
		// The interceptor gets the key from BuildConfig and is attached to every request made
		// through this adapter.
		GrabberRequestInterceptor requestInterceptor = new GrabberRequestInterceptor(BuildConfig.MASHAPE_AUTH_KEY);

	    RestAdapter restAdapter = new RestAdapter.Builder()
	            .setEndpoint("https://zazkov-youtube-grabber-v1.p.mashape.com")
	            .setRequestInterceptor(requestInterceptor)
	            .build();

	    // Retrofit generates the service implementation; a new adapter and service are built on
	    // each search.
	    GrabberSearchMashapeService searchService = restAdapter.create(GrabberSearchMashapeService.class);

        // params mandatori e ordinati per la richiesta
        searchService.searchVideos( limit, searchText,
                new Callback<GrabberSearchStreamingModel>() {
                    @Override
                    public void failure(RetrofitError params) {
                        // A failed call is logged and goes straight to the first scraper with the
                        // same encoded query.
                        registraEventoErrore("errore GrabberSearchMashapeService", getActivity(), false);
                        new searchAndPrintResultsWithGetLinkTask( searchText ).execute();
                    }

                    @Override
                    public void success(GrabberSearchStreamingModel response, Response arg1) {

                        List<SongData> objectSongData = new ArrayList<SongData>();
                        List<GrabberVideoSearchDetailsModel> data = response.getData();
                        for (GrabberVideoSearchDetailsModel videoDetails : data) {

                            String videoId = videoDetails.getVideoId();
                            // Entries without a video id are dropped, so the size check below
                            // counts only entries that have one.
                            if( videoId != null && !videoId.isEmpty() ) {
                                SongData obj = new SongData();
                                obj.setTitle(filterTitle(videoDetails.getTitle()));
                                obj.setVideoId(videoId);
                                objectSongData.add(obj);
                            }
                        }

                        // too few results: fall back to scraping
                        if( objectSongData.size() < 2 ) {
                            new searchAndPrintResultsWithGetLinkTask( searchText ).execute();
                        } else {
                            // Two or more hits are shown as they are; with one or zero the scraper
                            // runs instead, so a single API hit is discarded.
                            impostaAdapterList( objectSongData );
                        }
                    }

                });
	}
	
	/**
	 * Last step of every successful source: binds the list and closes the progress dialog. If the
	 * fragment was detached before results arrived, getActivity is null, so it only closes the
	 * dialog and drops the results.
	 */
	private void impostaAdapterList(  List<SongData> objectSongData ) {
		
		if( getActivity() == null ) {
			closeProgressDialog();
			return;
		}
		
		ArrayAdapter<SongData> adapter = getAdapter( objectSongData );
		mListView.setAdapter(adapter);
		
		// selezione video
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
			public void onItemClick(AdapterView<?> adattatore, View componente, int pos, long id)
			{
				SongData songData = (SongData) adattatore.getItemAtPosition(pos);
				// Marks the tapped item as STREAMING before passing it, with the current activity,
				// to getStreamingVideoUrl.
				songData.setSourceType( SongDataTypeEnum.STREAMING );
				getStreamingVideoUrl(songData, getActivity() );
			}
		});
		
		closeProgressDialog();
		
	}
	
	/**
	 * First fallback: fetches one search page off the main thread and keeps anchors with class
	 * moviea whose href holds watch?v=. Fewer than two hits pass the search to the second scraper;
	 * otherwise the list is shown.
	 */
	private class searchAndPrintResultsWithGetLinkTask extends AsyncTask<Void, Void, List<SongData>> {

		private String searchText;
		
		public searchAndPrintResultsWithGetLinkTask( String searchTextP ) {
			searchText = searchTextP;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected List<SongData> doInBackground(Void... voids) {

			List<SongData> list = new ArrayList<SongData>();

            String baseUrl = "http://www.getlinkyoutube.com/search.html?q=" ;
            // The query was already URL-encoded by adjustSearchedString, so it is appended without
            // further escaping.
            String url = baseUrl + searchText;
            try {
            	// Uses a five-second timeout. A timeout or HTTP error surfaces as IOException and
            	// yields an empty list, which onPostExecute treats as too few hits.
            	Document doc = Jsoup.connect(url).timeout(5000).get();
	            Elements links = doc.select("a[href]");
	            for (Element link : links) {
	            	String videoUrl = link.attr("href");
	            	String classTag = link.attr("class");
	            	if( "moviea".equals(classTag) && videoUrl.contains( "watch?v=" ) ) {
	            		String videoTitle = link.text();
		            	// The id is everything after the 8-character marker up to the end of the
		            	// href. For an href ending in watch?v=abc it is abc, and any query
		            	// parameters after the id stay in it.
		            	String videoId = videoUrl.substring( videoUrl.indexOf( "watch?v=" )+8, videoUrl.length()  );
		            	if( videoId != null && !videoId.isEmpty() ) {
		            		SongData obj = new SongData();
                            obj.setTitle( filterTitle(videoTitle) );
			            	obj.setVideoId( videoId );
			            	list.add( obj );
		            	}
	            	}	            	
	            }
            } catch (IOException e) {
            	registraEventoErrore("error_searchAndPrintResultsWithGetLink : "+ e.getMessage(), getActivity(), false);
            	list = new ArrayList<SongData>();
            } 
            
			return list;
		}
		
		@Override
		protected void onPostExecute(final List<SongData> objectSongData) {
			if( objectSongData.size() < 2 ) {
				registraEventoErrore("errore searchAndPrintResultsWithGetLink", getActivity(), false);
				new searchAndPrintResultsWithConvert2Task(searchText).execute();
			} else {
				impostaAdapterList( objectSongData );
			}
		}
	}
	
	/**
	 * Second and last fallback: scans every li element. It takes the text of the first h3 as the
	 * title, or an empty string if there is none, and counts each link inside whose href contains
	 * watch?v= as a hit, so one li can yield several entries that share a title. Any exception is
	 * logged and keeps whatever was collected before it.
	 */
	private class searchAndPrintResultsWithConvert2Task extends AsyncTask<Void, Void, List<SongData>> {

		private String searchText;
		
		public searchAndPrintResultsWithConvert2Task( String searchTextP ) {
			searchText = searchTextP;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected List<SongData> doInBackground(Void... voids) {

			List<SongData> objectSongData = new ArrayList<SongData>();
			
			String baseUrl = "http://convert2mp3.net/en/index.php?p=search&q=" ; 
            String url = baseUrl + searchText;
            try {
            	Document doc = Jsoup.connect(url).timeout(5000).get();
            	
	            Elements lis = doc.select("li");         
	           
	            for (Element li : lis) {
	            	  Element h3 = li.getElementsByTag("h3").first();
	            	  String videoTitle = h3 != null  ? h3.text() : "";
	            	 
	            	 Elements links = li.select("a[href]");
	            	 for (Element link : links) {
	            		 String videoUrl = link.attr("href");
	            		 if( videoUrl.contains( "watch?v=" ) ) {
			            	 String videoId = videoUrl.substring( videoUrl.indexOf( "watch?v=" )+8, videoUrl.length()  );
			            	 if( videoId != null &&  !videoId.isEmpty() ) {
			            		 SongData obj = new SongData();
                                 obj.setTitle(filterTitle(videoTitle)  );
				            	 obj.setVideoId( videoId );
				            	 objectSongData.add( obj );
			            	 }
	            		 }
	            	 }
	            }
            } catch (Exception e) {
            	registraEventoErrore("error_searchAndPrintResultsWithConvert2Task : "+ e.getMessage(), getActivity(), false);
            }
            
			return objectSongData;
		}
		
		@Override
		protected void onPostExecute(List<SongData> objectSongData) {
			// Here a single hit is enough. With none, the error is logged with the last flag true
			// and problemaNelRecuperoVideoUrl takes over.
			if( objectSongData.size() < 1 ) {
				registraEventoErrore("errore searchAndPrintResultsWithConvert2Task", getActivity(), true);
				problemaNelRecuperoVideoUrl(getActivity());
			} else {
				impostaAdapterList( objectSongData );	
			}
		}
	}
	
	/**
	 * URL-encodes the query as UTF-8, then rewrites some encoded sequences. Example: Don't Stop
	 * encodes to Don%27t+Stop and becomes Don%5c%27t+Stop, while "a, b" encodes to a%2C+b and
	 * becomes a%2E++b. If UTF-8 is unsupported, the text is returned unencoded.
	 */
	private String adjustSearchedString( String searchText ) {
		
		try {
			searchText = URLEncoder.encode(searchText, "UTF-8");
			searchText = searchText.replaceAll( "%27", "%5c%27" ); // '
			// These three lines undo the escape added just above where the apostrophe follows an
			// encoded = or comes before and or &format, so they must run after it.
			searchText = searchText.replaceAll( "%3D%5c%27", "%3D%27" ); // '
			searchText = searchText.replaceAll( "%5c%27and", "%27and" );
			searchText = searchText.replaceAll( "%5c%27&format", "%27&format" );
			searchText = searchText.replaceAll( "%E2%80%99", "%5c%27" ); // ’
			// Replaces an exclamation mark with an encoded full stop followed by a space.
			searchText = searchText.replaceAll( "%21", "%2E+" ); // !
			searchText = searchText.replaceAll( "%2C%0A", "%2E+" );  // ,\n
			searchText = searchText.replaceAll( ",%0A", "%2E+" );  // ,\n
			searchText = searchText.replaceAll( "%2E%0A", "%2E+" );  // .\n
			searchText = searchText.replaceAll( "\\.%0A", "%2E+" );  // .\n
			// Runs after the comma-newline rules; if it ran first, %2C%0A would become %2E+%0A and
			// those rules would no longer match.
			searchText = searchText.replaceAll( "%2C", "%2E+" );    // ,
		} catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
			registraEventoErrore("error_adjustSearchedString : "+ e.getMessage(), getActivity(), false);

		}
		
		return searchText;
	}
	
	/**
	 * Removes case-insensitive words from a title, longer forms first: if lyric ran before lyrics,
	 * a stray s would be left. Example: Thrive (Lyrics) becomes Thrive (), then the empty brackets
	 * go, leaving Thrive followed by a space; spaces are not trimmed.
	 */
	private String filterTitle( String title ) {

        // parole da togliere
        String filtered = title.replaceAll("(?i)(with lyrics)", "");
        filtered = filtered.replaceAll("(?i)with lyrics", "");
        filtered = filtered.replaceAll("(?i)(lyrics)", "");
        filtered = filtered.replaceAll("(?i)lyrics", "");
        filtered = filtered.replaceAll("(?i)lyric", "");
        filtered = filtered.replaceAll("(?i)video", "");
        filtered = filtered.replaceAll("(?i)music", "");
        filtered = filtered.replaceAll("(?i)(official)", "");
        filtered = filtered.replaceAll("(?i)official", "");
        filtered = filtered.replaceAll("\\(\\)", "");
        filtered = filtered.replaceAll("\\[\\]", "");

        return filtered;
	}

}
