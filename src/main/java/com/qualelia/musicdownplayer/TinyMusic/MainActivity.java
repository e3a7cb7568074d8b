/*
 * Hosts the library screen and ends its contextual action bar, which UIApplication holds, when the
 * screen is destroyed or playback starts. It also drops the held reference once the bar ends, so a
 * later long press creates a new one.
 */
package com.qualelia.musicdownplayer.TinyMusic;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;

import com.qualelia.musicdownplayer.MovieShowBox.ui.UIApplication;
import com.qualelia.musicdownplayer.R;

/**
 * The library screen: the artists list above the playlists list. The layout adds both fragments,
 * and the fragment manager keeps them on recreation.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
    }


    /*
     *  The contextual action bar belongs to this screen: end it, so that the application does not
     *  keep it and the next screen's long press starts its own
     */
    @Override
    protected void onDestroy() {
        finishActionMode();
        super.onDestroy();
    }


    /*
     *  The contextual action bar has ended, so the next long press starts a new one
     */
    @Override
    public void onSupportActionModeFinished(ActionMode mode) {
        super.onSupportActionModeFinished(mode);
        ((UIApplication) getApplication()).setActionMode(null);
    }


    /*
     *  Playback has taken the selection, so the contextual action bar has nothing left to act on
     */
    public void onPlaybackStarted() {
        finishActionMode();
    }


    private void finishActionMode() {
        // The mode is read from the application, not kept here; finish() makes the framework call
        // onSupportActionModeFinished, which then clears the held reference.
        ActionMode actionMode = ((UIApplication) getApplication()).getActionMode();
        if (actionMode != null) {
            actionMode.finish();
        }
    }

}
