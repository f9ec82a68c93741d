/*
 * A dialog click listener that ignores every click, whichever button is pressed.
 */
package im.weshine.gif.ui.activity.videorecord

import android.content.DialogInterface

internal object NoOpDialogListener :DialogInterface.OnClickListener{
    override fun onClick(dialogInterface: DialogInterface, which: Int) {

    }

}
