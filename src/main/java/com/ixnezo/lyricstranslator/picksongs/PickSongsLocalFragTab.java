/*
 * Lists the phone's music files from MediaStore as Tracks, sorted by title. A tap reads the file's
 * ID3v2 lyrics: with lyrics it opens LyricsDisplayActivity, without them LyricsSongListActivity
 * searches online. Either way the SongData carries the file path and the MP3 type, so the display
 * screen's Play button can play the file.
 */
package com.ixnezo.lyricstranslator.picksongs;

import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixnezo.lyricstranslator.LyricsDisplayActivity;
import com.ixnezo.lyricstranslator.LyricsSongListActivity;
import com.ixnezo.lyricstranslator.MyApplication;
import com.ixnezo.lyricstranslator.R;
import com.ixnezo.lyricstranslator.lyricsDownloader.utils.Mp3TagManager;
import com.ixnezo.lyricstranslator.lyricsDownloader.utils.Track;
import com.ixnezo.lyricstranslator.models.SongData;
import com.ixnezo.lyricstranslator.models.SongDataTypeEnum;

import java.util.ArrayList;

/**
 * The MP3 tab: the phone's music. A tap shows the lyrics saved in the file, or searches them.
 */
public class PickSongsLocalFragTab extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.pick_songs_local_frag, container, false);
		ListView listView = (ListView) rootView.findViewById(R.id.list_local_songs);

		ArrayList<Track> tracks = new ArrayList<Track>();
		// The column order matches Track's constructor: title, artist, then file path. IS_MUSIC !=
		// 0 leaves out audio the media store doesn't flag as music.
		Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA },
				MediaStore.Audio.Media.IS_MUSIC + "!=0", null, MediaStore.Audio.Media.TITLE);
		// A null cursor leaves the list empty.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				tracks.add(new Track(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
			}
			cursor.close();
		}
		listView.setAdapter(new ArrayAdapter<Track>(getActivity(), android.R.layout.simple_list_item_1, tracks));
		// Set only after the adapter is in place.
		MyApplication.pickLocalSongListShown = true;

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				openSong((Track) parent.getItemAtPosition(pos));
			}
		});
		return rootView;
	}

	/** As LyricsServiceForPossibleNotifications opens the song that the player plays. */
	private void openSong(Track track) {
		// The tag is read on the UI thread before the next screen opens.
		String lyrics = Mp3TagManager.loadLyricsTag(track.getPath());
		SongData songData = new SongData();
		songData.setMp3Path(track.getPath());
		songData.setLyrics(lyrics);
		songData.setSourceType(SongDataTypeEnum.MP3);
		Intent i;
		// An empty lyrics tag counts as none and leads to the search.
		if (lyrics != null && !lyrics.isEmpty()) {
			i = new Intent(getActivity(), LyricsDisplayActivity.class);
			// Shown as "artist - title" through Track.toString.
			songData.setTitle(track.toString());
			songData.setLyricsAlreadySaved(true);
		} else {
			i = new Intent(getActivity(), LyricsSongListActivity.class);
			// Title and artist are kept apart so LyricsSongListActivity can build its "artist
			// title" query.
			songData.setTitle(track.getTitle());
			songData.setArtist(track.getArtist());
		}
		i.putExtra("songData", songData);
		startActivity(i);
	}
}
