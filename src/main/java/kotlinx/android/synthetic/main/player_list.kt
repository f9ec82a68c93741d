@file:JvmName("PlayerListSynthetic")
package kotlinx.android.synthetic.main.player_list

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import im.weshine.gif.R

// The views of layout player_list, looked up by id (the Android Extensions plugin's form).
val Activity.recycle_view: RecyclerView get() = findViewById(R.id.recycle_view)
/**
 * These names keep the layout's snake_case ids, unlike the camelCase properties of the other
 * layouts.
 */
val Activity.btn_back: ImageView get() = findViewById(R.id.btn_back)
val Activity.text_error: TextView get() = findViewById(R.id.text_error)
val Activity.image_error: ImageView get() = findViewById(R.id.image_error)
