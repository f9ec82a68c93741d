@file:JvmName("ActivitySettingSynthetic")
package kotlinx.android.synthetic.main.activity_setting

import android.app.Activity
import android.view.View
import android.widget.TextView
import im.weshine.gif.R

// The views of layout activity_setting, looked up by id (the Android Extensions plugin's form).
val Activity.vBindPhone: View get() = findViewById(R.id.vBindPhone)
/**
 * Looked up again on each read, with nothing cached, so it only works once this layout is the
 * activity's content.
 */
val Activity.tvPhone: TextView get() = findViewById(R.id.tvPhone)
