package im.weshine.gif.ui.activity.videoedit

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * The composing and upload progress of a new video, 0 to 100; it cannot be dismissed by the user.
 */
class UploadProgressDialog(activity: Activity) : Dialog(activity) {
    private lateinit var bar: ProgressBar
    private lateinit var label: TextView
    private var progress = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(false)
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.gravity = Gravity.CENTER
        root.setPadding(48, 48, 48, 48)
        label = TextView(context)
        bar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
        bar.max = 100
        root.addView(label)
        root.addView(bar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        setContentView(root)
        updateProgress(progress)
    }

    fun updateProgress(value: Int) {
        progress = value
        if (::bar.isInitialized) {
            bar.progress = value
            label.text = "正在发布 $value%"
        }
    }
}
