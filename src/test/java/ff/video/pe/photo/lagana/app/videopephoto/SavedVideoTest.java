/*
 * Runs the whole app in one flow: it picks a 4 s clip, trims 0 to 2 s, opens the editor and saves.
 * On the saved screen it then checks the banner, the playback controls, the share intents, and the
 * home button, whose result is passed back through the editor and the trimmer to home. A second
 * test opens the saved screen directly with a video path and checks the toast for a share app that
 * is not installed.
 */
package ff.video.pe.photo.lagana.app.videopephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ff.video.pe.photo.lagana.app.videopephoto.activity.TrimmerVideoActivity;
import ff.video.pe.photo.lagana.app.videopephoto.activity.VideoSaveActivity;
import ff.video.pe.photo.lagana.app.videopephoto.activity.VideoplayAvtivity;
import ff.video.pe.photo.lagana.app.videopephoto.splashexit.SplashActivity;

import java.io.File;
import java.time.Duration;

/**
 * The saved-video screen: play, share, and home back through the editor and the trimmer.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedVideoTest {

    @Test
    public void savedVideoPlaysSharesAndHomeClosesEditorAndTrimmer() throws Exception {
        SplashActivity home = AppFlow.launch();
        TrimmerVideoActivity trimmer = AppFlow.pickVideo(home, Uri.fromFile(AppFlow.video("clip.mp4", 4000)));
        AppFlow.trim(trimmer, 0, 2);
        VideoplayAvtivity editor = AppFlow.openEditor(AppFlow.awaitStarted(), "x86");
        AppFlow.deviceFfmpeg(editor);
        editor.findViewById(R.id.btsave).performClick();
        VideoSaveActivity saved = AppFlow.open(VideoSaveActivity.class);
        // The banner place holds a Google Mobile Ads AdView.
        assertTrue(((FrameLayout) saved.findViewById(R.id.adMobView)).getChildAt(0) instanceof com.google.android.gms.ads.AdView);

        VideoView video = saved.findViewById(R.id.videoView);
        ImageView playPause = saved.findViewById(R.id.video_playpause);
        // Times are shown as h:m:s without padding, so a duration of 65000 ms reads "0:1:5" and a
        // position of 61000 ms reads "0:1:1".
        shadowOf(video).setDuration(65000);
        playPause.performClick();
        assertEquals(R.drawable.pause, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        video.seekTo(61000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(61000, ((SeekBar) saved.findViewById(R.id.playpause_seek)).getProgress());
        assertEquals("0:1:1", ((TextView) saved.findViewById(R.id.txt_currenttime)).getText().toString());
        assertEquals("0:1:5", ((TextView) saved.findViewById(R.id.txt_totaltime)).getText().toString());
        playPause.performClick();
        assertFalse(video.isPlaying());
        assertEquals(R.drawable.play, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        // After the screen is destroyed, a seek to 30000 must leave the seek bar at 61000, so the
        // updater stops with the activity.
        new Instrumentation().callActivityOnDestroy(saved);
        video.seekTo(30000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(61000, ((SeekBar) saved.findViewById(R.id.playpause_seek)).getProgress());

        // Both shares carry a file uri of the saved path. The WhatsApp share names its package
        // directly, while the more button wraps the same send in a chooser.
        Uri file = Uri.fromFile(new File(saved.getIntent().getStringExtra("videopath")));
        saved.findViewById(R.id.iv_whatsapp).performClick();
        Intent share = AppFlow.nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals(file, share.getParcelableExtra(Intent.EXTRA_STREAM));
        saved.findViewById(R.id.iv_more).performClick();
        Intent chooser = AppFlow.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(file, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));

        // Each returnResult hands a child screen's result to its parent, from the saved screen to
        // the editor, then to the trimmer, then to home. Home is then left with a ProgressDialog
        // that is not showing.
        saved.findViewById(R.id.bthome).performClick();
        AppFlow.returnResult(saved, editor);
        AppFlow.returnResult(editor, trimmer);
        AppFlow.returnResult(trimmer, home);
        Dialog homeAd = ShadowDialog.getLatestDialog();
        assertTrue(homeAd instanceof ProgressDialog);
        assertFalse(homeAd.isShowing());
    }

    @Test
    public void aShareTargetThatIsNotInstalledShowsItsToast() throws Exception {
        AppFlow.launch();
        File video = AppFlow.video("clip.mp4", 4000);
        VideoSaveActivity saved = org.robolectric.Robolectric.buildActivity(VideoSaveActivity.class,
                new Intent().putExtra("videopath", video.getPath())).setup().get();
        // checkActivities(true) makes the Instagram intent find no activity, and the app reacts by
        // showing its toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        saved.findViewById(R.id.iv_insta).performClick();
        assertEquals("Instagram doesn't installed", ShadowToast.getTextOfLatestToast());
    }
}
