// Stand-in for the ad SDK (not served): a plain one whose ads are solid-colour views.
package com.coohua.adsdkgroup.callback;

public interface DislikeListener {
    void onCancel();

    void onSelected(int position, String value);
}
