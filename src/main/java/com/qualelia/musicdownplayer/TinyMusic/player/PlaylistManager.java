/*
 * Deletes media-store playlists and plays queued tracks. Callers fill the stored queue with
 * clearQueue and loadQueue and set its position through PlayQueue. Then startPlayback reads the
 * queue back and plays the track at that position on one reused MediaPlayer. canBrowse and
 * canStartPlayback report whether storage is mounted and whether audio focus is granted.
 */
package com.qualelia.musicdownplayer.TinyMusic.player;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.provider.MediaStore.Audio.Media;
import android.provider.MediaStore.Audio.Playlists;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Manages the playlists of the media store and plays the play queue with one MediaPlayer.
 */
public class PlaylistManager {

    /**
     * The mode of a queue made from a playlist.
     */
    public static final int MODE_PLAYLIST = 1;

    private final Context context;
    private final PlayQueue playQueue;

    private MediaPlayer mediaPlayer;

    private int queueMode;


    public PlaylistManager(Context context) {
        this.context = context;
        playQueue = new PlayQueue(context);
    }


    /*
     *  Playlists live on the external volume, so they can be browsed while it is mounted
     */
    public boolean canBrowse() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }


    public void deletePlaylist(long id) {
        context.getContentResolver().delete(Playlists.EXTERNAL_CONTENT_URI,
                Playlists._ID + " = ?", new String[] { String.valueOf(id) });
    }


    /*
     *  Playback may start only while the audio focus is granted
     */
    public boolean canStartPlayback() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested on every call; only a granted result counts as yes.
        return audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }


    public void clearQueue(int mode) {
        queueMode = mode;
        playQueue.setTracks(new ArrayList<Long>());
    }


    /*
     *  Append the track id in the given column of each row of the cursor to the queue
     */
    public void loadQueue(int mode, Cursor cursor, String column) {
        queueMode = mode;
        // Appends to the stored queue, so clearQueue first leaves only this cursor's tracks;
        // stored [5] plus rows 8, 9 gives [5, 8, 9].
        List<Long> tracks = playQueue.getTracks();
        int index = cursor.getColumnIndexOrThrow(column);
        // Rewinds to before the first row so every row is read whatever the cursor's position; an
        // empty cursor adds nothing.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            tracks.add(cursor.getLong(index));
        }
        playQueue.setTracks(tracks);
    }


    /*
     *  Play the queue's track at the queue's position
     */
    public void startPlayback() {
        List<Long> tracks = playQueue.getTracks();
        int position = playQueue.getPosition();
        // An empty queue or a position past the end plays nothing; position 3 with two tracks
        // returns here.
        if (position >= tracks.size()) {
            return;
        }

        // reset() returns the one reused player to idle, so a new source can be set even while a
        // track plays.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(context, ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, tracks.get(position)));
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            // The failing track is logged and playback stops there.
            Log.e("PlaylistManager", "Cannot play track " + tracks.get(position), e);
        }
    }

}
