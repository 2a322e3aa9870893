// Stand-in for the ad SDK (not served): a plain one whose ads are solid-colour views.
package com.coohua.adsdkgroup.callback;

public interface AdLoadCallback<T> {
    void onAdLoad(T data);

    void onAdFail(String message);
}
