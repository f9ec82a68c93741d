package im.weshine.gif.utils.ext

import android.view.View

fun View.click(action: () -> Unit) = setOnClickListener { action() }
