package im.weshine.gif.ui.activity.realname

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import im.weshine.gif.R
import im.weshine.gif.preference.UserPreference
import im.weshine.gif.utils.AppLogger
import java.util.regex.Pattern

class CertificationCallbackActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_certification_callback)

        val uri = intent.data
        // The callback URI carries the result in its query string; the whole brace-delimited JSON
        // after biz_content= is taken as one greedy match. A link without a query gives no match.
        val query = uri?.query ?: ""

        val pattern = Pattern.compile("biz_content=(\\{.*\\})")
        val matcher = pattern.matcher(query)

        // With no match bizContent is empty, which observers treat as no callback and ignore.
        val bizContent = if (matcher.find()) {
            matcher.group(1)
        } else {
            ""
        }

        AppLogger.log(bizContent)

        // Publishing through the shared preference lets the realname screen, still on the back
        // stack, pick up the result after this activity finishes.
        UserPreference.bizContent.value = bizContent

        finish()
    }
}
