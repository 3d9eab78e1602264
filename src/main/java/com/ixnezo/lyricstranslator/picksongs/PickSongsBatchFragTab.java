/*
 * Runs batch jobs that build preset songs for one artist. When the view is created, it downloads a
 * plain-text document that groups song titles under artist names and fills a spinner with those
 * artists. The start button runs a background task that passes every title of the chosen artist to
 * a new BatchFillPreset, shows progress, and prints the titles that failed. The save button writes
 * the shared MyApplication.presetSongs list as JSON to external storage, and the clear button
 * empties it. The artist map, the selected key and the song list are fields shared between the
 * click handlers and the task.
 */
package com.ixnezo.lyricstranslator.picksongs;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixnezo.lyricstranslator.MyApplication;
import com.ixnezo.lyricstranslator.R;
import com.ixnezo.lyricstranslator.models.SongData;
import com.ixnezo.lyricstranslator.other.BatchFillPreset;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PickSongsBatchFragTab extends Fragment {

	protected String applicationName;

	/**
	 * Set by the start button and reused in the saved file name; it is null until a batch has
	 * started, so saving before then puts "null" in the name.
	 */
	String artistKey;
	TextView txt;
	ImageButton start_batch;
	ImageButton savePreset;
	ImageButton clearPreset;
	ProgressDialog mProgressDialog;
	/**
	 * Progress counter: it starts at 1 and is incremented before each publish, so after n songs
	 * the dialog shows n+1, against a maximum of 10.
	 */
	Integer count = 1;

	/**
	 * Artist to song titles as parsed by getFileFromDrive; null when the download failed.
	 */
	Map<String, List<String>> map;
	List<String> songs;

	Spinner mySpinner;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Permitting everything lets getFileFromDrive make its network call on the main thread
		// during onCreateView.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		View rootView = inflater.inflate(R.layout.pick_songs_batch_frag, container, false);
		applicationName = getResources().getString(R.string.app_name);
		// txt has to be assigned before getFileFromDrive runs, because that method writes its
		// error message into it.
		txt = (TextView) rootView.findViewById(R.id.output);

		// Load the preset song lists
		map = getFileFromDrive();
		List<String> artists = new ArrayList<String>();
		// With no map, the spinner gets an empty list, has no selection, and the start button then
		// does nothing when online.
		if (map != null) {
			artists = new ArrayList<String>(map.keySet());
		}

		// Spinner (menu a tendina)
		mySpinner = (Spinner) rootView.findViewById(R.id.my_spinner);
		mySpinner.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, artists));

		start_batch = (ImageButton) rootView.findViewById(R.id.start_batch);
		savePreset = (ImageButton) rootView.findViewById(R.id.savePreset);
		clearPreset = (ImageButton) rootView.findViewById(R.id.clearPreset);
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMax(10);

		start_batch.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				Boolean noConnection = !MyApplication.isOnline(getActivity());
				if (noConnection) {
					AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
					alert.setMessage("No connection");
					alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					});
					alert.show();
				} else if (mySpinner.getSelectedItem() != null) {
					count = 1;
					mProgressDialog.show();
					mProgressDialog.setProgress(0);
					// Needs a selected artist; an empty spinner (the lists could not be read) has none.
					artistKey = mySpinner.getSelectedItem().toString();
					// The background task reads songs, so it has to be set before execute; the key
					// comes from the map, so its list is never null.
					songs = map.get(artistKey);

					new searchAndPrintResultsWithConvert2Task().execute(artistKey);

				}
			}
		});

		savePreset.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// String.compareTo is case-sensitive, so titles starting with uppercase letters
				// sort before lowercase ones.
				Collections.sort(MyApplication.presetSongs, new Comparator<SongData>() {
					@Override
					public int compare(SongData v1, SongData v2) {
						return v1.getTitle().compareTo(v2.getTitle());
					}
				});

				/// salva la lista come JSON in file
				Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
				String jsonString = gson.toJson(MyApplication.presetSongs);

				// Day, month, full year, an underscore, then 24-hour time, so each save gets its
				// own file name.
				SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyy_HHmmss");
				String currentDateandTime = sdf.format(new Date());

				try {
					File sdCard = Environment.getExternalStorageDirectory();
					// The LE folder is created when it is missing.
					File dir = new File(sdCard.getAbsolutePath() + "/LE/");
					dir.mkdirs();
					File file = new File(dir, "presetList_" + artistKey + "_" + currentDateandTime + ".txt");
					FileOutputStream fileout = new FileOutputStream(file);
					OutputStreamWriter outputWriter = new OutputStreamWriter(fileout);
					outputWriter.write(jsonString);
					outputWriter.close();
				} catch (Exception e) {
					e.printStackTrace();
					txt.setText("ERRORE salvataggio preset: " + e.getMessage());
					// On a write error the message is shown and the confirmation dialog is
					// skipped.
					return;
				}

				// alert dialog
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage("Salvato file: presetList_" + artistKey + "_" + currentDateandTime + ".txt").setCancelable(false)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();

			}
		});
		clearPreset.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// Empties the shared list that the preset tab and any later save read from.
				MyApplication.presetSongs.clear();

				// alert dialog
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage("Tutto cancellato!").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();

			}
		});

		return rootView;
	}

	// load the result from drive!
	private Map<String, List<String>> getFileFromDrive() {
		try {
			Map<String, List<String>> mapTemp = new HashMap<String, List<String>>();
			URL url = new URL("https://docs.google.com/document/d/DOCUMENT_ID/export?format=txt");

			// open a stream reader using the URL class; a stalled download gives up after 5 s
			URLConnection connection = url.openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String str, artist = "";
			List<String> arraylist = new ArrayList<String>();

			while ((str = in.readLine()) != null) {
				if (str.contains("START___")) {
					artist = str.replaceAll("START_______________", "");
				} else if (str.contains("END___")) {
					// A copy is stored because arraylist is cleared and reused; storing it
					// directly would leave every artist sharing one emptied list.
					mapTemp.put(artist, new ArrayList<String>(arraylist));
					arraylist.clear();
				} else if (!str.trim().isEmpty()) {
					arraylist.add(str);
				}
			}
			in.close();
			return mapTemp;
		} catch (MalformedURLException e) {
			txt.setText("ERRORE reperimento txt dei preset");
			return null;
		} catch (IOException e) {
			txt.setText("ERRORE reperimento txt dei preset");
			return null;
		}
	}

	private class searchAndPrintResultsWithConvert2Task extends AsyncTask<String, Integer, String> {

		protected String doInBackground(String... params) {
			List<String> failedTitles = new ArrayList<String>();
			// Runs off the UI thread; each title gets its own BatchFillPreset, so no field values
			// carry over from one song to the next.
			for (String title : songs) {
				BatchFillPreset batch = new BatchFillPreset();
				String result = batch.go(title, params[0]);
				count++;
				publishProgress(count);
				if (!result.equals("OK")) {
					failedTitles.add(result);
				}
			}
			// For example, "[Song A, Song B]" when two titles failed, or "[]" when all succeeded.
			return failedTitles.toString();

		}

		@Override
		protected void onPostExecute(String result) {
			if (mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();

			txt.setText(result);

			// Sorts the shared list by title once the batch ends, so newly added songs do not stay
			// in arrival order.
			Collections.sort(MyApplication.presetSongs, new Comparator<SongData>() {
				@Override
				public int compare(SongData v1, SongData v2) {
					return v1.getTitle().compareTo(v2.getTitle());
				}
			});
		}

		@Override
		protected void onPreExecute() {// here I write in the textview!
			txt.setText("Task Starting...");
		}

		@Override
		protected void onProgressUpdate(Integer... values) {// here I write in
															// the textview!
			txt.setText("Running..." + values[0]);
			mProgressDialog.setProgress(values[0]);
		}

	}
}
