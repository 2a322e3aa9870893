/*
 * Handles the UI-status response by saving its flag to Pref, with a synchronous commit, and to the
 * bundle. It then always passes control to ChannelInit.checkPermissionThenGo. A null body or a
 * failed request falls back to requiring permission unless the SDK is disabled.
 */
package com.solrefen.cqcx.about_cocos.pager.initialize

import android.os.Bundle
import com.android.base.helper.Pref
import com.android.base.net.exception.ApiException
import com.solrefen.cqcx.buss.channel.AdSwitch
import com.solrefen.cqcx.net.observer.ApiObserver
import com.solrefen.cqcx.remote.model.VmMj
import io.reactivex.disposables.CompositeDisposable

internal class UiStatusSubscriber(
    private val bundle: Bundle,
    private val channelInit: ChannelInit,
    disposable: CompositeDisposable
) :
    ApiObserver<VmMj?>(disposable) {
    override fun onSuccess(info: VmMj?) {
        if (info != null) {
            if (info.uiStatus()) {
                bundle.putBoolean("status_ui_for_bundle", true)
                Pref.edit().putBoolean("ui_status", true).commit()
            } else {
                Pref.edit().putBoolean("ui_status", false).commit()
                bundle.putBoolean("status_ui_for_bundle", false)
            }
            // The server's needPermission value decides whether checkPermissionThenGo requests
            // permission with retry.
            channelInit.checkPermissionThenGo(info.needPermission())
        } else {
            channelInit.checkPermissionThenGo(!AdSwitch.isSdkDisabled())
        }
    }

    /**
     * A failure leaves the saved ui_status in Pref unchanged and only marks the bundle false.
     */
    override fun onFailure(apiException: ApiException) {
        super.onFailure(apiException)
        bundle.putBoolean("status_ui_for_bundle", false)
        channelInit.checkPermissionThenGo(!AdSwitch.isSdkDisabled())
    }
}
