/*
 * Trimming screen that reads a video's length, sets up the trimming timeline view with it, and
 * handles trim events. When a trim finishes, it opens the player activity with the output path
 * under request code 123 and shows an interstitial if one has loaded. A RESULT_OK from that player
 * makes this screen finish with RESULT_OK as well. The interstitial is only created and requested
 * when the "is_start_admobinter" setting is true, and it is requested again each time one is
 * closed. The video path comes from a static field on SplashActivity, not from the intent extras.
 */
package ff.video.pe.photo.lagana.app.videopephoto.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import ff.video.pe.photo.lagana.app.videopephoto.R;
import ff.video.pe.photo.lagana.app.videopephoto.knowledge4.video_trimmer.knowledge4.videotrimmer.K4LVideoTrimmer;
import ff.video.pe.photo.lagana.app.videopephoto.splashexit.BaseActivity;
import ff.video.pe.photo.lagana.app.videopephoto.splashexit.LauncherActivity;
import ff.video.pe.photo.lagana.app.videopephoto.splashexit.SplashActivity;

import trimmer.OnK4LVideoListener;
import trimmer.OnTrimVideoListener;

public class TrimmerVideoActivity extends BaseActivity implements OnTrimVideoListener, OnK4LVideoListener {

    private K4LVideoTrimmer trimmer;

    private InterstitialAd interstitialAd;
    /**
     * Creates the interstitial with the unit id from the "trimdone_admob_inter" setting and
     * attaches listeners; it requests nothing, so loadAd must be called afterwards.
     */
    private void loadInterstitial(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(LauncherActivity.appSettings.getString("trimdone_admob_inter"));
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                // Requests the next ad right after one is dismissed, so a later trim can show
                // another.
                loadAd();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }
        });
    }
    /**
     * Requests only when an ad object exists and is not already loaded, which avoids duplicate
     * requests; it does nothing when the setting left interstitialAd null.
     */
    private void loadAd() {
        if (interstitialAd != null && !interstitialAd.isLoaded()) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }
    /**
     * Does nothing if no ad is ready, so the trim flow never waits on ads.
     */
    private void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public void showMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(TrimmerVideoActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onTrimStarted() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public void onCancelled() {

    }

    @Override
    public void onVideoTrimmed(Uri contentUri) {
        Intent intent = new Intent(TrimmerVideoActivity.this, VideoplayAvtivity.class);
        // Passes only the path part of the content URI, under the "videopath" key.
        intent.putExtra("videopath", contentUri.getPath());
        // Request code 123 is matched in onActivityResult.
        startActivityForResult(intent, 123);
        showInterstitial();
    }

    @Override
    public void closeTrimmer() {
        trimmer.destroy();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the player is passed upward; any other result leaves this
        // screen open.
        if (requestCode == 123 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trimmer);

        BaseActivity.loadNativeAd(TrimmerVideoActivity.this, findViewById(R.id.fbnative));
        if (LauncherActivity.appSettings.getBoolean("is_start_admobinter")) {
            loadInterstitial(TrimmerVideoActivity.this);
            loadAd();
        }

        String videopath = "";
        if (getIntent() != null) {
            videopath = SplashActivity.videoPath;
        }

        // A temporary MediaPlayer reads the length in milliseconds, which is then cut to whole
        // seconds, e.g. 125400 ms becomes 125. The player is released right away.
        MediaPlayer mp = MediaPlayer.create(TrimmerVideoActivity.this, Uri.parse(videopath));
        int duration = mp.getDuration() / 1000;
        mp.release();

        trimmer = findViewById(R.id.timeLine);
        // The timeline is configured only if the layout provides it.
        if (trimmer != null) {

            trimmer.setOnTrimVideoListener(this);
            trimmer.setOnK4LVideoListener(this);
            trimmer.setVideoURI(Uri.parse(videopath));
            trimmer.setVideoInformationVisibility(true);
            // The maximum trim length is the full clip length in seconds, so the whole video can
            // be selected.
            trimmer.setMaxDuration(duration);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
