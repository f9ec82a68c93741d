/*
 * Completion callback for one Music download: marks it downloaded, republishes it as the
 * selection, then posts it as a successful musicResult for observers to use.
 */
package im.weshine.gif.ui.activity.videoedit

import im.weshine.gif.bean.Music
import im.weshine.gif.bean.ResStatus
import im.weshine.gif.bean.Resource

internal class MusicDownloadedCallback(private val viewModel: VideoEditorViewModel, private val music: Music) : () -> Unit {
    override fun invoke() {
        // 改变Music状态为已下载；记录选中
        music.status.status = ResStatus.Status.DOWNLOADED
        viewModel.musicSelection.setValue(music)
        viewModel.musicResult.setValue(Resource.success(music))
    }

}
