/*
 * Robolectric tests of the long-press actions on the playlists list, whose rows are Jazz (So What)
 * and Rock (Teardrop, then Windowlicker). longPress reads the mode that UIApplication holds. One
 * mode serves repeated long presses until it ends, and a new one follows finish or recreation.
 * Delete and Play each end the mode. A Play refused for lack of audio focus leaves the mode held
 * and the queue empty.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.provider.MediaStore.Audio.Media;
import android.provider.MediaStore.Audio.Playlists;
import android.support.v7.view.ActionMode;

import com.qualelia.musicdownplayer.MovieShowBox.ui.UIApplication;
import com.qualelia.musicdownplayer.R;
import com.qualelia.musicdownplayer.TinyMusic.MainActivity;
import com.qualelia.musicdownplayer.TinyMusic.player.PlayQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The contextual action bar of a long-pressed playlist: its title, Delete and Play. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistActionsTest {

    private ContentResolver resolver;
    private MainActivity activity;
    private UIApplication app;
    /**
     * Ids of Rock's tracks, for checking the queue and the player's data source.
     */
    private long teardrop, windowlicker;

    @Before
    public void setUp() {
        resolver = Phone.setUp();
        Phone.addTrack(resolver, "So What", "Miles Davis", "Kind of Blue", "Jazz");
        teardrop = Phone.addTrack(resolver, "Teardrop", "Massive Attack", "Mezzanine", "Rock");
        windowlicker = Phone.addTrack(resolver, "Windowlicker", "Aphex Twin", "Windowlicker", "Rock");
        activity = Phone.launch();
        app = (UIApplication) activity.getApplication();
    }

    /** Long-presses the playlist row at pos and gives the action mode that the app then holds. */
    private ActionMode longPress(int pos) {
        Phone.list(activity, R.id.playlists).getChildAt(pos).performLongClick();
        // Reads the mode the app holds rather than one the press returns, so every use also checks
        // that the press stored it.
        return app.getActionMode();
    }

    @Test
    public void longPressShowsTheBarTitledWithThePlaylist() {
        ActionMode mode = longPress(0);
        assertEquals("Jazz", mode.getTitle());
        // A second long press while the bar is up keeps the same mode and only retitles it.
        assertSame(mode, longPress(1));
        assertEquals("Rock", mode.getTitle());

        mode.finish();
        // Finishing clears the app's reference through MainActivity.onSupportActionModeFinished.
        assertNull(app.getActionMode());
        ActionMode next = longPress(0);
        assertNotSame(mode, next);
        assertEquals("Jazz", next.getTitle());

        // Recreating destroys the activity, whose onDestroy finishes the held mode, so the next
        // long press must make a new one.
        activity.recreate();
        activity = Phone.launch();
        assertNotSame(next, longPress(1));
        assertEquals("Rock", app.getActionMode().getTitle());
    }

    @Test
    public void deleteRemovesThePlaylistAndClosesTheBar() {
        // performIdentifierAction runs the menu item with this id as if it were chosen.
        longPress(0).getMenu().performIdentifierAction(R.id.delete_playlist, 0);
        assertNull(app.getActionMode());
        // Lets the list's loader deliver the changed playlists before the rows are read.
        Phone.settle(activity);
        assertEquals(Arrays.asList("Rock"), Phone.rows(Phone.list(activity, R.id.playlists)));
        try (Cursor c = resolver.query(Playlists.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
    }

    @Test
    public void playQueuesThePlaylistAndPlaysItsFirstTrack() {
        List<MediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer made, to check that exactly one is created.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Gives every data source an empty MediaInfo; without a provider, Robolectric's player
        // fails on a source it has no info for.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        PlayQueue queue = new PlayQueue(app);
        // A stale position 3, past the end of the two-track queue, must be reset to 0 by Play.
        queue.setPosition(3);

        longPress(1).getMenu().performIdentifierAction(R.id.playlist_menu_play, 0);

        assertEquals(Arrays.asList(teardrop, windowlicker), queue.getTracks());
        assertEquals(0, queue.getPosition());
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        // The player must be given Teardrop's media-store URI, the track at position 0.
        assertEquals(DataSource.toDataSource(app, ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, teardrop)),
                shadowOf(players.get(0)).getDataSource());
        assertNull(app.getActionMode());
    }

    @Test
    public void playDoesNothingWithoutAudioFocus() {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The next focus request is refused, so canStartPlayback gives false.
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);

        longPress(1).getMenu().performIdentifierAction(R.id.playlist_menu_play, 0);

        assertTrue(new PlayQueue(app).getTracks().isEmpty());
        assertTrue(players.isEmpty());
        // A refused Play leaves the bar open.
        assertNotNull(app.getActionMode());
    }
}
