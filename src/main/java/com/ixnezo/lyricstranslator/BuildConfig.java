package com.ixnezo.lyricstranslator;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.ixnezo.lyricstranslator.oneDirection";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "oneDirection";
    public static final int VERSION_CODE = 37;
    public static final String VERSION_NAME = "3.3.10";
    public static final String MASHAPE_AUTH_KEY = "null";
    public static final String action_lyrics_service = APPLICATION_ID + ".action_lyrics_service" , action_lyrics_service_ext = APPLICATION_ID + ".action_lyrics_service_ext" , action_playstatechanged_internal = APPLICATION_ID  + ".internal_song";
    public static final String ga_trackingId = "UA-00000000-0";
    public static final String app_name = "One Direction LE";
    public static final String language_from = "en";
    public static final boolean pro_version_flag = false;
}
