/*
 * Shows the shared preset songs in a list when the device is online. A tap marks the song as a
 * streaming preset and passes it to the inherited getStreamingVideoUrl. A long press opens an edit
 * dialog whose buttons replace the entry, remove it, or write the whole shared list to external
 * storage as JSON. The list view reads a copy of MyApplication.presetSongs, while every edit
 * changes the shared list itself.
 */
package com.ixnezo.lyricstranslator.picksongs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixnezo.lyricstranslator.MyApplication;
import com.ixnezo.lyricstranslator.R;
import com.ixnezo.lyricstranslator.models.SongData;
import com.ixnezo.lyricstranslator.models.SongDataTypeEnum;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PickSongsPresetFragTab extends MainFragTab {

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.preset_songs_frag, container, false);

		mListView = (ListView) rootView.findViewById(R.id.list_preset_songs);

		Boolean noConnection = !MyApplication.isOnline(getActivity());
		// When offline, the list is never filled, so no click handlers are set either.
		if (noConnection) {
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
			alert.setMessage("No connection");
			alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			alert.show();
		} else {
			printPreset();
		}

		return rootView;
	}

	private void printPreset() {

		// ArrayList.clone is shallow, so the adapter gets its own list that holds the same
		// SongData objects as the shared list.
		ArrayList<SongData> presetSongs = (ArrayList<SongData>) MyApplication.presetSongs.clone();
		ArrayAdapter<SongData> adapter = getAdapter(presetSongs);
		mListView.setAdapter(adapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adattatore, View componente, int pos, long id) {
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

				} else {
					SongData songData = (SongData) adattatore.getItemAtPosition(pos);

					// Because the copy is shallow, this changes the same object held in
					// MyApplication.presetSongs.
					songData.setSourceType(SongDataTypeEnum.STREAMING_PRESET);
					getStreamingVideoUrl(songData, getActivity());
				}
			}

		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adattatore, View componente, int pos, long id) {
				SongData songData = (SongData) adattatore.getItemAtPosition(pos);
				editPreset(songData);
				return true;
			}
		});
	}

	/**
	 * Changes go to MyApplication.presetSongs, not to the copied list the adapter shows.
	 */
	private void editPreset(final SongData songData) {

		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

		alert.setTitle("Edit Preset");

		LinearLayout editPreset = new LinearLayout(getActivity());
		final EditText titleText = new EditText(getActivity());
		final EditText idText = new EditText(getActivity());
		final EditText lyricsText = new EditText(getActivity());
		// Both sizes are in pixels.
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
				// Only the title is trimmed; the id and lyrics are stored exactly as typed.
				String newTitle = titleText.getText().toString().trim();
				String newId = idText.getText().toString();
				String newLyrics = lyricsText.getText().toString();
				SongData songDataNew = new SongData(newTitle, newId, newLyrics, SongDataTypeEnum.STREAMING_PRESET);
				// The edited song is removed and a new one is appended, so it moves to the end of
				// the list until the next sort.
				MyApplication.presetSongs.remove(songData);
				MyApplication.presetSongs.add(songDataNew);
				dialog.dismiss();
			}
		});
		alert.setNegativeButton("Rimuovi", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				MyApplication.presetSongs.remove(songData);
			}
		});
		alert.setNeutralButton("Save JSON", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				salvaPresetNelJson();
			}
		});

		alert.show();
		return;
	}

	/**
	 * Writes the list unsorted to the root of external storage and creates no folder; a failure is
	 * only printed, and the user sees no message.
	 */
	private void salvaPresetNelJson() {

		/// salva la lista come JSON in file
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		String jsonString = gson.toJson(MyApplication.presetSongs);

		SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyy_HHmmss");
		String currentDateandTime = sdf.format(new Date());
		try {
			File sdCard = Environment.getExternalStorageDirectory();
			File dir = new File(sdCard.getAbsolutePath() + "/");
			File file = new File(dir, "presetList_en_" + currentDateandTime + ".txt");
			FileOutputStream fileout = new FileOutputStream(file);
			OutputStreamWriter outputWriter = new OutputStreamWriter(fileout);
			outputWriter.write(jsonString);
			outputWriter.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
