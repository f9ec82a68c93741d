/*
 * Builds the paster list shown to the user and tracks which paster is picked. loadPasterPage
 * fetches pages, marks each item's download state, and keeps the local pasters list ordered as the
 * empty paster, then currentPaster, then server items, posting it to pasterListLiveData.
 * selectPaster picks empty or downloaded pasters at once; otherwise it downloads first and selects
 * on completion only if that paster is still pendingPaster. The selectedPaster property runs
 * through SelectedPasterDelegate, which updates selected flags and publishes to pasterLiveData and
 * pasterResource.
 */
package im.weshine.gif.ui.activity.videorecord

import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import im.weshine.gif.bean.Page
import im.weshine.gif.bean.Paster
import im.weshine.gif.bean.ResStatus
import im.weshine.gif.bean.Resource
import im.weshine.gif.network.RetrofitClient
import im.weshine.gif.source.PasterManager
import im.weshine.gif.utils.StorageUtils
import im.weshine.gif.utils.ext.FileExt
import im.weshine.gif.utils.ext.toPage
import im.weshine.gif.utils.ext.applySchedulers
import im.weshine.gif.utils.ext.subscribeOnNext
import im.weshine.gif.utils.ext.subscribeBy
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

class PasterListViewModel : ViewModel() {
    val pasterResource = MutableLiveData<Resource<Paster>>() // 当前选中贴纸
    val selectedPasterLiveData = MutableLiveData<Paster>() // 当前更新的贴纸
    private val downloadResource = MutableLiveData<Resource<Paster>>()
    val pasterLiveData = MutableLiveData<Paster>()
    val pasterListLiveData = MutableLiveData<List<Paster>>()

    /**
     * The paster whose download should end in selection; SelectedPasterDelegate overwrites it on
     * every assignment to selectedPaster.
     */
    var pendingPaster: Paster? = null
    /**
     * The setter marks the value downloaded and re-slots it in the list; refreshPasterList assigns
     * this property again, which re-enters the setter.
     */
    var currentPaster: Paster? = null
        set(value) {
            value?.status?.status = ResStatus.Status.DOWNLOADED
            field = value
            refreshPasterList()
        }
    var pasterPage: Page<Paster>? = null
    /**
     * Must be initialized before the selectedPaster declaration at the end of the class, which
     * delegates to it.
     */
    private val selectedPasterDelegate = SelectedPasterDelegate(this)
    /**
     * Backing list for pasterListLiveData; the same instance is posted each time.
     */
    private val pasters = mutableListOf<Paster>()
    /**
     * Sits at index 0 after every first-page load; selecting it needs no download.
     */
    val emptyPaster = Paster(isEmpty = true)

    fun loadPasterPage(pageOffset: Int) {
        // Page size is 30; items equal to selectedPaster get isSelected restored.
        val pages = RetrofitClient.apiService.getPasterList(null, pageOffset, 30).toPage()
            .doOnNext {
                it.data.forEach { m ->
                    PasterManager.updateStatus(m)
                    if (m == selectedPaster) {
                        m.isSelected = true
                    }
                }
            }
        pages.applySchedulers().subscribeOnNext({
            pasterPage = it
            // A first page rebuilds the list from scratch, so reloading drops earlier pages.
            if (it.isFirstPage()) {
                pasters.clear()
                pasters.add(emptyPaster)
                currentPaster?.let {
                    pasters.add(it)
                }
            }
            // Removes the current paster from every page's data (by equals), because it is already
            // placed after the empty paster and would otherwise be listed twice.
            it.data.remove(currentPaster)
            pasters.addAll(it.data)
            pasterListLiveData.postValue(pasters)
        })
    }

    /**
     * Does nothing unless a current paster exists and the list holds more than the empty paster.
     * The list entry with the same id replaces the assigned object as currentPaster and is moved
     * to index 1; e.g. [empty, A, B, C] with a current paster of C's id becomes [empty, C, A, B].
     */
    private fun refreshPasterList() {
        currentPaster?.let { mess ->
            if (pasters.size > 1) {
                val iterator = pasters.listIterator()
                while (iterator.hasNext()) {
                    val m = iterator.next()
                    if (mess.id == m.id) {
                        iterator.remove()
                        currentPaster = m
                        break
                    }
                }
                currentPaster?.isSelected = true
                // Keeps the current paster just after the empty paster at index 0; with only one
                // element it is appended instead. Setting currentPaster above may have put it back
                // already, and it is listed once.
                if (pasters.none { it === currentPaster }) {
                    if (pasters.size >= 2) {
                        pasters.add(1, currentPaster!!)
                    } else {
                        pasters.add(currentPaster!!)
                    }
                }
                pasterListLiveData.postValue(pasters)
            }
        }
    }

    fun selectPaster(paster: Paster) {
        // The empty paster and already-downloaded ones are selected immediately through the
        // delegate.
        if (paster.isEmpty || PasterManager.isDownloaded(paster)) {
            selectedPaster = paster
        } else { // 未下载
            // Remembered so the completion handler can tell whether the user moved on during the
            // download; selecting another paster meanwhile overwrites it.
            pendingPaster = paster
            val filePath = StorageUtils.getTempFile()
            val observable = downloadPaster(paster, filePath)
                .observeOn(Schedulers.io())
                .doOnComplete {
                    // Runs on the io scheduler before the subscriber's completion handler, so the
                    // paster is saved before it can be selected.
                    PasterManager.save(paster, filePath)
                    FileExt.deleteFile(filePath)
                }
                .doOnSubscribe {
                    paster.status.status = ResStatus.Status.DOWNLOADING
                    paster.status.progress = 0
                    selectedPasterLiveData.postValue(paster)
                }
                .observeOn(AndroidSchedulers.mainThread())
            observable.subscribeBy({
                // 下载进度
                selectedPasterLiveData.postValue(it)
            }, {
                // 下载完成
                paster.status.status = ResStatus.Status.DOWNLOADED
                selectedPasterLiveData.postValue(paster)
                // Example: start downloading A, then pick the downloaded B; the delegate sets
                // pendingPaster to B, so A finishes without being selected.
                if (pendingPaster == paster) { // 正在选中该贴纸
                    selectedPaster = paster
                }
            }, {
                // 下载失败
                paster.status.status = ResStatus.Status.ERROR
                selectedPasterLiveData.postValue(paster)
            })
        }
    }

    /**
     * Each subscription starts a new download task and emits the same paster, changed in place,
     * for progress and for completion.
     */
    private fun downloadPaster(paster: Paster, filePath: File): Observable<Paster> {
        return Observable.create { emitter ->
            FileDownloader.getImpl()
                .create(paster.url)
                .setPath(filePath.absolutePath)
                .setListener(object : FileDownloadListener() {
                    override fun pending(task: BaseDownloadTask?, soFar: Int, total: Int) {
                    }

                    override fun progress(task: BaseDownloadTask?, soFar: Int, total: Int) {
                        paster.status.status = ResStatus.Status.DOWNLOADING
                        // Long arithmetic avoids Int overflow; soFar 512 of total 2048 gives 25.
                        paster.status.progress = (soFar * 100L / total).toInt()
                        emitter.onNext(paster)
                    }

                    override fun paused(task: BaseDownloadTask?, soFar: Int, total: Int) {
                    }

                    override fun warn(task: BaseDownloadTask?) {
                    }

                    override fun completed(task: BaseDownloadTask?) {
                        paster.status.status = ResStatus.Status.DOWNLOADED
                        paster.status.progress = 100
                        emitter.onNext(paster)
                        emitter.onComplete()
                    }

                    override fun error(task: BaseDownloadTask?, e: Throwable?) {
                        emitter.onError(e!!)
                    }
                })
                .start()
        }
    }

    /**
     * Assignments go through SelectedPasterDelegate, which also rewrites pendingPaster and posts
     * selection changes.
     */
    var selectedPaster: Paster? by selectedPasterDelegate
}
