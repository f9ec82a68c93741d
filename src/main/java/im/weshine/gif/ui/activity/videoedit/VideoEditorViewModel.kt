/*
 * Holds the video editor's state, pages the music list and uploads a finished video as a post.
 * LiveData fields carry results to the UI, and the music callbacks in this package write into
 * musicSelection and musicResult. An upload runs strictly in order: fetch a token, upload the
 * thumbnail with OssUploader, upload the video with VodUploader, then call createPost. createPost
 * reads template, title and activityId, so they must be set on this object before upload is
 * called. Loading progress on postResult climbs from 50 toward 100.
 */
package im.weshine.gif.ui.activity.videoedit

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import android.util.Log

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import im.weshine.gif.R
import im.weshine.gif.bean.Music
import im.weshine.gif.bean.Page
import im.weshine.gif.bean.Post
import im.weshine.gif.bean.Resource
import im.weshine.gif.bean.Template
import im.weshine.gif.bean.VideoMetadata
import im.weshine.gif.bean.VideoUploadToken
import im.weshine.gif.network.RetrofitClient
import im.weshine.gif.source.MusicManager
import im.weshine.gif.utils.OssUploader
import im.weshine.gif.utils.SimpleObserver
import im.weshine.gif.utils.StorageUtils
import im.weshine.gif.utils.VodUploader
import im.weshine.gif.utils.ext.resString
import im.weshine.gif.utils.ext.applySchedulers
import im.weshine.gif.utils.ext.toPage
import im.weshine.gif.utils.ext.unwrapResp
import im.weshine.gif.utils.ext.subscribeToResource

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

class VideoEditorViewModel : ViewModel() {
    val tag = "VideoEditorViewModel"

    val postResult = MutableLiveData<Resource<Post>>()
    val musicResult = MutableLiveData<Resource<Music>>()
    val musicSelection = MutableLiveData<Music>()
    val musicListResult = MutableLiveData<Resource<Page<Music>>>()

    private var gson = GsonBuilder().disableHtmlEscaping().create()

    var template: Template? = null
    var title: String? = null
    var activityId: String? = null
    private var uploadToken: VideoUploadToken? = null

    private var thumbnail: String? = null
    private var metadata: VideoMetadata? = null

    var music: Music? = null
    /**
     * One local file serves as the audio path for both the mute and the original-sound entries.
     */
    val MUTEBGM = StorageUtils.getMusicFile("jingyin.mp3")

    init {
        // The first music page starts loading as soon as the view model is created.
        loadMusicList(0)
    }

    @SuppressLint("CheckResult")
    fun loadMusicList(offset: Int) {
        // Fetches 30 items from offset. The first page gets two local entries prepended, then
        // every item's status is refreshed from MusicManager before the page reaches
        // musicListResult.
        val pages = RetrofitClient.apiService.getMusicList(null, offset, 30).toPage()
                .doOnNext {
                    if (it.isFirstPage()){
                        it.data.add(0, Music(name = "静音", filePath = MUTEBGM.absolutePath, type = Music.TYPE_MUTE))
                        // This is inserted at index 0 after the mute entry, so the list opens with
                        // original sound, then mute.
                        it.data.add(0, Music(name = "原声", filePath = MUTEBGM.absolutePath, type = Music.TYPE_ORIGIN))
                    }
                    it.data.forEach {
                        MusicManager.updateStatus(it)
                    }
                }
        pages.applySchedulers().subscribeToResource(musicListResult)
    }


    @SuppressLint("CheckResult")
    fun upload(
            videoPath: String,
            thumbPath: String,
            width: Int,
            height: Int,
            duration: Long,
            originalSound: Boolean,
            lng: Double?,
            lat: Double?,
            desc: String?
    ) {

        val file = File(videoPath)
        metadata = VideoMetadata(width,
                height,
                Math.ceil((duration / 1000f).toDouble()).toLong(),
                fileLength = file.length()
        )
        metadata?.type = "video"

        // The API takes original sound as 1 or 0.
        val originalSoundFlag = if (originalSound) 1 else 0
        RetrofitClient.apiService.getVideoUploadToken("create", file.name, "title")
                .doOnNext {
                    // The token is kept in a field because the later stages read its oss and vod
                    // parts.
                    uploadToken = it
                }
                .flatMap {
                    OssUploader.setToken(uploadToken!!.oss!!)
                    // lastOrError passes only the final emission on, so the video upload starts
                    // only after the thumbnail upload finishes.
                    OssUploader.uploadFile(thumbPath)
                            .doOnNext {
                                // Thumbnail progress maps 0..100 onto 50..60, e.g. 40 gives 54. At
                                // 100 the second value is stored as the thumbnail before metadata
                                // is serialized.
                                postResult.postValue(Resource.loading(it.first / 10 + 50))
                                if (it.first >= 100) {
                                    thumbnail = it.second
                                    metadata?.thumbnail = it.second
                                }
                            }
                            .lastOrError()
                            .toObservable()
                }
                .flatMap {
                    VodUploader.upload(uploadToken!!.vod!!, videoPath)
                            .doOnNext {
                                if (it.state == VodUploader.STATE_PROGRESS) {
                                    // Video progress maps 0..100 onto 60..100 with integer math,
                                    // e.g. 25 gives 60 + 10 = 70.
                                    postResult.postValue(Resource.loading(60 + (it.progress * 4 / 10)))
                                }
                            }
                            .lastOrError()
                            .toObservable()
                }.flatMap {
                    // Metadata, now carrying the thumbnail, is sent as JSON built by the Gson
                    // instance with HTML escaping disabled.
                    RetrofitClient.apiService.createPost(uploadToken!!.vod!!.videoId, template?.id, title, gson.toJson(metadata), originalSoundFlag, lng, lat, activityId, desc).unwrapResp()
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SimpleObserver<Post>() {
                    override fun onNext(value: Post) {
                        super.onNext(value)
                        // Results arrive on the main thread here, so setValue is used, while
                        // progress from the upload stages goes through postValue.
                        postResult.setValue(Resource.success(value))
                        Log.d(tag, "上传成功 ${Gson().toJson(value)}")
                    }

                    override fun onComplete() {
                        super.onComplete()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // A failure in any stage ends the chain here with a generic localized
                        // upload-failure message.
                        postResult.setValue(Resource.error(R.string.upload_fail.resString()))
                    }
                })
    }

    /**
     * This is recomputed from the current template on every call, so it follows later changes to
     * template.
     */
    fun templateUnzipPath(): String = StorageUtils.getTemplateDir(template).absolutePath

    /** The caption frame description inside the unpacked template. */
    val captionJsonPath: String
        get() = File(templateUnzipPath(), "caption.json").absolutePath

}
