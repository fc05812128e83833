/*
 * Checks that each home-screen button opens the right screen or sends the right intent, using
 * AppFlow to launch the app, answer permission prompts and collect started intents. creations is
 * the folder that the editor saves videos into, and saved() fills it with empty files that have
 * chosen modification times so that the list order can be tested.
 */
package ff.video.pe.photo.lagana.app.videopephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ff.video.pe.photo.lagana.app.videopephoto.activity.MyCreationActivity;
import ff.video.pe.photo.lagana.app.videopephoto.activity.VideoSaveActivity;
import ff.video.pe.photo.lagana.app.videopephoto.splashexit.FinishActivity;
import ff.video.pe.photo.lagana.app.videopephoto.splashexit.PolicyActivity;
import ff.video.pe.photo.lagana.app.videopephoto.splashexit.SplashActivity;

import java.io.File;
import java.io.InputStream;

/**
 * The home screen's own jobs: my creations, share, rate and more apps, policy and exit.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private SplashActivity home;
    private File creations;

    @Before
    public void setUp() {
        home = AppFlow.launch();
        // This is the same <external storage>/<app name>/ImageToVideo folder that EditorTest
        // expects saved videos in.
        creations = new File(Environment.getExternalStorageDirectory(), home.getString(R.string.app_name) + "/ImageToVideo");
    }

    /**
     * mkdirs comes first because the folder may not exist yet. createNewFile must return true, so
     * the name must be new. The modification time set here is what the list order is tested
     * against.
     */
    private File saved(String name, long modified) throws Exception {
        creations.mkdirs();
        File video = new File(creations, name);
        assertTrue(video.createNewFile());
        video.setLastModified(modified);
        return video;
    }

    @Test
    public void myCreationListsSavedVideosNewestFirstAndOpensOne() throws Exception {
        saved("1.mp4", 1_000_000L);
        File newest = saved("2.mp4", 2_000_000L);
        home.findViewById(R.id.iv_creation).performClick();
        AppFlow.answerPermissions(true);
        MyCreationActivity list = AppFlow.open(MyCreationActivity.class);
        ListView videos = list.findViewById(R.id.lv_creation);
        assertEquals(2, videos.getCount());
        assertEquals("2.mp4", videos.getItemAtPosition(0));
        shadowOf(videos).performItemClick(0);
        Intent open = AppFlow.nextStarted();
        assertEquals(VideoSaveActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(newest.getAbsolutePath(), open.getStringExtra("videopath"));
    }

    @Test
    public void refusedPermissionRunsNothingAndNoCreationsSaysSo() {
        home.findViewById(R.id.iv_creation).performClick();
        AppFlow.answerPermissions(false);
        assertNull(AppFlow.nextStarted());

        home.findViewById(R.id.iv_creation).performClick();
        AppFlow.answerPermissions(true);
        MyCreationActivity list = AppFlow.open(MyCreationActivity.class);
        assertEquals(View.VISIBLE, list.findViewById(R.id.txt_empty).getVisibility());
    }

    @Test
    public void shareSendsTheLauncherImageThroughTheFileProvider() throws Exception {
        home.findViewById(R.id.iv_share).performClick();
        AppFlow.answerPermissions(true);
        Intent chooser = AppFlow.nextStarted();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + home.getPackageName()));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("ff.video.pe.photo.lagana.app.videopephoto.provider", stream.getAuthority());
        try (InputStream in = home.getContentResolver().openInputStream(stream)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            BitmapFactory.decodeStream(in, null, options);
            assertEquals("image/png", options.outMimeType);
        }
    }

    @Test
    public void rateOpensTheStorePageAndRateAndMoreToastWithoutAStore() {
        home.findViewById(R.id.iv_rate).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=" + home.getPackageName(), AppFlow.nextStarted().getDataString());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        home.findViewById(R.id.iv_rate).performClick();
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        home.findViewById(R.id.iv_more).performClick();
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void privacyShowsThePolicy() {
        home.findViewById(R.id.iv_privacy).performClick();
        PolicyActivity policy = AppFlow.open(PolicyActivity.class);
        View root = policy.findViewById(android.R.id.content);
        TextView text = (TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) root).getChildAt(0)).getChildAt(0);
        assertTrue(text.getText().toString().contains("photos that you pick"));
    }

    @Test
    public void backAsksToExitNoReturnsHomeYesClosesTheApp() {
        home.onBackPressed();
        Activity ask = AppFlow.open(FinishActivity.class);
        ask.findViewById(R.id.btn_no).performClick();
        assertTrue(ask.isFinishing());
        assertTrue(!home.isFinishing());

        home.onBackPressed();
        ask = AppFlow.open(FinishActivity.class);
        ask.findViewById(R.id.btn_yes).performClick();
        assertTrue(ask.isFinishing());
    }
}
