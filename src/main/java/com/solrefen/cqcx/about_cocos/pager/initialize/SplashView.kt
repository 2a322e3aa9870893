/*
 * SplashActivity implements this; each call is one step a strategy asks the screen to take.
 */
package com.solrefen.cqcx.about_cocos.pager.initialize

/** The splash screen as the start-up strategies drive it. */
interface SplashView {
    fun showPermissionHint()
    fun applyForPermission(retry: Boolean)
    fun goMainGame()
    fun goLogin(isFirst: Boolean)
    fun showSplash(isRetry: Boolean)
}
