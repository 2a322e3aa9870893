// Stand-in for the maker's base library (not served): the Application that the app extends.
package com.android.base.application

import android.app.Application

open class BaseApp : Application() {
    override fun onCreate() {
        super.onCreate()
        app = this
    }

    companion object {
        private lateinit var app: BaseApp

        @JvmStatic
        fun instance(): BaseApp = app
    }
}
