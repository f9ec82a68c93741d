@file:JvmName("ActivityUserRealnameSynthetic")
package kotlinx.android.synthetic.main.activity_user_realname

import android.app.Activity
import android.view.View
import android.widget.EditText
import im.weshine.gif.R

// The views of layout activity_user_realname, looked up by id (the Android Extensions plugin's form).
val Activity.etRealName: EditText get() = findViewById(R.id.etRealName)
/**
 * Every read searches the window's view tree again. frag_withdrawal has an etRealName property
 * with the same name.
 */
val Activity.etIdCode: EditText get() = findViewById(R.id.etIdCode)
val Activity.vSubmit: View get() = findViewById(R.id.vSubmit)
