/*
 * Failure callback for one Music download: marks it as errored and republishes it through
 * musicSelection so observers see the failure.
 */
package im.weshine.gif.ui.activity.videoedit

import im.weshine.gif.bean.Music
import im.weshine.gif.bean.ResStatus

internal class MusicDownloadErrorCallback(private val viewModel: VideoEditorViewModel, private val music: Music) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        // 改变Music状态为下载出错
        music.status.status = ResStatus.Status.ERROR
        viewModel.musicSelection.setValue(music)
    }

}
