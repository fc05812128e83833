package ff.video.pe.photo.lagana.app.videopephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.widget.SeekBar;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import ff.video.pe.photo.lagana.app.videopephoto.activity.TrimmerVideoActivity;
import ff.video.pe.photo.lagana.app.videopephoto.activity.VideoplayAvtivity;

import ff.video.pe.photo.lagana.app.videopephoto.splashexit.LauncherActivity;
import ff.video.pe.photo.lagana.app.videopephoto.splashexit.SplashActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.locks.LockSupport;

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
        Intent next = awaitStarted();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** Waits for the app's next started intent, which may come from a background thread. */
    public static Intent awaitStarted() {
        for (int i = 0; i < 1500; i++) {
            Intent next = nextStarted();
            if (next != null) {
                return next;
            }
            LockSupport.parkNanos(20_000_000L);
        }
        fail("no activity started");
        return null;
    }

    /** Copies a test file onto the device's storage. */
    public static File file(String resource) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), resource);
        try (InputStream in = AppFlow.class.getResourceAsStream("/" + resource)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /** Copies a test video onto the device's storage; the media shadows tell its length. */
    public static File video(String resource, int millis) throws Exception {
        File file = file(resource);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(millis, 0));
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + millis);
        return file;
    }

    /** Taps Start on home, grants storage and answers the video chooser with uri. */
    public static TrimmerVideoActivity pickVideo(SplashActivity home, Uri uri) {
        home.findViewById(R.id.iv_start).performClick();
        answerPermissions(true);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        return open(TrimmerVideoActivity.class);
    }

    /** Chooses start to end seconds on the trimmer and taps Save. */
    public static void trim(Activity trimmer, int start, int end) {
        ((SeekBar) trimmer.findViewById(R.id.startBar)).setProgress(start);
        ((SeekBar) trimmer.findViewById(R.id.endBar)).setProgress(end);
        trimmer.findViewById(R.id.btSaveTrim).performClick();
    }

    /** Opens the editor that the trimmer started, on a device with the given ABI. */
    public static VideoplayAvtivity openEditor(Intent intent, String abi) {
        assertEquals(VideoplayAvtivity.class.getName(), intent.getComponent().getClassName());
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", abi);
        VideoplayAvtivity editor = Robolectric.buildActivity(VideoplayAvtivity.class, intent).setup().get();
        // FFmpeg.getInstance's debug check masks the app's flags in place (flags &= FLAG_DEBUGGABLE),
        // which unlists the app on this host; a device keeps that record elsewhere.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_INSTALLED;
        return editor;
    }

    /**
     * Puts a stand-in for the device's ffmpeg over the binary that the editor loaded, which this
     * host can't run: it copies the input video ($3) to the output (the last argument).
     */
    public static void deviceFfmpeg(Activity editor) throws Exception {
        AsyncTask<?, ?, ?> load = ReflectionHelpers.getField(FFmpeg.getInstance(editor), "ffmpegLoadLibraryAsyncTask");
        for (int i = 0; i < 1500 && load.getStatus() != AsyncTask.Status.FINISHED; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(20_000_000L);
        }
        File binary = new File(editor.getFilesDir(), "ffmpeg");
        Files.write(binary.toPath(), "#!/bin/sh\nfor out; do :; done\ncp \"$3\" \"$out\"\n".getBytes());
        assertEquals(true, binary.setExecutable(true));
    }

    /** From home through the trimmer (seconds 0 to 2 of the clip) to the editor, on an x86 device. */
    public static VideoplayAvtivity editor(SplashActivity home) throws Exception {
        trim(pickVideo(home, Uri.fromFile(video("clip.mp4", 4000))), 0, 2);
        return openEditor(awaitStarted(), "x86");
    }

    /** Hands the result of a finished activity to the one that started it. */
    public static void returnResult(Activity finished, Activity caller) {
        assertEquals(true, finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
