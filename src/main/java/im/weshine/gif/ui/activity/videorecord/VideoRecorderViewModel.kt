/*
 * Loads templates together with their pasters and music, and publishes the results to LiveData for
 * the recording screen. loadTemplate and loadTemplateById run the same chain for a template. The
 * chain fetches or reuses the template archive and unzips it, then loads the paster, then the
 * music, and each step passes the same Template object on. Pasters go through loadPaster2, which
 * either selects a paster already at hand or downloads it, keeping state and progress in the
 * paster's own status object. Paster downloads are collected in one CompositeDisposable, which
 * onCleared disposes.
 */
package im.weshine.gif.ui.activity.videorecord

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import im.weshine.gif.bean.Music
import im.weshine.gif.bean.Paster
import im.weshine.gif.bean.ResStatus.Status
import im.weshine.gif.bean.Resource
import im.weshine.gif.bean.Template
import im.weshine.gif.bean.TemplateCategory
import im.weshine.gif.network.RetrofitClient
import im.weshine.gif.source.MusicManager
import im.weshine.gif.source.PasterManager
import im.weshine.gif.source.ResourceManager
import im.weshine.gif.utils.StorageUtils
import im.weshine.gif.utils.ZipUtils
import im.weshine.gif.utils.ext.FileExt
import im.weshine.gif.utils.ext.io
import im.weshine.gif.utils.ext.saveToFile
import im.weshine.gif.utils.ext.subscribeToResource
import im.weshine.gif.utils.ext.subscribeBy
import im.weshine.gif.utils.ext.unwrapResp
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.io.File

class VideoRecorderViewModel : ViewModel() {

    /**
     * Receives the template that was picked or loaded: selectTemplate and loadTemplate set it on
     * success, and loadTemplateById feeds it through subscribeToResource.
     */
    val templateLiveData = MutableLiveData<Resource<Template>>()
    /**
     * Tracks only loadTemplate: loading when it starts, then success or error. The setter is
     * private, so outside code can only observe it.
     */
    var selectedTemplateLiveData = MutableLiveData<Resource<Template>>()
        private set
    val categoriesLiveData = MutableLiveData<Resource<List<TemplateCategory>>>()

    /**
     * Written by selectTemplate, loadTemplate and loadPaster2. During loadTemplate it may briefly
     * hold the new template's paster, if that paster needed no download.
     */
    var currentPaster: Paster? = null
    // The paster downloads, stopped when the screen is gone.
    private val downloads = CompositeDisposable()

    /**
     * Shows a template at once without preparing its files. Its paster still goes to loadPaster2,
     * which may start a download.
     */
    fun selectTemplate(template: Template) {
        currentPaster = template.paster
        templateLiveData.value = Resource.success(template)
        template.paster?.apply { loadPaster2(this) }
    }

    fun loadTemplateCategories() {
        RetrofitClient.apiService
                .templateCategorys
                .unwrapResp()
                .io()
                .subscribeToResource(categoriesLiveData)
    }

    /**
     * Example: switching from template A to template B, whose paster is already downloaded.
     * loadPaster2 sets currentPaster to B's paster right away. If the archive step then fails, the
     * error branch puts A's paster back.
     */
    fun loadTemplate(template: Template) {
        // Captured before loadPaster2 can overwrite currentPaster, so the error branch can restore
        // it.
        val previousPaster = currentPaster
        template.paster?.apply { loadPaster2(this) }

        selectedTemplateLiveData.value = Resource.loading()
        // Each flatMap waits for the Template from the step before it, so the steps run in order.
        // A failure in any step reaches the second lambda.
        Observable.just(template)
                .flatMap { prepareTemplateFile(it) }
                .flatMap { preparePaster(it) }
                .flatMap { prepareMusic(it) }
                .io()
                .subscribeBy(
                        {
                            currentPaster = template.paster
                            selectedTemplateLiveData.value = Resource.success(template)
                            templateLiveData.postValue(Resource.success(template))
                        },
                        {
                            currentPaster = previousPaster
                            selectedTemplateLiveData.value = Resource.error()
                        })
    }

    private fun preparePaster(input: Template): Observable<Template> {

        val paster = input.paster
        // A paster without a url has nothing to load, so the template passes through unchanged.
        return if (paster != null && !paster.url.isNullOrEmpty()) {
            PasterManager
                    .load(paster)
                    .map(PasterTemplateMapper(input))
        } else {
            Observable.just(input)
        }
    }

    private fun prepareMusic(input: Template): Observable<Template> {

        return if (input.music != null) {
            return MusicManager.load(input.music!!)
                    .map(MusicTemplateMapper(input))
        } else {
            Observable.just(input)
        }
    }

    /**
     * The archive is unzipped every time, even when it came from the cache.
     */
    private fun prepareTemplateFile(input: Template): Observable<Template> {

        return Observable.just(input)
                .flatMap(TemplateFileDownloader(input))
                .map(TemplateUnzipper(input))
    }

    /**
     * Unlike loadTemplate, the paster goes to loadPaster2 only after the whole chain has emitted,
     * and selectedTemplateLiveData is left untouched.
     */
    fun loadTemplateById(templateId: String) {

        RetrofitClient.apiService
                .getTemplateById(templateId)
                .unwrapResp()
                .flatMap { prepareTemplateFile(it) }
                .flatMap { preparePaster(it) }
                .flatMap { prepareMusic(it) }
                .doOnNext {
                    it.paster?.apply {
                        loadPaster2(this)
                    }
                }
                .io()
                .subscribeToResource(templateLiveData)
    }


    /**
     * Anything observing paster.status sees DOWNLOADING with progress, then DOWNLOADED or ERROR.
     */
    fun loadPaster2(paster: Paster) {
        // Nothing to download: use the paster as it is
        if (paster.isEmpty || PasterManager.isDownloaded(paster)) {
            PasterManager.select(paster)
            currentPaster = paster
            return
        }
        // The download goes to this temporary path; PasterSaver hands it to PasterManager.save
        // once the download completes.
        val path = StorageUtils.getTempFile()
        ResourceManager.download(paster.url, path.absolutePath)
                .map(PasterDownloadProgress(paster))
                .doOnComplete(PasterSaver(paster, path))
                // A failed or stopped download leaves no temporary file behind.
                .doFinally { FileExt.deleteFile(path) }
                .io()
                .doOnSubscribe(PasterDownloadStarter(paster))
                .subscribeBy(
                        { },
                        { paster.status.status = Status.DOWNLOADED },
                        { paster.status.status = Status.ERROR })
                .let { downloads.add(it) }
    }

    /**
     * Disposing stops paster downloads still running. Template chains are not added to downloads,
     * so they are not stopped here.
     */
    override fun onCleared() {
        super.onCleared()
        downloads.dispose()
    }

    /**
     * Runs on subscription and resets progress to 0 before any progress values arrive.
     */
    private class PasterDownloadStarter(private val paster: Paster) : Consumer<Disposable> {
        override fun accept(t: Disposable?) {
            paster.status.status = Status.DOWNLOADING
            paster.status.progress = 0
        }
    }

    private class PasterSaver(private val paster: Paster, private val file: File) : Action {

        // Stores the downloaded paster, then removes the temporary download
        override fun run() {
            PasterManager.save(paster, file)
            FileExt.deleteFile(file)
        }
    }

    /**
     * Writes each Int emitted by ResourceManager.download as progress and passes the same paster
     * on.
     */
    private class PasterDownloadProgress(private val paster: Paster) : Function<Int, Paster> {

        override fun apply(t: Int): Paster {
            paster.status.status = Status.DOWNLOADING
            paster.status.progress = t
            return paster
        }
    }

    /**
     * Ignores the loaded paster and returns the original template, so the chain keeps one Template
     * object.
     */
    private class PasterTemplateMapper(private val template: Template) : Function<Paster, Template> {

        override fun apply(t: Paster): Template {

            return template
        }
    }

    /**
     * Like PasterTemplateMapper, drops the loaded Music and returns the template.
     */
    private class MusicTemplateMapper(private val template: Template) : Function<Music, Template> {

        override fun apply(t: Music): Template {

            return template
        }
    }

    /**
     * Uses the template from its constructor, not the argument t; in prepareTemplateFile both are
     * the same object.
     */
    private class TemplateFileDownloader(private val template: Template) : Function<Template, Observable<File>> {

        // Uses the cached template archive when present, otherwise downloads it
        override fun apply(t: Template): Observable<File> {

            val outputFile = StorageUtils.getTemplateFile(template)
            return if (outputFile.exists()) {
                Observable.just(outputFile)
            } else RetrofitClient.apiService
                    .downloadFile(template.datafile)
                    .saveToFile(outputFile.absolutePath)
        }
    }

    /**
     * Returns the template rather than the directory, so the next flatMap receives the Template
     * again.
     */
    private class TemplateUnzipper(private val template: Template) : Function<File, Template> {

        override fun apply(t: File): Template {

            val outputFile = StorageUtils.getTemplateDir(template)
            ZipUtils.unzip(t, outputFile.absolutePath)
            return template
        }
    }
}
