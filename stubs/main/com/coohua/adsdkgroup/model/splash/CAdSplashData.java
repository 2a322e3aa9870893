// Stand-in for the ad SDK (not served): a plain one whose ads are solid-colour views.
package com.coohua.adsdkgroup.model.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import com.solrefen.cqcx.support_buss.ad.loader.SplashAdListener;

/** A splash ad: a solid view filling the container; a tap is a click, and its time is over after 3 s. */
public class CAdSplashData<T> {
    private SplashAdListener listener;

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    public void renderSplash(Activity activity, ViewGroup container) {
        View view = new View(activity);
        view.setBackgroundColor(0xFFFF8F00);
        view.setOnClickListener(v -> listener.onAdClicked());
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        listener.onAdShow();
        new Handler(Looper.getMainLooper()).postDelayed(listener::onAdTimeOver, 3000);
    }
}
