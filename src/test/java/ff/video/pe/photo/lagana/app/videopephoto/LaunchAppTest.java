package ff.video.pe.photo.lagana.app.videopephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ff.video.pe.photo.lagana.app.videopephoto.splashexit.SplashActivity;

/**
 * Starts the app as the launcher does and shows the home screen opening, with its ad place
 * filled. Run alone, it is the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchAppTest {

    @Test
    public void launcherLoadsSettingsAndOpensHome() {
        SplashActivity home = AppFlow.launch();
        System.out.println("Started " + home.getClass().getSimpleName() + ", the home screen");
        // The home screen's More button opens the MoreApps setting of res/raw/settings.json.
        home.findViewById(R.id.iv_more).performClick();
        Intent more = AppFlow.nextStarted();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals("https://play.google.com/store/apps", more.getDataString());
        FrameLayout adPlace = home.findViewById(R.id.fb_native_splash);
        assertTrue(adPlace.getChildAt(0) instanceof com.facebook.ads.AdView);
    }
}
