/*
 * Shows one list of track titles queried from the media store with the URI, selection and title
 * carried by the starting intent. The cursor stays open while the screen shows and is closed in
 * onDestroy.
 */
package com.qualelia.musicdownplayer.TinyMusic;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Audio.Media;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.qualelia.musicdownplayer.R;

/**
 * Lists the tracks of an artist or a playlist: those that "mediaUri" gives with the selection
 * "mediaFilter", under the title "mediaTitle".
 */
public class LibrarySongActivity extends AppCompatActivity {

    /**
     * Kept so that onDestroy can close it; the adapter reads rows from it for the screen's whole
     * life.
     */
    private Cursor cursor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.library_type_view);
        setTitle(getIntent().getStringExtra("mediaTitle"));

        // No sort order: the media store gives tracks in its own order, playlist members in play
        // order.
        cursor = getContentResolver().query(
                Uri.parse(getIntent().getStringExtra("mediaUri")),
                new String[] { Media._ID, Media.TITLE },
                getIntent().getStringExtra("mediaFilter"), null, null);

        ListView listView = (ListView) findViewById(android.R.id.list);
        // Flag 0 registers no content observer, so the list does not follow later store changes;
        // _ID is in the projection because a cursor adapter needs an _id column.
        listView.setAdapter(new SimpleCursorAdapter(this, R.layout.library_type_row, cursor,
                new String[] { Media.TITLE }, new int[] { R.id.title }, 0));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A ContentResolver query may give null, for example when no provider answers the URI.
        if (cursor != null) {
            cursor.close();
        }
    }

}
