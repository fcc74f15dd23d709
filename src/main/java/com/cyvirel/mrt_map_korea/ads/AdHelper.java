/*
 * Builds a banner AdView for the activity, sized LARGE_BANNER when large is true and BANNER
 * otherwise, adds it to the given container and then requests an ad.
 */
package com.cyvirel.mrt_map_korea.ads;

import android.app.Activity;
import android.widget.FrameLayout;

import com.cyvirel.mrt_map_korea.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Loads a banner ad into a container.
 */
public class AdHelper {
    /**
     * Each call adds one more AdView to the container without removing earlier children.
     */
    public static void loadBanner(Activity act, FrameLayout container, boolean large) {
        AdView adView = new AdView(act);
        adView.setAdUnitId(act.getString(R.string.banner_ad_unit_id));
        adView.setAdSize(large ? AdSize.LARGE_BANNER : AdSize.BANNER);
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
