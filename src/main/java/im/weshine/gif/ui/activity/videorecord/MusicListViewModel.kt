package im.weshine.gif.ui.activity.videorecord

import androidx.lifecycle.ViewModel
import androidx.lifecycle.l
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import im.weshine.gif.bean.Music
import im.weshine.gif.bean.Page
import im.weshine.gif.bean.ResStatus
import im.weshine.gif.bean.Resource
import im.weshine.gif.network.RetrofitClient
import im.weshine.gif.source.MusicManager
import im.weshine.gif.utils.StorageUtils
import im.weshine.gif.utils.ext.FileExt
import im.weshine.gif.utils.ext.RxExtensions
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

class MusicListViewModel : ViewModel() {
    val musicResource = l<Resource<Music>>() // 当前选中音乐
    val musicLiveData = l<Music>() // 当前更新的音乐
    val loadingLiveData = l<Boolean>()
    val pageResource = l<Resource<Page<Music>>>()

    var selectedMusic: Music? = null
    var offset: Int = 0

    val muteBgm = StorageUtils.getFile("jingyin.mp3")

    fun loadMusicPage(pageOffset: Int) {
        val observable = RetrofitClient.apiService.getMusicList(null, pageOffset, 10)
        // Page size is fixed at 10; on the first page the two synthetic items are added on top, so
        // it carries up to 12 entries.
        val flatMap = RxExtensions.toPage(observable)
            .doOnNext { page ->
                // first page: prepend the mute and original-sound items
                if (page.isFirstPage) {
                    page.data.add(
                        0,
                        Music(
                            "-1",
                            "静音",
                            filePath = muteBgm.absolutePath,
                            type = 1
                        )
                    )
                    // Inserted at index 0 after the mute item, so the final order is original
                    // sound, then mute, then the server items.
                    page.data.add(
                        0,
                        Music(
                            "-2",
                            "原声",
                            filePath = muteBgm.absolutePath,
                            type = 0,
                            selected = offset == 0
                        )
                    )
                }
                // Runs on every page, so downloaded status and the selection mark are restored on
                // items fetched later.
                page.data.forEach {
                    MusicManager.updateStatus(it)
                    // Matched by id rather than by instance, because each page load builds new
                    // Music objects.
                    if (selectedMusic?.id == it.id) {
                        it.selected = true
                    }
                }
            }
        RxExtensions.bindTo(RxExtensions.applySchedulers(flatMap), pageResource)
    }

    fun selectMusic(music: Music, updateLoading: Boolean) {
        // Recorded before any download starts, so the selection survives a reload even if the
        // download later fails.
        selectedMusic = music
        // 远程音乐，需要先下载
        if (music.type == 2) {
            val path = music.filePath
            // Only type 2 with no local path needs a download; a type 2 item that already has a
            // path is reported as ready at once.
            if (path.isNullOrEmpty()) {
                musicResource.b(Resource.loading(data = music))
                val filePath = StorageUtils.getTempFile()

                // Downloads into a temp file, hands it to MusicManager on completion, then deletes
                // the temp file.
                val observable = downloadMusic(music, filePath)
                    .observeOn(Schedulers.b())
                    .doOnComplete { // 下载完成
                        MusicManager.save(music, filePath)
                        FileExt.deleteFile(filePath)
                    }
                    .doOnSubscribe { // 开始下载
                        music.status.status = ResStatus.Status.DOWNLOADING
                        music.status.progress = 0
                        musicLiveData.b(music)
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                // A failed download only marks the item ERROR; musicResource stays in loading and
                // loadingLiveData is not cleared.
                RxExtensions.subscribeBy(observable, {
                    // 下载进度
                    musicLiveData.b(it)
                }, {
                    // 下载完成
                    music.status.status = ResStatus.Status.DOWNLOADED
                    musicLiveData.b(music)

                    musicResource.b(Resource.success(music))
                    if (updateLoading) {
                        loadingLiveData.b(false)
                    }
                }, {
                    // 下载失败
                    music.status.status = ResStatus.Status.ERROR
                    musicLiveData.b(music)
                })
            } else {
                musicResource.b(Resource.success(music))
                if (updateLoading) {
                    loadingLiveData.b(false)
                }
            }
        } else {
            music.status.status = ResStatus.Status.DOWNLOADED
            musicResource.b(Resource.success(music))
            if (updateLoading) {
                loadingLiveData.b(false)
            }
        }
    }

    private fun downloadMusic(m: Music, filePath: File): Observable<Music> {
        return Observable.create { emitter ->
            FileDownloader.a()
                .a(m.url)
                .a(filePath.absolutePath)
                .a(object : FileDownloadListener() {
                    override fun a(task: BaseDownloadTask?, soFar: Int, total: Int) {
                    }

                    override fun b(task: BaseDownloadTask?, soFar: Int, total: Int) {
                        m.status.status = ResStatus.Status.DOWNLOADING
                        // The 100L widens to Long so soFar * 100 cannot overflow Int on large
                        // files; for example 5,000,000 of 10,000,000 gives 50.
                        m.status.progress = (soFar * 100L / total).toInt()
                        emitter.a(m)
                    }

                    override fun c(task: BaseDownloadTask?, soFar: Int, total: Int) {
                    }

                    override fun d(task: BaseDownloadTask?) {
                    }

                    override fun c(task: BaseDownloadTask?) {
                        m.status.status = ResStatus.Status.DOWNLOADED
                        m.status.progress = 100
                        emitter.a(m)
                        // Emits the final 100% state before completing, so observers see
                        // DOWNLOADED before doOnComplete saves the file.
                        emitter.d_()
                    }

                    override fun error(task: BaseDownloadTask?, e: Throwable?) {
                        emitter.a(e!!)
                    }
                })
                .c()
        }
    }
}
