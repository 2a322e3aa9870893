// Stand-ins for the screens this part hands over to: the game (the Cocos engine) and the login
// screen, each one label.
package com.solrefen.cqcx.about_cocos.pager

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import com.solrefen.cqcx.R

open class LabelActivity(private val label: Int) : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { setText(label) })
    }
}

class GameActivity : LabelActivity(R.string.game)

class LoginActivity : LabelActivity(R.string.login)
