// Stand-in for the ad SDK (not served): a plain one whose ads are solid-colour views.
package com.coohua.adsdkgroup.loader;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.coohua.adsdkgroup.callback.AdLoadCallback;
import com.coohua.adsdkgroup.config.BaseAdRequestConfig;
import com.coohua.adsdkgroup.model.CAdData;
import com.coohua.adsdkgroup.model.splash.CAdSplashData;

/** Answers on the main looper; a load fails before init or without a position. */
public final class SdkAdLoader {
    private static boolean ready;

    public static void init(Context context) {
        ready = true;
    }

    public static void loadSplash(Activity activity, int adType, boolean gold, String posId, int position,
                                  AdLoadCallback<CAdSplashData<?>> callback) {
        answer(callback, posId == null || posId.isEmpty(), new CAdSplashData<>());
    }

    public static void loadInsertAd(Activity activity, BaseAdRequestConfig config, AdLoadCallback<CAdData<?>> callback) {
        answer(callback, config.requestPosId <= 0, new CAdData<>(config));
    }

    private static <T> void answer(AdLoadCallback<T> callback, boolean noPosition, T ad) {
        String error = !ready ? "ad SDK not set up" : noPosition ? "no ad position" : null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) callback.onAdFail(error);
            else callback.onAdLoad(ad);
        });
    }
}
