// Stand-in for the maker's base library (not served): a one-value callback.
package com.android.base.callback

fun interface Callback<T> {
    fun back(t: T)
}
