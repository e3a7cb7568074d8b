/*
 * Keeps two objects for the whole process: the action mode that a long press on the library screen
 * stores and MainActivity clears, and one PlaylistManager.
 */
package com.qualelia.musicdownplayer.MovieShowBox.ui;

import android.app.Application;
import android.support.v7.view.ActionMode;

import com.qualelia.musicdownplayer.TinyMusic.player.PlaylistManager;

/**
 * The application. Holds the one contextual action mode of the library screen and the one
 * PlaylistManager.
 */
public class UIApplication extends Application {

    private ActionMode actionMode;

    private PlaylistManager playlistManager;


    public ActionMode getActionMode() {
        return actionMode;
    }


    public void setActionMode(ActionMode actionMode) {
        this.actionMode = actionMode;
    }


    public PlaylistManager getPlaylistManager() {
        // Made on first request and then reused, so every caller shares its one MediaPlayer and
        // stored queue.
        if (playlistManager == null) {
            playlistManager = new PlaylistManager(this);
        }
        return playlistManager;
    }

}
