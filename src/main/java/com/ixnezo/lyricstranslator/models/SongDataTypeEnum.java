package com.ixnezo.lyricstranslator.models;

/**
 * Where a song comes from: a file on the phone, a streaming search result or a preset.
 */
public enum SongDataTypeEnum {
	MP3, STREAMING, STREAMING_PRESET
}
