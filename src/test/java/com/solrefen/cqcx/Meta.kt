/*
 * Writes into the shadow package manager's own application info, which AdSwitch reads on each
 * call, so the value holds from the next read on.
 */
package com.solrefen.cqcx

import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Sets a meta-data value of the manifest, as another build of the app would have it. */
fun setMeta(key: String, value: Any) {
    val app = RuntimeEnvironment.getApplication()
    val meta = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData
    if (value is Boolean) meta.putBoolean(key, value) else meta.putString(key, value.toString())
}
