/*
 * Lists the device's MediaStore playlists sorted by name. A tap opens the playlist's tracks in
 * LibrarySongActivity if the playlist manager allows browsing, and a long press selects a
 * playlist. Selecting stores its id in selectedPlaylistId and starts, or retitles, a contextual
 * action mode held on the UIApplication. That action mode can delete the playlist and reload the
 * list, or replace the playlist-mode queue with its tracks and start playback from the first one.
 * Loading follows the same loader path as the other library lists: onLoadFinished hands the cursor
 * to updateCursor, which both feeds the adapter and keeps it for row lookups by position.
 */
package com.qualelia.musicdownplayer.TinyMusic.fragments;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Playlists;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualelia.musicdownplayer.MovieShowBox.ui.UIApplication;
import com.qualelia.musicdownplayer.R;
import com.qualelia.musicdownplayer.TinyMusic.LibrarySongActivity;
import com.qualelia.musicdownplayer.TinyMusic.MainActivity;
import com.qualelia.musicdownplayer.TinyMusic.player.PlayQueue;
import com.qualelia.musicdownplayer.TinyMusic.player.PlaylistManager;

public class LibraryPlaylistsFragment extends Fragment implements LoaderManager.LoaderCallbacks {

    private MainActivity activity;
    private UIApplication app;

    /**
     * Taken from the application in onCreateView; it gates browsing and playback and receives the
     * queue contents.
     */
    private PlaylistManager playlistManager;
    private ContentResolver contentResolver;
    /**
     * Built in onCreateView with the application; used here only to reset the queue position
     * before playback.
     */
    private PlayQueue playQueue;

    private ListView listView;

    /**
     * Last cursor delivered by the loader, null until the first load; listeners read rows from it
     * by list position.
     */
    private Cursor cursor;

    private PlaylistAdapter adapter;

    /**
     * Id of the long-pressed playlist, null when nothing is selected; cleared by clearSelection,
     * delete, play and the action mode being destroyed.
     */
    private Long selectedPlaylistId;


    /*
     *  Open song list for a playlist on click, select it on long click
     */
    private void setupListeners() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {

                if (cursor != null) {

                    // When browsing is not allowed the tap does nothing.
                    if (playlistManager.canBrowse()) {

                        cursor.moveToPosition(pos);
                        int playlistId = cursor.getInt(cursor.getColumnIndex(Playlists._ID));
                        String playlistName = cursor.getString(cursor.getColumnIndex(Playlists.NAME));

                        // The members URI for this playlist id already limits rows to the
                        // playlist, so no filter clause is passed.
                        openPlaylistSongs(playlistName, Playlists.Members.getContentUri("external", playlistId), null);

                    }

                }

            }

        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {

                if (cursor != null) {

                    cursor.moveToPosition(pos);
                    selectedPlaylistId = cursor.getLong(cursor.getColumnIndex(Playlists._ID));

                    updateActionMode();

                }

                // Returning true consumes the long press so no normal click follows it.
                return true;

            }

        });

    }       // end setupListeners()


    /*
     *  Open the list of tracks for the selected playlist
     */
    private void openPlaylistSongs(final String title, final Uri uri, final String filter) {

        // Same extras as the other library lists, under the keys mediaTitle, mediaFilter and
        // mediaUri; for playlists the filter is null.
        Intent newIntent = new Intent(activity, LibrarySongActivity.class);

        newIntent.putExtra("mediaTitle", title);
        newIntent.putExtra("mediaFilter", filter);
        newIntent.putExtra("mediaUri", uri.toString());

        // Request code 9, started through the activity, so the result goes to the activity's
        // onActivityResult.
        activity.startActivityForResult(newIntent, 9);

    }


    /*
     *  Initialize the cursor adapter and start the loading manager
     */
    private void initAdapter() {

        // No cursor and empty mappings; bindPlaylistItem fills the rows once the loader delivers.
        adapter = new PlaylistAdapter(activity, R.layout.library_type_row, null, new String[] { }, new int[] { });
        listView.setAdapter(adapter);

        getLoaderManager().initLoader(0, null, this);

    }


    /*
     *  Force the cursor adapter to reload
     */
    private void restartLoader() {

        // The loader manager is only used while the fragment is attached to its activity.
        if (isAdded()) {
            // Discards the current loader and queries again, so a deleted playlist drops out of
            // the list.
            getLoaderManager().restartLoader(0, null, this);
        }

    }


    /*
     *  If the cursor passed to the adapter updates, update the UI
     */
    public void updateCursor(final Loader<Cursor> loader, final Cursor newCursor) {
        cursor = newCursor;
        adapter.swapCursor(newCursor);
    }


    /**
     *  The user selected a playlist, update the Action bar to show the current selection
     */
    public void updateActionMode() {

        if (selectedPlaylistId != null) {

            // The action mode lives on the application object and is reused if one is already
            // open, so a second long press only changes the title.
            if (app.getActionMode() == null) {
                app.setActionMode(activity.startSupportActionMode(actionModeCallback));
            }

            // Looks up the name of the selected id with a fresh query; since _ID is unique at most
            // one row matches.
            Cursor c = activity.getContentResolver().query(
                    Playlists.EXTERNAL_CONTENT_URI,
                    new String[] { Playlists.NAME }, Playlists._ID + " = " + selectedPlaylistId, null, null);

            c.moveToFirst();
            String selectedTitle = c.getString(c.getColumnIndex(Playlists.NAME));
            c.close();

            app.getActionMode().setTitle(selectedTitle);

        } else {
            // A null selection ends the action mode instead of titling it.
            clearSelection();
        }

    }       // end updateActionMode()


    /**
     *  Clear any currently selected playlist
     */
    public void clearSelection() {

        // Cleared before finish, which also triggers onDestroyActionMode.
        selectedPlaylistId = null;

        if (app.getActionMode() != null) {
            app.getActionMode().finish();
        }

    }


    /**
     *  Action mode callback handling the context menu of the selected playlist
     */
    protected ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.playlist_context, menu);

            return true;

        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // False because the menu does not change after onCreateActionMode.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {

            switch(item.getItemId()) {

                case R.id.delete_playlist:

                    // After deleting, the selection is nulled so updateActionMode takes the
                    // clearSelection path and finishes the mode; the list is then reloaded.
                    playlistManager.deletePlaylist(selectedPlaylistId);
                    selectedPlaylistId = null;
                    updateActionMode();
                    restartLoader();

                    break;

                case R.id.playlist_menu_play:

                    // If playback cannot start, nothing happens and the action mode stays open.
                    if (playlistManager.canStartPlayback()) {

                        Uri uri = Playlists.Members.getContentUri("external", selectedPlaylistId);
                        // Null projection returns all member columns, including AUDIO_ID, which
                        // loadQueue is given as the column to read.
                        Cursor cursor = contentResolver.query(uri, null, null, null, null);

                        // The playlist-mode queue is cleared first, so the loaded tracks replace
                        // it rather than being appended.
                        playlistManager.clearQueue(PlaylistManager.MODE_PLAYLIST);
                        playlistManager.loadQueue(PlaylistManager.MODE_PLAYLIST, cursor, Playlists.Members.AUDIO_ID);
                        selectedPlaylistId = null;

                        // Position 0 starts playback at the playlist's first member.
                        playQueue.setPosition(0);
                        playlistManager.startPlayback();
                        activity.onPlaybackStarted();

                        // Closed only after playback has started; queue code must not keep reading
                        // from this cursor later.
                        cursor.close();

                    }

                    break;

            }

            // False is returned in every case, including unmatched item ids.
            return false;

        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // Any way of closing the action mode, such as the back key, drops the selection.
            selectedPlaylistId = null;
        }

    };


    /*
     *  Cursor loader to fetch the list of playlists.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only id and name are loaded because rows show just the name; no selection, so all
        // playlists, sorted by name.
        return new CursorLoader(
                activity,
                Playlists.EXTERNAL_CONTENT_URI,
                new String[] { Playlists._ID, Playlists.NAME },
                null, null, Playlists.NAME
        );
    }


    /*
     *  Cursor adapter to manage the ListView
     */
    class PlaylistAdapter extends SimpleCursorAdapter {

        protected int layoutId;

        public PlaylistAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
            super(context, layout, c, from, to);
            layoutId = layout;
        }

        @Override
        public void bindView(View v, Context context, Cursor c) {
            // bindView and newView share bindPlaylistItem so new and recycled rows are filled the
            // same way.
            bindPlaylistItem(c, v);
        }

        @Override
        public View newView(Context context, Cursor c, ViewGroup parent) {
            View v = LayoutInflater.from(context).inflate(layoutId, parent, false);

            bindPlaylistItem(c, v);

            return v;
        }

        protected void bindPlaylistItem(final Cursor c, final View v) {

            String playlist = c.getString(c.getColumnIndex(MediaStore.Audio.Playlists.NAME));

            // Only the title view is set in this row layout.
            TextView title = (TextView) v.findViewById(R.id.title);
            title.setText(playlist);

        }

    }


    /*
     *  Observe when the cursor updates
     */
    @Override
    public void onLoadFinished(Loader loader, Object newCursor) {
        // The cast holds because onCreateLoader only creates a CursorLoader.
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

        // These fields must be set before setupListeners and initAdapter run; the casts throw if
        // the host or application are of other types.
        activity = (MainActivity) getActivity();
        app = (UIApplication) activity.getApplication();
        contentResolver = activity.getContentResolver();
        playlistManager = app.getPlaylistManager();
        playQueue = new PlayQueue(app);

        listView = (ListView) rootView.findViewById(android.R.id.list);

        setupListeners();
        initAdapter();

        return rootView;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the library_main entries to the options menu.
        inflater.inflate(R.menu.library_main, menu);
    }

}
