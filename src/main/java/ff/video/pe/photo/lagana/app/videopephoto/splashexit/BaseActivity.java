/*
 * Static helpers that build one ad view each, look up its unit id in LauncherActivity.appSettings,
 * add it to the given container and request an ad. appSettings must already be filled by the
 * launcher before any helper runs.
 */
package ff.video.pe.photo.lagana.app.videopephoto.splashexit;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;

/**
 * Base of the app's screens. Its loaders put an ad view into a screen's container, with the unit
 * id from the settings.
 */
public class BaseActivity extends Activity {

    public static void loadNativeAd(Context context, FrameLayout container) {
        // An Audience Network view whose placement id comes from the fb_native setting.
        AdView adView = new AdView(context, LauncherActivity.appSettings.getString("fb_native"),
                AdSize.RECTANGLE_HEIGHT_250);
        container.addView(adView);
        adView.loadAd();
    }

    public static void loadBanner(Context context, FrameLayout container) {
        loadAdMobView(context, container, "admob_banner", com.google.android.gms.ads.AdSize.BANNER);
    }

    public static void loadAdMobAd(Context context, FrameLayout container) {
        loadAdMobView(context, container, "admob_native", com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);
    }

    /**
     * The banner and native loaders differ only in settings key and size.
     */
    private static void loadAdMobView(Context context, FrameLayout container, String unitKey,
                                      com.google.android.gms.ads.AdSize size) {
        com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(context);
        adView.setAdSize(size);
        adView.setAdUnitId(LauncherActivity.appSettings.getString(unitKey));
        // Each call adds a new view, so calling twice on one container shows two ads.
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
