// Stand-in for the ad SDK (not served): a plain one whose ads are solid-colour views.
package com.coohua.adsdkgroup.model;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import com.coohua.adsdkgroup.callback.AdEventListener;
import com.coohua.adsdkgroup.callback.DislikeListener;
import com.coohua.adsdkgroup.config.BaseAdRequestConfig;

/** An interstitial: a dialog holding a solid view of the requested size, closed by dismissing it. */
public class CAdData<T> {
    private final BaseAdRequestConfig config;
    private AdEventListener listener;

    public CAdData(BaseAdRequestConfig config) {
        this.config = config;
    }

    public int getECPM() {
        return 100;
    }

    public void setAdEventListener(AdEventListener listener) {
        this.listener = listener;
    }

    /** This stand-in offers no dislike choices, so the listener is never called. */
    public void setDislikeListener(DislikeListener listener) {
    }

    public void renderScreen(Activity activity) {
        float density = activity.getResources().getDisplayMetrics().density;
        View view = new View(activity);
        view.setBackgroundColor(0xFF1565C0);
        view.setOnClickListener(listener::onAdClick);
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(view, new ViewGroup.LayoutParams((int) (config.adWidth * density),
                (int) (config.adHeight * density)));
        dialog.setOnShowListener(d -> listener.onAdShow());
        dialog.setOnDismissListener(d -> listener.onAdClose());
        dialog.show();
    }
}
