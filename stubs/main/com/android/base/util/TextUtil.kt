// Stand-in for the maker's base library (not served): text checks.
package com.android.base.util

object TextUtil {
    fun isEmpty(text: CharSequence?): Boolean = text.isNullOrEmpty()
}
