/*
 * Base for the song-picking tab fragments: builds the striped song-list adapter, logs analytics
 * events and errors, and shows or hides a loading dialog. getStreamingVideoUrl picks a video
 * quality from the lowQuality box and starts a background task that asks the streaming providers
 * in turn for a playable address. When one answers, the address goes into the SongData and
 * LyricsDisplayStreamingActivity opens. When none does, a fatal error is logged and an alert is
 * shown. The dialog opens in the task's onPreExecute and closes on either outcome.
 */
package com.ixnezo.lyricstranslator.picksongs;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.ixnezo.lyricstranslator.LyricsDisplayStreamingActivity;
import com.ixnezo.lyricstranslator.MyApplication;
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

/**
 * The tabs' twin of SongsPresetActivity's helpers: the song list, and resolving a video through
 * the streaming providers before LyricsDisplayStreamingActivity opens.
 */
public class MainFragTab extends Fragment {

	/**
	 * Set by subclasses; lowQuality may stay null, which getStreamingVideoUrl treats as unchecked.
	 */
	protected ListView mListView;
	protected CheckBox lowQuality;
	private ProgressDialog mProgressDialog;

	protected ArrayAdapter<SongData> getAdapter(List<SongData> objectSongData) {
		// A null or empty list becomes one "Nothing found" row with an empty videoId, and an event
		// with a null label is logged.
		if ((null == objectSongData) || (objectSongData.size() < 1)) {
			registraEvento("getAdapter", "objectYoutubeDataNull", null, getActivity());
			SongData obj = new SongData();
			obj.setTitle("Nothing found");
			obj.setVideoId("");
			objectSongData = new ArrayList<SongData>();
			objectSongData.add(obj);
		}
		return new ArrayAdapter<SongData>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, objectSongData) {
			// Rows alternate by position: even rows get black at 0x4D alpha (about 30%), odd rows
			// at 0x33 (20%).
			private int[] colors = new int[] { Color.parseColor("#4D000000"), Color.parseColor("#33000000") };

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// Set on every call because a recycled convertView keeps the color of the row it
				// last showed.
				view.setBackgroundColor(colors[position % colors.length]);
				return view;
			}
		};
	}

	/** Opens the player for search results and presets. */
	private void executeIntentForStreaming(SongData songData, Context context) {
		// An MP3 song falls through and nothing opens.
		if (songData.getSourceType() == SongDataTypeEnum.STREAMING || songData.getSourceType() == SongDataTypeEnum.STREAMING_PRESET) {
			Intent intent = new Intent(context, LyricsDisplayStreamingActivity.class);
			intent.putExtra("songData", songData);
			startActivity(intent);
		}
	}

	protected void startProgressDialog(Context context) {
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setMessage("Loading...");
		// Back dismisses the dialog but a touch outside doesn't; dismissing it doesn't stop the
		// task, which still runs onPostExecute.
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
	}

	protected void closeProgressDialog() {
		// Does nothing when no dialog was opened or it is already gone.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * The label may be null, as getAdapter sends it.
	 */
	protected void registraEvento(String category, String action, String label, Context context) {
		((MyApplication) context.getApplicationContext()).getTracker().send(new HitBuilders.EventBuilder()
				.setCategory(category).setAction(action).setLabel(label).build());
	}

	/**
	 * Descriptions are cut to 80 characters: a 120-character message sends its first 80.
	 */
	protected void registraEventoErrore(String error, Context context, Boolean isFatal) {
		((MyApplication) context.getApplicationContext()).getTracker().send(new HitBuilders.ExceptionBuilder()
				.setDescription(error.length() >= 80 ? error.substring(0, 80) : error).setFatal(isFatal).build());
	}

	/** 240p, or 144p when lowQuality is checked. */
	protected void getStreamingVideoUrl(SongData songData, Context context) {
		// The default quality, used whenever the box is missing or unchecked.
		String searchType = "240p";
		if ((lowQuality != null) && (lowQuality.isChecked()))
			searchType = "144p";
		new getStreamingVideoUrlTask(songData, context, searchType).execute();
	}

	/**
	 * Closes the loading dialog first, so the alert isn't left under it.
	 */
	protected void problemaNelRecuperoVideoUrl(Context mContext) {
		closeProgressDialog();
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		alert.setMessage("Sorry, there are problems with the services");
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {}
		});
		alert.show();
	}

	/** Ytapi first, then the other providers in a shuffled order; the first address found wins. */
	private class getStreamingVideoUrlTask extends AsyncTask<Void, Void, String> {
		private Context mContext;
		private SongData songData;
		private String searchType;

		public getStreamingVideoUrlTask(SongData songDataParam, Context context, String searchTypeParam) {
			mContext = context;
			songData = songDataParam;
			searchType = searchTypeParam;
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog(mContext);
		}

		@Override
		protected String doInBackground(Void... v) {
			// Only these three are shuffled; inserting Ytapi at index 0 afterwards keeps it first
			// every time. A shuffle of KeepVid, GetLink, GenYoutube, for example, is tried in that
			// order after Ytapi.
			List<StreamingProvider> streamingProviders = new ArrayList<StreamingProvider>();
			streamingProviders.add(new GetLinkStreamingProvider());
			streamingProviders.add(new GenYoutubeStreamingProvider());
			streamingProviders.add(new KeepVidStreamingProvider());
			Collections.shuffle(streamingProviders);
			streamingProviders.add(0, new YtapiStreamingProvider());
			for (StreamingProvider streamingProvider : streamingProviders) {
				String videoUrl = streamingProvider.getVideoUrl(songData.getVideoId(), searchType);
				// An "error_" answer is logged as non-fatal and the next provider is tried; ""
				// means that page had no link of this quality and is skipped without logging.
				if (videoUrl.startsWith("error_")) {
					registraEventoErrore(videoUrl, mContext, false);
				} else if (!videoUrl.isEmpty()) {
					return videoUrl;
				}
			}
			// "" tells onPostExecute that every provider failed.
			return "";
		}

		@Override
		protected void onPostExecute(String videoUrl) {
			// Runs on the UI thread, so the dialog and the new activity are handled there.
			if (!videoUrl.isEmpty()) {
				closeProgressDialog();
				songData.setVideoUrl(videoUrl);
				executeIntentForStreaming(songData, mContext);
			} else {
				registraEventoErrore("errore getVideoUrl. Nessun provider ha data un buon url video", mContext, true);
				problemaNelRecuperoVideoUrl(mContext);
			}
		}
	}
}
