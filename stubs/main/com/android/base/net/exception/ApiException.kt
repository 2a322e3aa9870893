// Stand-in for the maker's base library (not served): a failed backend call.
package com.android.base.net.exception

class ApiException(val code: Int, val displayMessage: String) : Exception(displayMessage)
