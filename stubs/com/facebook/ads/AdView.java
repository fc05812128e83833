// Stand-in for the Facebook Audience Network SDK, which is not rebuilt here: an empty ad view
// for a placement. As offline, loadAd() never fills it.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void loadAd() {
    }
}
