/*
 * Progress callback that logs a Music's download progress and republishes it through
 * musicSelection so observers can redraw it.
 */
package im.weshine.gif.ui.activity.videoedit

import im.weshine.gif.bean.Music
import im.weshine.gif.utils.AppLogger

internal class MusicProgressCallback(private val viewModel: VideoEditorViewModel) : (Music) -> Unit {
    override fun invoke(music: Music) {
        AppLogger.log(music.status.progress)
        viewModel.musicSelection.setValue(music)

    }

}
