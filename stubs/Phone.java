/*
 * The start: stands in for the phone that hosts the app, under Robolectric. It fills the media
 * store stand-in from a tab-separated file of tracks (title, artist, album, and optionally the
 * name of a playlist the track belongs to), marks external storage mounted, starts the launcher
 * activity and prints the rows of each list on its screen. Not a test; run it with
 *     mvn -q test -Dtest=Phone [-Dtracks=FILE]
 * Its helpers serve the tests too.
 */

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;
import android.provider.MediaStore.Audio.Playlists;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qualelia.musicdownplayer.R;
import com.qualelia.musicdownplayer.TinyMusic.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

@RunWith(RobolectricTestRunner.class)
public class Phone {

    @Test
    public void run() throws Exception {
        ContentResolver resolver = setUp();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("tracks", "stubs/tracks.tsv")))) {
            String[] fields = line.split("\t");
            if (fields.length >= 3) {
                addTrack(resolver, fields[0], fields[1], fields[2], fields.length > 3 ? fields[3] : null);
            }
        }
        MainActivity activity = launch();
        System.out.println("Artists");
        rows(list(activity, R.id.artists)).forEach(row -> System.out.println("    " + row));
        System.out.println("Playlists");
        rows(list(activity, R.id.playlists)).forEach(row -> System.out.println("    " + row));
    }

    /** Registers the media store stand-in and marks external storage mounted, as on a phone. */
    public static ContentResolver setUp() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // Every setUp marks storage mounted, where a phone reports its actual state; a test
        // needing another state sets it after this call.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** Adds a track, and adds it at the end of the named playlist (made when missing) unless null. */
    public static long addTrack(ContentResolver resolver, String title, String artist, String album, String playlist) {
        ContentValues track = new ContentValues();
        track.put(Media.TITLE, title);
        track.put(Media.ARTIST, artist);
        track.put(Media.ALBUM, album);
        long trackId = ContentUris.parseId(resolver.insert(Media.EXTERNAL_CONTENT_URI, track));
        if (playlist != null) {
            long playlistId;
            try (Cursor c = resolver.query(Playlists.EXTERNAL_CONTENT_URI, new String[] { Playlists._ID },
                    Playlists.NAME + " = ?", new String[] { playlist }, null)) {
                if (c.moveToFirst()) {
                    playlistId = c.getLong(0);
                } else {
                    ContentValues values = new ContentValues();
                    values.put(Playlists.NAME, playlist);
                    playlistId = ContentUris.parseId(resolver.insert(Playlists.EXTERNAL_CONTENT_URI, values));
                }
            }
            Uri members = Playlists.Members.getContentUri("external", playlistId);
            int count;
            try (Cursor c = resolver.query(members, null, null, null, null)) {
                count = c.getCount();
            }
            ContentValues member = new ContentValues();
            member.put(Playlists.Members.AUDIO_ID, trackId);
            member.put(Playlists.Members.PLAY_ORDER, count + 1);
            resolver.insert(members, member);
        }
        return trackId;
    }

    /** Starts the launcher activity and lets its lists load. */
    public static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(activity);
        return activity;
    }

    /** Runs the main looper until every fragment's loader has delivered, then lays out the screen. */
    public static void settle(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            for (int i = 0; i < 1000 && fragment.getLoaderManager().hasRunningLoaders(); i++) {
                shadowOf(getMainLooper()).idle();
                LockSupport.parkNanos(5_000_000);
            }
        }
        shadowOf(getMainLooper()).idle();
    }

    /** The list of a fragment on the screen: the fragment's view is its list. */
    public static ListView list(FragmentActivity activity, int fragmentId) {
        return (ListView) activity.findViewById(fragmentId);
    }

    /** The rows of a list as they show: the title, then the count where the row has one. */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            String title = ((TextView) row.findViewById(R.id.title)).getText().toString();
            String count = ((TextView) row.findViewById(R.id.count)).getText().toString();
            rows.add(count.isEmpty() ? title : title + " " + count);
        }
        return rows;
    }
}
