/*
 * Tests picking a video into the trimmer and cutting it. setUp launches home and writes a 4 s
 * clip. mediaStoreRow copies that clip into Robolectric's media store to get content uris, and
 * seconds() reads an output's length from the MP4 movie header through the isoparser library. The
 * tests cover how FilePathUtils resolves uris, a cut that starts at a key frame, and a non-MP4
 * file that ends in a toast instead of the editor.
 */
package ff.video.pe.photo.lagana.app.videopephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieHeaderBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import app.storage.FilePathUtils;
import app.storage.StorageDirs;
import ff.video.pe.photo.lagana.app.videopephoto.activity.TrimmerVideoActivity;
import ff.video.pe.photo.lagana.app.videopephoto.activity.VideoplayAvtivity;
import ff.video.pe.photo.lagana.app.videopephoto.splashexit.SplashActivity;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Picking a video and trimming it.
 */
@RunWith(RobolectricTestRunner.class)
public class TrimTest {

    private SplashActivity home;
    private File clip;

    @Before
    public void setUp() throws Exception {
        home = AppFlow.launch();
        // 4 s of video (key frames every 2 s) and sound.
        clip = AppFlow.video("clip.mp4", 4000);
    }

    /** Adds a copy of the clip to the device's media store and gives its row. */
    private Uri mediaStoreRow() throws Exception {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DISPLAY_NAME, "clip.mp4");
        // Inserts a row first and then writes the clip's bytes through the uri that the insert
        // returned, so the row points to a full copy of the clip.
        Uri uri = home.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        try (OutputStream out = home.getContentResolver().openOutputStream(uri)) {
            Files.copy(clip.toPath(), out);
        }
        return uri;
    }

    private void assertIsTheClip(String path) throws Exception {
        // Files.mismatch returns -1 only when the two files are byte-for-byte equal, so the
        // resolved path must hold the clip's exact content.
        assertEquals(-1, Files.mismatch(clip.toPath(), new File(path).toPath()));
    }

    private static double seconds(String path) throws Exception {
        try (IsoFile mp4 = new IsoFile(path)) {
            MovieHeaderBox header = mp4.getMovieBox().getMovieHeaderBox();
            // The header's duration is counted in timescale units, so dividing by the timescale
            // gives seconds. For example, 2000 units at a timescale of 1000 give 2.0.
            return (double) header.getDuration() / header.getTimescale();
        }
    }

    @Test
    public void pickedMediaStoreVideoOpensTheTrimmerWithItsPath() throws Exception {
        // A media-store pick must leave the static SplashActivity.videoPath pointing at a file
        // with the clip's bytes.
        AppFlow.pickVideo(home, mediaStoreRow());
        assertIsTheClip(SplashActivity.videoPath);
    }

    @Test
    public void filePathUtilsResolvesDocumentsAndGivesNullOtherwise() throws Exception {
        // An external-storage document id "primary:clip.mp4" must resolve to the clip's own path,
        // and a media document id "video:<row id>" to the file of that media row. An unknown
        // authority and an http uri both give null.
        Uri external = Uri.parse("content://com.android.externalstorage.documents/document/primary%3Aclip.mp4");
        assertEquals(clip.getPath(), FilePathUtils.getPath(home, external));
        Uri media = Uri.parse("content://com.android.providers.media.documents/document/video%3A" + mediaStoreRow().getLastPathSegment());
        assertIsTheClip(FilePathUtils.getPath(home, media));
        assertNull(FilePathUtils.getPath(home, Uri.parse("content://nothing.here/7")));
        assertNull(FilePathUtils.getPath(home, Uri.parse("http://example.com/clip.mp4")));
    }

    @Test
    public void saveCutsTheRangeFromAKeyFrameAndOpensTheEditorAndCancelCloses() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of every MediaPlayer that is created. The first one, which read the
        // clip's length, must end in the END state, meaning it was released.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        TrimmerVideoActivity trimmer = AppFlow.pickVideo(home, Uri.fromFile(clip));
        assertEquals(clip.getPath(), SplashActivity.videoPath);
        // The player that read the length is let go.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

        // Cutting from 2 s to 4 s writes a file of about 2 s into StorageDirs.tempVideoDir,
        // checked to within 0.1 s, and opens the editor with that file's path.
        AppFlow.trim(trimmer, 2, 4);
        Intent editor = AppFlow.awaitStarted();
        assertEquals(VideoplayAvtivity.class.getName(), editor.getComponent().getClassName());
        String trimmed = editor.getStringExtra("videopath");
        assertEquals(StorageDirs.tempVideoDir, new File(trimmed).getParentFile());
        assertEquals(2.0, seconds(trimmed), 0.1);

        // Second 1 is no key frame: the clip starts at the one before, second 0.
        AppFlow.trim(trimmer, 1, 3);
        // With key frames every 2 s, a cut from 1 s to 3 s starts at 0 s, so the output lasts
        // about 3 s.
        assertEquals(3.0, seconds(AppFlow.awaitStarted().getStringExtra("videopath")), 0.1);

        // Cancel finishes the trimmer.
        trimmer.findViewById(R.id.btCancelTrim).performClick();
        assertTrue(trimmer.isFinishing());
    }

    @Test
    public void aFileThatIsNotAnMp4ReachesShowMessageAndOpensNothing() throws Exception {
        // Trimming runs off the main thread, so the loop sleeps for 20 ms in real time and then
        // idles the looper, up to 500 times (10 s), until a toast appears. The toast must start
        // with "Can't trim this video", and no screen may be started.
        Files.write(clip.toPath(), "not a video".getBytes());
        TrimmerVideoActivity trimmer = AppFlow.pickVideo(home, Uri.fromFile(clip));
        AppFlow.trim(trimmer, 0, 2);
        for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Can't trim this video"));
        assertNull(AppFlow.nextStarted());
    }
}
