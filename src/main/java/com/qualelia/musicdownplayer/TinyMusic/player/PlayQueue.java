/*
 * Stores the play queue in a private preferences file, as a comma-joined string of track ids plus
 * a position. Every call reads or writes that file.
 */
package com.qualelia.musicdownplayer.TinyMusic.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The play queue: track ids and the position of the one playing. Both are kept in the app's
 * SharedPreferences, so every PlayQueue made on the app shares one queue and one position.
 */
public class PlayQueue {

    private final SharedPreferences preferences;


    public PlayQueue(Context context) {
        preferences = context.getSharedPreferences("play_queue", Context.MODE_PRIVATE);
    }


    public int getPosition() {
        // Defaults to 0 when unset; PlaylistManager.startPlayback compares it with the queue size
        // before use.
        return preferences.getInt("position", 0);
    }


    public void setPosition(int position) {
        // apply() writes to disk in the background, but later reads through the same
        // SharedPreferences see the new value at once.
        preferences.edit().putInt("position", position).apply();
    }


    public List<Long> getTracks() {
        List<Long> tracks = new ArrayList<Long>();
        // TextUtils.split of an empty string gives an empty array, so an unset queue reads as
        // empty; "12,7" gives [12, 7].
        for (String id : TextUtils.split(preferences.getString("tracks", ""), ",")) {
            tracks.add(Long.valueOf(id));
        }
        return tracks;
    }


    public void setTracks(List<Long> tracks) {
        preferences.edit().putString("tracks", TextUtils.join(",", tracks)).apply();
    }

}
