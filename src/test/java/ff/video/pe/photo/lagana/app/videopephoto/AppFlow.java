package ff.video.pe.photo.lagana.app.videopephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import ff.video.pe.photo.lagana.app.videopephoto.splashexit.LauncherActivity;
import ff.video.pe.photo.lagana.app.videopephoto.splashexit.SplashActivity;

/**
 * The host's part in the tests: it sends the launcher intent and starts the activities that the
 * app's intents name, as a device would.
 */
public final class AppFlow {

    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Starts the app from the launcher, on a fresh device: the libraries' static state is cleared. */
    public static SplashActivity launch() {
        ReflectionHelpers.setStaticField(Dexter.class, "instance", null);
        ReflectionHelpers.setStaticField(FFmpeg.class, "instance", null);
        Intent main = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull(main);
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class, main).setup().get();
        assertEquals(true, launcher.isFinishing());
        return open(SplashActivity.class);
    }

    /** Answers Dexter's storage request as the system dialog would. */
    public static void answerPermissions(boolean grant) {
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        }
        Activity dexter = open(DexterActivity.class);
        if (!grant) {
            nextStarted(); // the system's permission dialog
            dexter.onRequestPermissionsResult(42, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent of the last activity the app started, taken off the list. */
    public static Intent nextStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the activity that the app's next started intent names, which must be cls. */
    public static <T extends Activity> T open(Class<T> cls) {
        Intent next = nextStarted();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }
}
