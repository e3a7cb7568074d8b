/*
 * Robolectric tests of the library screen, run over four tracks in the media store that
 * Phone.setUp registers. Two tracks are by Massive Attack, Rock holds Teardrop and Windowlicker,
 * Jazz holds So What, and Angel is in no playlist. The tests check the rows and order of the
 * artists and playlists lists. They also check that a tap starts LibrarySongActivity for result,
 * showing the tapped artist's tracks or the playlist's tracks in play order. With no mounted
 * storage, a playlist tap starts nothing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Environment;
import android.provider.MediaStore.Audio.Playlists;
import android.widget.ListView;

import com.qualelia.musicdownplayer.R;
import com.qualelia.musicdownplayer.TinyMusic.LibrarySongActivity;
import com.qualelia.musicdownplayer.TinyMusic.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Arrays;

/** The library screen: its two lists, and the track list that a tap opens. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = Phone.setUp();
        Phone.addTrack(resolver, "Teardrop", "Massive Attack", "Mezzanine", "Rock");
        Phone.addTrack(resolver, "So What", "Miles Davis", "Kind of Blue", "Jazz");
        Phone.addTrack(resolver, "Angel", "Massive Attack", "Mezzanine", null);
        Phone.addTrack(resolver, "Windowlicker", "Aphex Twin", "Windowlicker", "Rock");
    }

    @Test
    public void startsWithBothLists() {
        MainActivity activity = Phone.launch();
        assertTrue(Phone.list(activity, R.id.artists).isShown());
        assertTrue(Phone.list(activity, R.id.playlists).isShown());
        // Three distinct artists and two playlists give three and two row views.
        assertEquals(3, Phone.list(activity, R.id.artists).getChildCount());
        assertEquals(2, Phone.list(activity, R.id.playlists).getChildCount());
    }

    @Test
    public void artistsShowOnceSortedWithTrackCounts() {
        // Massive Attack has Teardrop and Angel, hence (2); rows sort by name, so Aphex Twin comes
        // first though added last.
        assertEquals(Arrays.asList("Aphex Twin (1)", "Massive Attack (2)", "Miles Davis (1)"),
                Phone.rows(Phone.list(Phone.launch(), R.id.artists)));
    }

    @Test
    public void playlistsShowSortedByName() {
        // Rock was made first (id 1) and Jazz second, so this order comes from sorting by name,
        // not by id.
        assertEquals(Arrays.asList("Jazz", "Rock"), Phone.rows(Phone.list(Phone.launch(), R.id.playlists)));
    }

    @Test
    public void tappingAnArtistListsItsTracks() {
        // Row 1 of the sorted artists is Massive Attack.
        LibrarySongActivity songs = tap(Phone.launch(), R.id.artists, 1);
        assertEquals("Massive Attack", songs.getTitle().toString());
        assertEquals(Arrays.asList("Teardrop", "Angel"), Phone.rows((ListView) songs.findViewById(android.R.id.list)));
    }

    @Test
    public void tappingAPlaylistListsItsTracksInPlayOrder() {
        // Protection joins playlist 1, Rock, at play_order 0, ahead of Teardrop (1) and
        // Windowlicker (2), which addTrack numbered from count + 1.
        ContentValues first = new ContentValues();
        first.put(Playlists.Members.AUDIO_ID, Phone.addTrack(resolver, "Protection", "Massive Attack", "Protection", null));
        first.put(Playlists.Members.PLAY_ORDER, 0);
        resolver.insert(Playlists.Members.getContentUri("external", 1), first);

        // The playlists rows are Jazz, Rock, so row 1 is Rock.
        LibrarySongActivity songs = tap(Phone.launch(), R.id.playlists, 1);
        assertEquals("Rock", songs.getTitle().toString());
        // Protection comes first, though added last, because rows follow play_order 0, 1, 2.
        assertEquals(Arrays.asList("Protection", "Teardrop", "Windowlicker"),
                Phone.rows((ListView) songs.findViewById(android.R.id.list)));
    }

    @Test
    public void tappingAPlaylistOpensNothingWithoutStorage() {
        // Set after Phone.setUp, which marks storage mounted, so the tap sees removed storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertNull(tap(Phone.launch(), R.id.playlists, 0));
    }

    /** Taps the row at pos and starts the activity that the tap asked for; null when it asked for none. */
    private static LibrarySongActivity tap(MainActivity activity, int listId, int pos) {
        ListView list = Phone.list(activity, listId);
        // performItemClick calls the list's item click listener with the row view, position and
        // id, as a real tap does.
        list.performItemClick(list.getChildAt(pos), pos, list.getItemIdAtPosition(pos));
        // Robolectric records activities started for result instead of running them; null means
        // the tap started none.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started == null) {
            return null;
        }
        // Every tap is expected to start its activity with request code 9.
        assertEquals(9, started.requestCode);
        // setup() takes the recorded intent through create, start and resume, so onCreate runs its
        // query with that intent's extras.
        return Robolectric.buildActivity(LibrarySongActivity.class, started.intent).setup().get();
    }
}
