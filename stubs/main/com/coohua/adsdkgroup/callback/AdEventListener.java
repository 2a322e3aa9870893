// Stand-in for the ad SDK (not served): a plain one whose ads are solid-colour views.
package com.coohua.adsdkgroup.callback;

import android.view.View;

public interface AdEventListener {
    void onAdComplete();

    void onAdClick(View view);

    void onAdShow();

    void onADStatusChanged();

    void onAdSkip();

    void onAdClose();

    void onRenderFail();
}
