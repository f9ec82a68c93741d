/*
 * Backs a music picker. loadMusicPage fetches pages of tracks, adds two local entries to the first
 * page, and marks each item's download state and any earlier pick before publishing to
 * pageResource. selectMusic records the pick and either publishes it at once or first downloads
 * the track to a temp file through downloadMusic, which wraps a FileDownloader task as an
 * Observable of progress. Per-item progress goes to musicLiveData and the final pick goes to
 * musicResource, which pickedMusic filters down to successful results.
 */
package im.weshine.gif.ui.activity.videorecord

import androidx.lifecycle.ViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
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
import im.weshine.gif.utils.ext.toPage
import im.weshine.gif.utils.ext.applySchedulers
import im.weshine.gif.utils.ext.subscribeToResource
import im.weshine.gif.utils.ext.subscribeBy
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

class MusicListViewModel : ViewModel() {
    val musicResource = MutableLiveData<Resource<Music>>() // 当前选中音乐
    val musicLiveData = MutableLiveData<Music>() // 当前更新的音乐
    val loadingLiveData = MutableLiveData<Boolean>()
    val pageResource = MutableLiveData<Resource<Page<Music>>>()

    /** The music picked, once it is ready to use. */
    val pickedMusic = MediatorLiveData<Music>().apply {
        addSource(musicResource) { if (it?.status == Resource.State.SUCCESS) value = it.data }
    }
    /** Whether the music list is open; it closes when this turns false. */
    val listShowing = MutableLiveData<Boolean>()
    /** The type of the music the screen started with (original sound, mute or music). */
    var musicType: Int = Music.TYPE_MUSIC
    /**
     * Last music passed to selectMusic; loadMusicPage compares ids against it to restore the
     * selected flag on freshly fetched pages.
     */
    var selectedMusic: Music? = null
    /**
     * Only read by loadMusicPage: when it is 0, the original-sound entry on the first page starts
     * selected.
     */
    var offset: Int = 0

    /**
     * Both synthetic first-page entries, mute and original sound, use this file's path, and
     * selectMusic never downloads either of them because neither is TYPE_MUSIC.
     */
    val muteBgm = StorageUtils.getMusicFile("jingyin.mp3")

    fun loadMusicPage(pageOffset: Int) {
        val pages = RetrofitClient.apiService.getMusicList(null, pageOffset, 10).toPage()
            .doOnNext { page ->
                // first page: prepend the mute and original-sound items
                if (page.isFirstPage()) {
                    // Both inserts use index 0, so the later one ends up first: the page starts
                    // with original sound, then mute, then the server tracks.
                    page.data.add(
                        0,
                        Music(
                            "-1",
                            "静音",
                            filePath = muteBgm.absolutePath,
                            type = Music.TYPE_MUTE
                        )
                    )
                    page.data.add(
                        0,
                        Music(
                            "-2",
                            "原声",
                            filePath = muteBgm.absolutePath,
                            type = Music.TYPE_ORIGIN,
                            selected = offset == 0
                        )
                    )
                }
                // Covers the server tracks and the two local entries alike; a match on
                // selectedMusic's id re-marks a track that was picked before this page was
                // fetched.
                page.data.forEach {
                    MusicManager.updateStatus(it)
                    if (selectedMusic?.id == it.id) {
                        it.selected = true
                    }
                }
            }
        // Page size is 10 and pageOffset goes straight to the API; the result is delivered through
        // pageResource.
        pages.applySchedulers().subscribeToResource(pageResource)
    }

    /**
     * updateLoading lets the caller have loadingLiveData set to false once the pick is usable;
     * only the success paths post it.
     */
    fun selectMusic(music: Music, updateLoading: Boolean) {
        selectedMusic = music
        // 远程音乐，需要先下载
        if (music.type == Music.TYPE_MUSIC) {
            val path = music.filePath
            // A TYPE_MUSIC track with no local file path must be downloaded first; until then
            // musicResource holds a loading state that carries the track.
            if (path.isNullOrEmpty()) {
                musicResource.postValue(Resource.loading(data = music))
                val filePath = StorageUtils.getTempFile()

                val observable = downloadMusic(music, filePath)
                    .observeOn(Schedulers.io())
                    .doOnComplete { // 下载完成
                        // doOnComplete comes after observeOn(io), so the file is saved and the
                        // temp file removed off the main thread and before the subscriber's
                        // completion handler posts success.
                        MusicManager.save(music, filePath)
                        FileExt.deleteFile(filePath)
                    }
                    .doOnSubscribe { // 开始下载
                        // Posts a zero-progress DOWNLOADING state as soon as the chain is
                        // subscribed, before the first progress callback arrives.
                        music.status.status = ResStatus.Status.DOWNLOADING
                        music.status.progress = 0
                        musicLiveData.postValue(music)
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                // Subscribing here starts the download; every progress emission is the same Music
                // object, changed in place.
                observable.subscribeBy({
                    // 下载进度
                    musicLiveData.postValue(it)
                }, {
                    // 下载完成
                    music.status.status = ResStatus.Status.DOWNLOADED
                    musicLiveData.postValue(music)

                    musicResource.postValue(Resource.success(music))
                    if (updateLoading) {
                        loadingLiveData.postValue(false)
                    }
                }, {
                    // 下载失败
                    music.status.status = ResStatus.Status.ERROR
                    musicLiveData.postValue(music)
                })
            } else {
                musicResource.postValue(Resource.success(music))
                if (updateLoading) {
                    loadingLiveData.postValue(false)
                }
            }
        } else {
            // Mute, original sound and any other type other than TYPE_MUSIC need no file, so they
            // are marked downloaded and published immediately.
            music.status.status = ResStatus.Status.DOWNLOADED
            musicResource.postValue(Resource.success(music))
            if (updateLoading) {
                loadingLiveData.postValue(false)
            }
        }
    }

    /**
     * Each subscription creates and starts a new FileDownloader task that writes to filePath; the
     * listener updates music.status in place and emits the same object.
     */
    private fun downloadMusic(music: Music, filePath: File): Observable<Music> {
        return Observable.create { emitter ->
            FileDownloader.getImpl()
                .create(music.url)
                .setPath(filePath.absolutePath)
                .setListener(object : FileDownloadListener() {
                    override fun pending(task: BaseDownloadTask?, soFar: Int, total: Int) {
                    }

                    override fun progress(task: BaseDownloadTask?, soFar: Int, total: Int) {
                        music.status.status = ResStatus.Status.DOWNLOADING
                        // Multiplying by 100L does the math in Long so large byte counts cannot
                        // overflow Int: soFar 30,000,000 of total 60,000,000 gives 50, where Int
                        // math would overflow at 3,000,000,000.
                        music.status.progress = (soFar * 100L / total).toInt()
                        emitter.onNext(music)
                    }

                    override fun paused(task: BaseDownloadTask?, soFar: Int, total: Int) {
                    }

                    override fun warn(task: BaseDownloadTask?) {
                    }

                    // Emits the final 100% state before completing, so subscribers see DOWNLOADED
                    // with full progress.
                    override fun completed(task: BaseDownloadTask?) {
                        music.status.status = ResStatus.Status.DOWNLOADED
                        music.status.progress = 100
                        emitter.onNext(music)
                        emitter.onComplete()
                    }

                    override fun error(task: BaseDownloadTask?, e: Throwable?) {
                        emitter.onError(e!!)
                    }
                })
                .start()
        }
    }
}
