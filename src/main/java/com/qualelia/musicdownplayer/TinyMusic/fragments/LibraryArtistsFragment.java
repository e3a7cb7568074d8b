/*
 * Shows every artist in the device's external MediaStore audio library as a list sorted by artist
 * name, with each row showing the artist's track count, and opens LibrarySongActivity filtered to
 * that artist's tracks when a row is tapped. onCreateView wires the click listener, then creates
 * an empty adapter and starts loader 0. onLoadFinished passes the loaded cursor to updateCursor,
 * which both swaps it into the adapter and keeps it in the cursor field. The click handler reads
 * the tapped row from that same cursor by list position, so the two must stay in step.
 */
package com.qualelia.musicdownplayer.TinyMusic.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Artists;
import android.provider.MediaStore.Audio.Media;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualelia.musicdownplayer.MovieShowBox.ui.UIApplication;
import com.qualelia.musicdownplayer.R;
import com.qualelia.musicdownplayer.TinyMusic.LibrarySongActivity;
import com.qualelia.musicdownplayer.TinyMusic.MainActivity;

public class LibraryArtistsFragment extends Fragment implements LoaderManager.LoaderCallbacks {

    /**
     * Host activity, set in onCreateView; used as the Context for the loader and adapter and to
     * start the song list activity.
     */
    private MainActivity activity;
    private UIApplication app;

    private ListView listView;

    /**
     * Last cursor delivered by the loader, null until the first load finishes; click handling
     * reads rows from it by list position.
     */
    private Cursor cursor;

    private ArtistAdapter adapter;


    /*
     *  Open the list of tracks for the selected artist
     */
    private void setupItemClick() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {

                // Taps before the first load finishes are ignored.
                if(cursor != null) {
                    // List position equals cursor row because the adapter shows this cursor
                    // unfiltered and in the same order.
                    cursor.moveToPosition(pos);
                    int artistId = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Artists._ID));
                    String artistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST));
                    // The filter is a selection clause built from the id, e.g. artist id 42 gives
                    // "artist_id = 42", and it is applied to all media rows on external storage.
                    openSongList(artistName, Media.EXTERNAL_CONTENT_URI, Media.ARTIST_ID + " = " + artistId);
                }

            }

        });

    }


    /*
     *  Open the track list activity
     */
    private void openSongList(final String title, final Uri uri, final String filter) {

        // The song activity receives the title, the selection clause and the content URI as a
        // string under the keys mediaTitle, mediaFilter and mediaUri.
        final Intent newIntent = new Intent(activity, LibrarySongActivity.class);

        newIntent.putExtra("mediaTitle", title);
        newIntent.putExtra("mediaFilter", filter);
        newIntent.putExtra("mediaUri", uri.toString());

        // Started through the activity with request code 9, so any result goes to the activity's
        // onActivityResult rather than this fragment's.
        activity.startActivityForResult(newIntent, 9);

    }


    /*
     *  Initialize the cursor adapter and start the loading manager
     */
    private void initAdapter() {

        // Starts with no cursor and empty from/to mappings because rows are filled by hand in
        // bindView and newView; the list stays empty until the loader delivers.
        adapter = new ArtistAdapter(activity, R.layout.library_type_row, null, new String[] { }, new int[] { });
        listView.setAdapter(adapter);

        // Reconnects to an existing loader with id 0 if there is one, otherwise calls
        // onCreateLoader.
        getLoaderManager().initLoader(0, null, this);

    }


    /*
     *  If the cursor passed to the adapter updates, update the UI
     */
    public void updateCursor(final Loader<Cursor> loader, final Cursor newCursor) {
        cursor = newCursor;
        adapter.swapCursor(newCursor);
    }


    /*
     *  Cursor loader to fetch the list of artists
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No selection, so all artists are returned, ordered by name; NUMBER_OF_TRACKS is in the
        // projection because the adapter reads it for the count.
        return new CursorLoader(
                activity,
                Artists.EXTERNAL_CONTENT_URI,
                new String[] { Artists._ID, Artists.ARTIST, Artists.NUMBER_OF_ALBUMS, Artists.NUMBER_OF_TRACKS },
                null, null, Artists.ARTIST
        );
    }


    /*
     *  Cursor adapter to manage the ListView
     */
    class ArtistAdapter extends SimpleCursorAdapter {

        protected int layoutId;

        public ArtistAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
            super(context, layout, c, from, to);
            layoutId = layout;
        }

        @Override
        public void bindView(View v, Context context, Cursor c) {
            final TextView count, title;
            String artist = c.getString(c.getColumnIndex(MediaStore.Audio.Artists.ARTIST));
            // An artist with 12 tracks is shown as "(12)".
            String songCount = "(" + c.getInt(c.getColumnIndex(Artists.NUMBER_OF_TRACKS)) + ")";

            count = (TextView) v.findViewById(R.id.count);
            title = (TextView) v.findViewById(R.id.title);

            title.setText(artist);
            count.setText(songCount);
        }

        @Override
        public View newView(Context context, Cursor c, ViewGroup parent) {
            // attachToRoot is false because the ListView adds the row itself.
            View v = LayoutInflater.from(context).inflate(layoutId, parent, false);

            // CursorAdapter also calls bindView after newView, so the text is set again there with
            // the same values.
            bindArtistItem(c, v);

            return v;
        }

        protected void bindArtistItem(final Cursor c, final View v) {

            final TextView count, title;
            String artist = c.getString(c.getColumnIndex(MediaStore.Audio.Artists.ARTIST));
            String songCount = "(" + c.getInt(c.getColumnIndex(Artists.NUMBER_OF_TRACKS)) + ")";

            count = (TextView) v.findViewById(R.id.count);
            title = (TextView) v.findViewById(R.id.title);

            title.setText(artist);
            count.setText(songCount);
        }

    }


    /*
     *  Observe when the cursor updates
     */
    @Override
    public void onLoadFinished(Loader loader, Object newCursor) {
        // With the raw LoaderCallbacks type the data arrives as Object; the cast holds because
        // onCreateLoader only creates a CursorLoader.
        updateCursor(loader, (Cursor) newCursor);
    }


    @Override
    public void onLoaderReset(Loader loader) {
        // Stops the adapter from reading a cursor the loader is releasing.
        adapter.swapCursor(null);
    }


    /*
     *  Create the fragment's view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.library_type_view, container, false);

        // Must be set before setupItemClick and initAdapter, which both use it; the cast throws if
        // the host is not a MainActivity.
        activity = (MainActivity) getActivity();
        app = (UIApplication) activity.getApplication();
        listView = (ListView) rootView.findViewById(android.R.id.list);

        setupItemClick();
        // Runs after listView is found, since it sets the adapter on it.
        initAdapter();

        return rootView;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the library_main entries to the options menu.
        inflater.inflate(R.menu.library_main, menu);
    }

}
