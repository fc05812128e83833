/*
 * Serves as the app's home screen: it wires six image buttons and routes each tap to a video
 * picker, a saved-creations screen, a share sheet, a policy page or a store link. Taps that need
 * storage go through pendingAction, which onClick sets before the Dexter permission request and
 * which the permission callback reads to choose the action; below Android M the action runs
 * directly. A picked video's path is kept in videoPath, then a Facebook interstitial may load and
 * show, and TrimmerVideoActivity opens once that ad is dismissed or fails. Settings from
 * LauncherActivity.appSettings give the ad unit ids and switch each ad on or off.
 */
package ff.video.pe.photo.lagana.app.videopephoto.splashexit;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import app.storage.FilePathUtils;

import ff.video.pe.photo.lagana.app.videopephoto.R;
import ff.video.pe.photo.lagana.app.videopephoto.activity.MyCreationActivity;
import ff.video.pe.photo.lagana.app.videopephoto.activity.TrimmerVideoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class SplashActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set once in initViews; this activity is the click listener for all six.
     */
    private ImageView startButton, shareButton, creationButton,
            rateButton, privacyButton, moreButton;

    /**
     * Static, so it is shared rather than held per instance; TrimmerVideoActivity is started with
     * no extras, so this field is the only place this code puts the chosen path.
     */
    public static String videoPath;
    /**
     * Written only by shareAppImage, which builds a new Uri on every share.
     */
    private Uri shareUri;
    /**
     * startProgressDialog is made once in onCreate; homeProgressDialog is rebuilt on each
     * successful return from the trimmer, and loadHomeInterstitial runs only after that, so its
     * listener always finds a dialog.
     */
    private ProgressDialog startProgressDialog, homeProgressDialog;
    /**
     * Each load call replaces the instance, and the listeners reach the newest one through these
     * fields.
     */
    private InterstitialAd startInterstitialAd, homeInterstitialAd;
    private com.google.android.gms.ads.InterstitialAd admobInterstitial;
    /**
     * 1 opens the video picker, 2 opens MyCreationActivity, and any other value shares the app
     * image.
     */
    int pendingAction;


    /**
     * Must run after setContentView, because the ids are looked up in that layout; a missing view
     * gives null and setOnClickListener would then throw.
     */
    private void initViews() {
        rateButton = findViewById(R.id.iv_rate);
        privacyButton = findViewById(R.id.iv_privacy);
        moreButton = findViewById(R.id.iv_more);
        rateButton.setOnClickListener(this);
        privacyButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        startButton = findViewById(R.id.iv_start);
        shareButton = findViewById(R.id.iv_share);
        creationButton = findViewById(R.id.iv_creation);
        startButton.setOnClickListener(this);
        creationButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    /**
     * The unit id comes from the "start_admob_inter" setting. onAdClosed() requests a fresh load, so an
     * instance is made ready again without another call from here.
     */
    private void createAdmobInterstitial(Context context) {
        admobInterstitial = new com.google.android.gms.ads.InterstitialAd(context);
        admobInterstitial.setAdUnitId(LauncherActivity.appSettings.getString("start_admob_inter"));
        admobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                loadAdmobInterstitial();
            }

            // No reload follows a failed load: loadAdmobInterstitial runs only from onCreate and
            // onAdClosed, so showAdmobInterstitial does nothing until some ad has loaded.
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
     * Skipped when there is no instance or when isLoaded() is already true, so a ready instance is not
     * reloaded.
     */
    private void loadAdmobInterstitial() {
        if (admobInterstitial != null && !admobInterstitial.isLoaded()) {
            admobInterstitial.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Loads and then shows the start ad at once; both ways the ad can end, a dismissal or a load
     * error, close the progress dialog and start TrimmerVideoActivity, so the trimmer opens either
     * way.
     */
    private void loadStartInterstitial() {
        // Instantiate an InterstitialAd object.
        startInterstitialAd = new InterstitialAd(this, LauncherActivity.appSettings.getString("start_fb_inter"));
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
                Log.e("hello", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                if (startProgressDialog.isShowing()) {
                    startProgressDialog.dismiss();
                }
                Intent intent = new Intent(SplashActivity.this, TrimmerVideoActivity.class);
                // Request code 123 is what onActivityResult matches to load the home ad when the
                // trimmer returns RESULT_OK.
                startActivityForResult(intent, 123);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e("hello", "Interstitial ad failed to load: " + adError.getErrorMessage());
                if (startProgressDialog.isShowing()) {
                    startProgressDialog.dismiss();
                }
                Intent intent = new Intent(SplashActivity.this, TrimmerVideoActivity.class);
                startActivityForResult(intent, 123);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d("hello", "Interstitial ad is loaded and ready to be displayed!");
                if (startProgressDialog.isShowing()) {
                    startProgressDialog.dismiss();
                }
                // The trimmer is not started here; it waits for onInterstitialDismissed, so it
                // opens only after the user closes the ad.
                startInterstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d("hello", "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d("hello", "Interstitial ad impression logged!");
            }
        };
        startInterstitialAd.setAdListener(interstitialAdListener);
        // load the ad
        startInterstitialAd.loadAd();
    }

    /**
     * Same load-then-show pattern as loadStartInterstitial with the home_fb_inter unit, but no
     * screen follows: dismissal and errors only close homeProgressDialog and leave the user here.
     */
    private void loadHomeInterstitial() {
        // Instantiate an InterstitialAd object.
        homeInterstitialAd = new InterstitialAd(this, LauncherActivity.appSettings.getString("home_fb_inter"));
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
                Log.e("hello", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                if (homeProgressDialog.isShowing()) {
                    homeProgressDialog.dismiss();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e("hello", "Interstitial ad failed to load: " + adError.getErrorMessage());
                if (homeProgressDialog.isShowing()) {
                    homeProgressDialog.dismiss();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d("hello", "Interstitial ad is loaded and ready to be displayed!");
                if (homeProgressDialog.isShowing()) {
                    homeProgressDialog.dismiss();
                }
                homeInterstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d("hello", "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d("hello", "Interstitial ad impression logged!");
            }
        };
        homeInterstitialAd.setAdListener(interstitialAdListener);
        // load the ad
        homeInterstitialAd.loadAd();
    }


    /**
     * Does nothing unless isLoaded() is true, so the caller never waits for a load.
     */
    private void showAdmobInterstitial() {
        if (admobInterstitial != null && admobInterstitial.isLoaded()) {
            admobInterstitial.show();
        }
    }


    /**
     * Asks for read and write storage together and acts on pendingAction only when both are
     * granted; a denial does nothing. For example, a creations tap sets pendingAction to 2, and
     * after both grants MyCreationActivity opens and an AdMob ad is shown if one has loaded.
     */
    public void requestStoragePermissions() {
        Dexter.withActivity(SplashActivity.this)
                .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                            if (pendingAction == 1) {
                                Intent intent = new Intent();
                                intent.setType("video/*");
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                // Request code 2 is what onActivityResult matches to read the
                                // chosen video.
                                startActivityForResult(Intent.createChooser(intent, "Select Video"), 2);

                            } else if (pendingAction == 2) {
                                startActivity(new Intent(SplashActivity.this, MyCreationActivity.class));
                                showAdmobInterstitial();

                            } else {
                                shareAppImage();
                            }
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Goes straight on to the system prompt without showing any explanation
                        // first.
                        token.continuePermissionRequest();
                    }
                })
                .check();
    }

    /**
     * Writes the launcher foreground at full PNG quality to image.png in the external cache,
     * overwriting the previous copy, then shares it with the store link as text. A write failure
     * is rethrown unchecked, so no chooser opens.
     */
    public void shareAppImage() {

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_foreground);
        File image = new File(getExternalCacheDir() + "/image.png");
        try (FileOutputStream outputStream = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

            outputStream.flush();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
        // From M on, a content Uri from the FileProvider is used; this authority must match the
        // provider declared for the app, or getUriForFile throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            shareUri = FileProvider.getUriForFile(
                    this,
                    "ff.video.pe.photo.lagana.app.videopephoto.provider",
                    image);
        } else {
            // Older versions share the plain file Uri.
            shareUri = Uri.fromFile(image);
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
        startActivity(Intent.createChooser(shareIntent, "Share Image using"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView; the platform rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        // The AdMob instance exists only when this flag is true; otherwise the null check in
        // showAdmobInterstitial makes it do nothing.
        if (LauncherActivity.appSettings.getBoolean("is_start_admobinter")) {
            createAdmobInterstitial(this);
            loadAdmobInterstitial();
        }
        // Facebook Progressbar
        startProgressDialog = new ProgressDialog(this);
        startProgressDialog.setMessage("Ads Loading Please Wait....");
        loadNativeAd(this, findViewById(R.id.fb_native_splash));
        initViews();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the trimmer returns RESULT_OK, the home ad loads behind a new dialog, but only when
        // the Facebook flag is on.
        if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
            homeProgressDialog = new ProgressDialog(this);
            homeProgressDialog.setMessage("Ads Loading Please Wait....");
            if (LauncherActivity.appSettings.getBoolean("is_start_fbinter")) {
                homeProgressDialog.show();
                loadHomeInterstitial();
            }
        }
        // Only data is checked, not resultCode, so a picker that returns no data is ignored. With
        // is_start_fbinter true the path is stored, the dialog shows and the ad listener opens the
        // trimmer; with it false the trimmer opens at once.
        if (requestCode == 2 && data != null) {
            videoPath = FilePathUtils.getPath(this, data.getData());
            if (LauncherActivity.appSettings.getBoolean("is_start_fbinter")) {
                startProgressDialog.show();
                loadStartInterstitial();

            } else {
                Intent intent = new Intent(SplashActivity.this, TrimmerVideoActivity.class);
                startActivityForResult(intent, 123);
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Without a call to super or finish, back opens FinishActivity and leaves this activity on
        // the stack.
        startActivity(new Intent(this, FinishActivity.class));
    }

    /**
     * The storage buttons set pendingAction before asking for permissions so that the asynchronous
     * callback knows what to run; below M each runs its action directly.
     */
    @Override
    public void onClick(View v) {
        Uri uri;
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_start:
                pendingAction = 1;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestStoragePermissions();
                } else {
                    intent = new Intent();
                    intent.setType("video/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, "Select Video"), 2);
                }
                break;

            case R.id.iv_more:
                // The link comes from the MoreApps setting; if no app can open it, a toast appears
                // in place of the crash.
                uri = Uri.parse(LauncherActivity.appSettings.getString("MoreApps"));
                intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.iv_creation:
                pendingAction = 2;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestStoragePermissions();
                } else {
                    startActivity(new Intent(SplashActivity.this, MyCreationActivity.class));
                    showAdmobInterstitial();
                }
                break;

            case R.id.iv_share:
                // 0 reaches the share branch in the permission callback, as would any value other
                // than 1 or 2.
                pendingAction = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestStoragePermissions();
                } else {
                    shareAppImage();
                }
                break;

            case R.id.iv_privacy:
                startActivity(new Intent(this, PolicyActivity.class));
                break;

            case R.id.iv_rate:
                // Built from this app's package name, so the link always points at the installed
                // app's store page.
                uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
                break;

            default:
                break;
        }
    }
}
