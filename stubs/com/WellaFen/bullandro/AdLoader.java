// Stand-in for the ad network: no ads are fetched; a plain "Ad" placeholder banner shows where one would.
package com.WellaFen.bullandro;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.WellaFen.bullandro.ads.AdConfig;

public class AdLoader {
    public static void loadAd(Activity activity, LinearLayout layout) {
        loadAd(activity, layout, AdConfig.CONTENT);
    }

    public static void loadAd(Activity activity, LinearLayout layout, int placement) {
        if (layout == null) {
            return;
        }
        final TextView banner = new TextView(activity);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(Color.DKGRAY);
        layout.removeAllViews();
        layout.addView(banner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * activity.getResources().getDisplayMetrics().density)));
    }
}
