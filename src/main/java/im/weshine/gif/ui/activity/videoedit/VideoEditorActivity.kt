/*
 * Runs the editing screen shown after recording. It previews the recorded project through the
 * Aliyun editor and player, lets the user swap background music through MusicListFragment, and on
 * save composes the video, grabs a cover frame, can export a watermarked copy to DCIM, and then
 * passes paths and metadata to VideoEditorViewModel.upload. onCreate reads the launch extras and
 * runs initViews, initListeners and initPlayer in that order; initPlayer creates the editor that
 * every later export, watermark and music call goes through. sizeArray holds the laid-out preview
 * size and is the coordinate base for watermarks and the caption. Upload progress and results
 * return through postResult, and success hands the uploaded data back as the activity result.
 */
package im.weshine.gif.ui.activity.videoedit

import android.app.Activity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Point
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import androidx.appcompat.app.AppCompatActivity
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import com.aliyun.common.media.ShareableBitmap
import com.aliyun.common.project.DynamicImage
import com.aliyun.common.project.TailWatermark
import com.aliyun.common.resource.ResourceParser
import com.aliyun.common.utils.ToastUtil
import com.aliyun.jasonparse.JSONSupportImpl
import com.aliyun.qupai.editor.AliyunIEditor
import com.aliyun.qupai.editor.AliyunIPlayer
import com.aliyun.qupai.editor.AliyunIThumbnailFetcher
import com.aliyun.qupai.editor.AliyunPasterManager
import com.aliyun.qupai.editor.AliyunThumbnailFetcherFactory
import com.aliyun.qupai.editor.OnComposeCallback
import com.aliyun.qupai.editor.OnPlayCallback
import com.aliyun.qupai.editor.OnPreparedListener
import com.aliyun.qupai.editor.impl.AliyunEditorFactory
import com.aliyun.struct.common.AliyunVideoParam
import com.aliyun.struct.common.ScaleMode
import com.aliyun.struct.common.VideoDisplayMode
import com.aliyun.struct.effect.EffectBean
import com.aliyun.struct.effect.EffectCaption
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import im.weshine.gif.R
import im.weshine.gif.bean.Music
import im.weshine.gif.bean.Resource
import im.weshine.gif.bean.Template
import im.weshine.gif.preference.UserPreference
import im.weshine.gif.network.ReportParams
import im.weshine.gif.network.ReportService
import im.weshine.gif.ui.activity.videorecord.MusicListFragment
import im.weshine.gif.ui.activity.videorecord.MusicListViewModel
import im.weshine.gif.utils.AppLogger
import im.weshine.gif.utils.MTAReportUtil
import im.weshine.gif.utils.StorageUtils
import im.weshine.gif.utils.ext.applySchedulers
import im.weshine.gif.utils.ext.getStorageDir
import im.weshine.gif.utils.ext.loadImage
import im.weshine.gif.utils.ext.observeValue
import im.weshine.gif.utils.ext.onClick
import im.weshine.gif.utils.ext.setVisible
import im.weshine.gif.utils.ext.subscribeBy
import im.weshine.gif.utils.ext.toast
import im.weshine.gif.utils.ext.toastRes
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import kotlinx.android.synthetic.main.activity_video_editor.*
import java.io.File
import java.io.FileOutputStream
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import kotlin.math.min

/**
 * 视频编辑页
 */
class VideoEditorActivity : AppCompatActivity() {
    private lateinit var viewModel: VideoEditorViewModel
    private lateinit var musicViewModel: MusicListViewModel
    /**
     * Created anew on each submit. It is updated by the compose pipeline and then by upload
     * progress from postResult.
     */
    private var progressDialog: UploadProgressDialog? = null
    lateinit var mGestureDetector: GestureDetector
    /**
     * Filled only by a successful getLocation fix during submitVideo. If that lookup fails, both
     * stay at their previous value, which can be null, and are passed to upload as they are.
     */
    var latitude: Double? = null
    var longitude: Double? = null
    /**
     * The track currently applied to the editor. It starts from the launch extra and is replaced
     * by every pick from the music list.
     */
    var music: Music? = null
        private set
    /**
     * The caption paster built for album export. resetWatermark later removes it by reference, so
     * it must keep pointing to the paster that was actually added.
     */
    var caption: EffectCaption? = null
    var pasterManager: AliyunPasterManager? = null
        private set
    private val indicatorHelper = net.lucode.hackware.magicindicator.FragmentContainerHelper()
    private val timeFormat = SimpleDateFormat("yyyyMMdd_HHmmss")
    private var musicList: List<Music> = ArrayList()
    private val musicListTag = "musicList"

    /**
     * Screen width is read from the display before layout, and updateSurfaceLayout relies on it.
     * sourceUri must come from the project-json extra, because initPlayer dereferences it with !!;
     * launch always supplies it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        val point = Point()
        windowManager.defaultDisplay.getSize(point)
        screenWidth = point.x

        setContentView(R.layout.activity_video_editor)
        viewModel = ViewModelProviders.of(this).get(VideoEditorViewModel::class.java)
        musicViewModel = ViewModelProviders.of(this).get(MusicListViewModel::class.java)
        music = intent.getParcelableExtra(getMusicKey())
        // Only TYPE_MUSIC is kept on the view model. That field later decides the mix weight for
        // TYPE_ORIGIN tracks.
        if (music != null && music!!.type == Music.TYPE_MUSIC) {
            viewModel.music = music
        } else {
            viewModel.music = null
        }

        // The music list view model gets the launch track and its type, so the list can show the
        // current selection. A missing track falls back to type 0.
        musicViewModel.musicType = music?.type ?: 0
        musicViewModel.selectedMusic = music

        viewModel.template = intent.getParcelableExtra<Template>(getTemplateKey())
        viewModel.title = intent.getStringExtra(getPostIdKey())
        viewModel.activityId = intent.getStringExtra("activityId")

        if (intent.getStringExtra(getProjectJsonKey()) != null) {
            sourceUri = Uri.fromFile(File(intent.getStringExtra(getProjectJsonKey())))
        }
        // When this extra is missing, mVideoParam stays null. updateSurfaceLayout then returns
        // early, and onPrepared sets no display mode.
        if (intent.getSerializableExtra(getVideoParamKey()) != null) {
            mVideoParam = intent.getSerializableExtra(getVideoParamKey()) as AliyunVideoParam
        }
        files = intent.getStringArrayListExtra(getTempFileListKey())
        // The listener only defers to the default single-tap handling, so taps on the preview
        // currently trigger nothing here.
        mGestureDetector = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                return super.onSingleTapUp(e)
            }
        })
        initViews()
        initListeners()
        initPlayer()
    }

    /**
     * Called from onPlayStarted. It clears the loading overlay that initPlayer showed and
     * re-enables the music and save buttons.
     */
    private fun resetLoadingViews() {
        vLoading.setVisible(false)
        vRecordBgm.isEnabled = true
        btnSave.isEnabled = true
    }

    private fun initListeners() {
        // Returning true consumes every touch on the preview surface, so no touch reaches views
        // below it.
        svPlayView.setOnTouchListener { _, event ->
            mGestureDetector.onTouchEvent(event)
            true
        }
        vBack.onClick {
            onBackPressed()
        }

        // Upload status arrives through this observer. LOADING forwards the percent to the dialog.
        // SUCCESS reports the event, sets RESULT_OK with t.data under the video-info key and
        // closes the screen. ERROR dismisses the dialog and restarts preview playback.
        viewModel.postResult.observe(this, Observer { t ->
            if (t != null) {
                when (t.status) {
                    Resource.State.LOADING -> {
                        progressDialog?.updateProgress(t.progress)
                        Log.d(ACTIVITY_TAG, "progress" + t.progress)
                    }
                    Resource.State.SUCCESS -> {
                        // 上传成功
                        val params = mapOf(
                                "uid" to UserPreference.getUid(),
                                "userIsNew" to UserPreference.isNewUser().toString(),
                                "activityId" to (viewModel.activityId ?: ""))
                        MTAReportUtil.trackCustomEvent(this, "拍摄成功", params)
                        progressDialog?.dismiss()
                        toastRes(R.string.videoEditUploadSuccess)
                        val intent = Intent()
                        intent.putExtra(getVideoInfoKey(), t.data)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                    Resource.State.ERROR -> {
                        toast(t.msg)
                        progressDialog?.dismiss()
                        player?.start()
                    }
                }
            }
        })

        // Each track picked in MusicListFragment is applied to the editor straight away, while the
        // preview keeps playing.
        musicViewModel.pickedMusic.observeValue(this) {
            applyMusic(it)
        }

        // The list signals that it should close by setting listShowing to false. A value of true
        // is ignored here, because showMusicList opens the list directly.
        musicViewModel.listShowing.observeValue(this) {
            if (!it) {
                hideMusicList()
            }
        }
    }

    /**
     * A null track returns without touching the editor, so any music already applied stays in
     * place. Each call builds a new EffectBean from the track's filePath and hands it to
     * applyMusic.
     */
    private fun applyMusic(it: Music?) {
        // 设置背景音乐
        music = it
        if (music != null) {
            if (music!!.type == Music.TYPE_ORIGIN) {
                currentEffect = EffectBean()
                currentEffect!!.path = music!!.filePath
                editor?.applyMusic(currentEffect)
                // For TYPE_ORIGIN, the mix weight is 0 unless viewModel.music is set. onCreate sets
                // viewModel.music only for TYPE_MUSIC, so tracks passed in at launch as TYPE_ORIGIN
                // start with a weight of 0. Every other type always uses 100.
                if (viewModel.music == null) {
                    editor?.applyMusicMixWeight(0)
                } else {
                    editor?.applyMusicMixWeight(100)
                }
            } else {
                currentEffect = EffectBean()
                currentEffect!!.path = music!!.filePath
                editor?.applyMusic(currentEffect)
                editor?.applyMusicMixWeight(100)
            }
        }
    }

    private fun initViews() {
        // The rounded view uses software rendering, which is needed for the clipping it draws.
        vRoundView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        vEditRoot.setMoveView(vEditPanel)
        vRecordBgm.setOnClickListener {
            showMusicList()
        }
        vPopMask.onClick {
            hideMusicList()
        }
        btnSave.setOnClickListener {
            submitVideo()
        }

        // The template image is loaded and its animation stopped at once, if a controller already
        // exists at this point. The template GIF is therefore shown still.
        val model = viewModel.template
        ivGif.loadImage(model?.url)
        val controller = ivGif.controller
        if (controller != null) {
            controller.animatable?.stop()
        }
    }

    /**
     * The mask is hidden only when a fragment with the list tag is found. If none is attached,
     * this does nothing.
     */
    private fun hideMusicList() {
        supportFragmentManager.findFragmentByTag(musicListTag)?.let {
            vPopMask.setVisible(false)
            supportFragmentManager
                    .beginTransaction()
                    .remove(it)
                    .commit()
        }
    }

    /**
     * Each call adds a new MusicListFragment under the same tag. hideMusicList removes the first
     * one it finds by that tag.
     */
    private fun showMusicList() {
        vPopMask.setVisible(true)
        supportFragmentManager
                .beginTransaction()
                .add(R.id.vMusicListContainer, MusicListFragment.newInstance(), musicListTag)
                .commit()
    }

    /**
     * The save report is sent before the length check, so it is recorded even when the description
     * is rejected.
     */
    private fun submitVideo() {
        reportSaveInfo()
        val descri = etDesc.text.toString()
        if (descri.length > 50) {
            toast("不能超过50个字哟")
            return
        }

        progressDialog = UploadProgressDialog(this)
        progressDialog?.show()

        // Fixed file names in the upload directory, so each save overwrites the previous source
        // video and cover image.
        val outPath = File(StorageUtils.getUploadDir(), "source.mp4").absolutePath
        val thumbPath = File(StorageUtils.getUploadDir(), "thumb.jpg").absolutePath
        val albumPath = File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "${timeFormat.format(Date())}.mp4").absolutePath

        val needSaveAlbum = cbSaveToAlbum.isChecked

        // Observable.concat subscribes to these sources one after another, in the order they are
        // added. The cover frame is therefore read from outPath only after that file has been
        // fully composed, and the album export runs last.
        val observers = ArrayList<Observable<Int>>()

        // Emits a single 1, which the subscriber turns into 1/2 = 0 percent. It only opens the
        // sequence.
        val createThumb = Observable.just(1)
        observers.add(createThumb)

        // 获取定位
        val getLocation = getLocation()
                .doOnNext {
                    latitude = it.latitude
                    longitude = it.longitude
                }.map { 1 }
                .onErrorReturn { 1 }
        observers.add(getLocation)

        // 合成源视频
        // 合成相册视频
        if (needSaveAlbum) {
            // The source export fills the 0 to 50 band of pipeline progress. For example, SDK
            // progress 60 becomes 30, then 15 on the dialog after the subscriber halves it.
            val exportVideo = exportVideo(outPath, false)
                    .map { min(it / 2, 50) }
            observers.add(exportVideo)

            val createThumbnail = createThumbnail(outPath, thumbPath)
                    .map {
                        50
                    }
            observers.add(createThumbnail)

            // The album export fills the 50 to 100 band. For example, 60 becomes 60/2+50 = 80,
            // then 40 on the dialog. Compositing therefore never moves the dialog past 50.
            val exportToAlbum = exportVideo(albumPath, true)
                    .map { min(it / 2 + 50, 100) }
            observers.add(exportToAlbum)
        } else {
            // Raw export progress from 0 to 100 is halved by the subscriber, so the dialog shows 0
            // to 50.
            val exportVideo = exportVideo(outPath, false)
            observers.add(exportVideo)

            // 导出封面图
            val createThumbnail = createThumbnail(outPath, thumbPath)
                    .map {
                        100
                    }
            observers.add(createThumbnail)

        }

        // 恢复水印
        val concat = Observable.concat(observers).doFinally {
            resetWatermark()
        }

        // 开始上传
        concat.applySchedulers().subscribeBy({ t ->
            progressDialog?.updateProgress(min(t / 2, 100))
        }, {
            // Runs only when every step has completed. duration, videoWidth and videoHeight must
            // already be set by onPrepared and createThumbnail.
            viewModel.upload(
                    outPath,
                    thumbPath,
                    videoWidth,
                    videoHeight,
                    duration,
                    cbPrivate.isChecked,
                    longitude,
                    latitude,
                    descri
            )
        }, {
            // Any step's error ends the whole sequence: nothing is uploaded, and the message, or a
            // default, is shown.
            progressDialog?.dismiss()
            toast(it.message ?: "保存失败")
        })
    }

    /**
     * The returned Observable emits the composer's progress and completes when composition ends.
     * An error or a cancel becomes onError. With toAlbum, the caption built from captionJsonPath
     * is added first, along with the visible watermark and a 3000 ms tail watermark. Without it,
     * the transparent overlays are put back. The overlays are set on the shared editor before
     * composing, so they apply to this export only until something else changes them.
     */
    fun exportVideo(outpath: String, toAlbum: Boolean): Observable<Int> {
        return Observable.create(ObservableOnSubscribe<Int> {
            AppLogger.log("start export")

            val mWidth = sizeArray[0].toFloat()
            val mHeight = sizeArray[1].toFloat()

            if (toAlbum) {
                val jsonPath = viewModel.captionJsonPath
                val mResourceParser = ResourceParser(JSONSupportImpl())
                val dynamicImage = mResourceParser.readResource<DynamicImage>(jsonPath, DynamicImage::class.java)
                // jsonPath!! throws when no caption path is set. An exception inside
                // Observable.create reaches the subscriber as onError.
                caption = buildCaption(dynamicImage, jsonPath!!)
                editor?.pasterRender?.addCaptionPaster(Bitmap.createBitmap(2, 2, Bitmap.Config.RGB_565), caption)
                addWaterMarkImage(mWidth, mHeight, false)
                addEndWaterMarkImage(mWidth, mHeight, false)
            } else {
                resetWatermark()
            }

            editor?.exporter?.startCompose(outpath, object : OnComposeCallback {
                override fun onComplete() {
                    if (toAlbum) {
                        // Only the DCIM copy is scanned, so it shows up in the gallery. The upload
                        // copy in app storage is not scanned.
                        MediaScannerConnection.scanFile(this@VideoEditorActivity, arrayOf(outpath), null, null)
                    }
                    AppLogger.log("export complete")
                    it.onComplete()
                }

                override fun onProgress(current: Int) {
                    it.onNext(current)
                    if (current >= 100) {
                        AppLogger.log("export 100%")
                    }
                }

                override fun onError(errorCode: Int) {
                    it.onError(RuntimeException("导出失败 code $errorCode"))
                }

                // onPause cancels the exporter. A cancel reported here fails the pipeline like any
                // export error.
                override fun onCancel() {
                    it.onError(RuntimeException("取消导出"))
                }
            })

        })
    }

    /**
     * Restores the editing-time overlays: transparent watermark, caption paster removed, and a
     * transparent tail lasting 1 ms. It uses sizeArray, which stays 0 until updateSurfaceLayout's
     * posted block has run.
     */
    private fun resetWatermark() {
        val mWidth: Float = sizeArray[0].toFloat()
        val mHeight: Float = sizeArray[1].toFloat()
        addWaterMarkImage(mWidth, mHeight, true)
        if (caption != null) {
            editor?.pasterRender?.removePaster(caption!!)
        }
        addEndWaterMarkImage(mWidth, mHeight, true)
    }

    /**
     * Requests a single fix (scan span 0), with GPS enabled and coordinates in bd09ll. The
     * listener stops the client after the first callback, whatever it reports. Only locType 61, 66
     * or 161 is emitted as a location; anything else, including null, becomes onError.
     */
    fun getLocation(): Observable<BDLocation> {
        return Observable.create(ObservableOnSubscribe<BDLocation> { emmit ->
            val client = LocationClient(applicationContext)
            val option = LocationClientOption()

            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy)

            option.setCoorType("bd09ll")

            option.setScanSpan(0)

            option.setOpenGps(true)

            option.setLocationNotify(false)

            option.setIsNeedLocationDescribe(false)

            option.setIgnoreKillProcess(true)

            option.setEnableSimulateGps(false)

            client.setLocOption(option)

            client.registerLocationListener(object : BDAbstractLocationListener() {
                override fun onReceiveLocation(location: BDLocation?) {
                    if (location != null) {
                        val locType = location.locType
                        if (locType == 61 || locType == 66 ||
                                locType == 161) {
                            emmit.onNext(location)
                            emmit.onComplete()
                        } else {
                            emmit.onError(RuntimeException("${location.locType} ${location.locTypeDescription}"))
                        }
                    } else {
                        emmit.onError(RuntimeException())
                    }
                    client.stop()
                }

                override fun onLocDiagnosticMessage(locType: Int, diagnosticType: Int, diagnosticMessage: String?) {
                    AppLogger.trace("onLocDiagnosticMessage $locType  $diagnosticType $diagnosticMessage")
                }
            })
            client.start()
        })
    }

    /**
     * Reads one frame at time 1 from the composed video, sized to the player's reported video
     * size. It writes the frame as a JPEG of quality 100 to thumbPath and emits that path. The
     * fetcher is released in doFinally once the stream ends.
     */
    private fun createThumbnail(videoPath: String, thumbPath: String): Observable<String> {
        val thumbnailFetcher = AliyunThumbnailFetcherFactory.createThumbnailFetcher()
        Observable.create(ObservableOnSubscribe<String> {
        })
        return Observable
                .create(ObservableOnSubscribe<String> { emt ->
                    AppLogger.log("thumb start")
                    thumbnailFetcher.addVideoSource(videoPath)
                    thumbnailFetcher.setParameters(videoWidth, videoHeight, AliyunIThumbnailFetcher.CropMode.Mediate, ScaleMode.LB, 0)
                    thumbnailFetcher.requestThumbnailImage(longArrayOf(1L), object : AliyunIThumbnailFetcher.OnThumbnailCompletion {
                        override fun onThumbnailReady(bitmap: ShareableBitmap?, time: Long) {
                            try {
                                if (bitmap?.data != null) {
                                    val file = File(thumbPath)
                                    if (!file.exists()) {
                                        // Parent directories are created only when the file itself
                                        // is missing; an existing file is simply overwritten.
                                        file.parentFile.mkdirs()
                                    }
                                    var out = FileOutputStream(file)
                                    bitmap?.data?.compress(Bitmap.CompressFormat.JPEG, 100, out)
                                    out.close()
                                    emt.onNext(thumbPath)
                                    emt.onComplete()
                                    AppLogger.log("thumb end $thumbPath")
                                } else {
                                    emt.onError(RuntimeException("获取缩略图失败"))
                                }
                            } catch (e: Throwable) {
                                emt.onError(e)
                            }
                        }

                        override fun onError(errorCode: Int) {
                            emt.onError(RuntimeException("获取缩略图失败 错误码$errorCode"))
                        }
                    })
                    // Read right after the request is made, before the frame callback may have
                    // fired. Upload later sends this value as the video duration.
                    duration = thumbnailFetcher.totalDuration
                    AppLogger.log("thumb release duration $duration")
                }).doFinally {
                    thumbnailFetcher.release()
                }
    }

    /**
     * The bitmap is saved to a fixed file, then placed with sizes and position given as fractions
     * of sizeArray. For example, a 120x60 mark in a 720x1280 container gives size 0.167x0.047 and
     * center (0.083, 0.977), half the mark in from x = 0 and from y = 1.
     */
    private fun addWaterMarkImage(mWidth: Float, mHeight: Float, transparent: Boolean) {
        val waterMark = BitmapFactory.decodeResource(resources, if (transparent) R.drawable.ic_water_marker_trans else R.drawable.ic_water_mark)
        // 获取SDCard指定目录下
        val dir = getStorageDir(false)
        val sdCardDir = File(dir, "waterMark.png")
        val bos = FileOutputStream(sdCardDir)
        waterMark.compress(Bitmap.CompressFormat.PNG, 100, bos)
        bos.close()

        if (waterMark != null) {
            editor?.applyWaterMark(sdCardDir.absolutePath, waterMark.width / mWidth, waterMark.height / mHeight,
                    waterMark.width / 2 / mWidth + 0,
                    1 - waterMark.height / 2 / mHeight)
        }
    }

    /**
     * The tail watermark is shown for 3000 ms on album export and for 1 ms when transparent. It
     * takes its size fractions from the bitmap's pixels against sizeArray, and its position is
     * fixed at (0, 0).
     */
    private fun addEndWaterMarkImage(mWidth: Float, mHeight: Float, transparent: Boolean) {
        val waterMark = BitmapFactory.decodeResource(resources, if (transparent) R.drawable.ic_water_marker_trans else R.drawable.ic_end_water_make)
        // 获取SDCard指定目录下
        val dir = getStorageDir(false)
        val sdCardDir = File(dir, "endWaterMark.png")
        val bos = FileOutputStream(sdCardDir)
        waterMark.compress(Bitmap.CompressFormat.PNG, 100, bos)
        bos.close()

        val tailer = TailWatermark()
        tailer.imgPath = sdCardDir.absolutePath
        tailer.sizeX = waterMark.width / mWidth
        tailer.sizeY = waterMark.height / mHeight
        tailer.posX = 0f
        tailer.posY = 0f
        tailer.duration = if (transparent) 1L else 3000L
        editor?.exporter?.setTailWatermark(tailer)
    }

    /**
     * The caption is placed with its center in the top-right of the laid-out container. With width
     * 750: box 750*150/375 = 300, margin 30, so x = 750-30-150 = 570 and y = 30+150 = 180. A
     * portrait or square container uses a 300x300 box. A landscape one scales image.h by
     * height/640 and keeps the image's aspect. end = Long.MAX_VALUE keeps the caption for the
     * whole video.
     */
    private fun buildCaption(image: DynamicImage, localPath: String): EffectCaption {
        val mCompositeHeight = sizeArray[1]
        // This overwrites screenWidth with the container width. From here on, any later
        // updateSurfaceLayout call scales by the container instead of the display.
        screenWidth = sizeArray[0]
        val caption = EffectCaption(localPath)
        val m = Matrix()

        val outputWidth = 640
        val outputHeight = 640
        val scaleX = screenWidth.toFloat() / outputWidth
        val scaleY = mCompositeHeight.toFloat() / outputHeight
        m.setScale(scaleX, scaleY)

        val dst = floatArrayOf(image.x, image.y)
        val src = floatArrayOf(0f, 0f)
        m.mapPoints(src, dst)

        val width = screenWidth * 150 / 375
        val margin = screenWidth * 15 / 375
        caption.x = screenWidth - margin - width / 2
        caption.y = margin + width / 2

        if (screenWidth > mCompositeHeight) {
            caption.height = (scaleY * image.h).toInt()
            caption.width = (caption.height * image.w / image.h).toInt()
        } else {
            caption.width = width
            caption.height = width
        }

        caption.start = 0
        caption.end = java.lang.Long.MAX_VALUE
        return caption
    }

    /**
     * Sizes the preview container from the output size, with width and height swapped for 90/270
     * rotation. When rotated or when long/short < 1.5, the height is
     * outputHeight*screenWidth/outputWidth; for 720x720 on a 1080-wide screen that is 1080. An
     * unrotated 720x1280 has a ratio of about 1.78, so it fills the parent height.
     */
    private fun updateSurfaceLayout() {

        if (player == null || mVideoParam == null) {
            return
        }

        val layoutParams = flSurfaceContainerView.layoutParams as RelativeLayout.LayoutParams
        val rotation = player!!.rotation
        var outputWidth: Int
        var outputHeight: Int
        if (rotation == 90 || rotation == 270) {
            outputWidth = mVideoParam!!.outputHeight
            outputHeight = mVideoParam!!.outputWidth
        } else {
            outputWidth = mVideoParam!!.outputWidth
            outputHeight = mVideoParam!!.outputHeight
        }

        val scale: Float
        if (outputWidth >= outputHeight) {
            scale = outputWidth / outputHeight.toFloat()
        } else {
            scale = outputHeight / outputWidth.toFloat()
        }

        if (scale < 1.5 || rotation == 90 || rotation == 270) {
            layoutParams.height = Math.round(outputHeight.toFloat() * screenWidth / outputWidth)
        } else {
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT
            fullHeight = true
        }
        flSurfaceContainerView.layoutParams = layoutParams
        // The real size is known only after layout, so this is posted. It gives the paster manager
        // its display size and fills sizeArray, which the watermark and caption code divide by.
        flSurfaceContainerView.post {
            if (pasterManager != null) {
                pasterManager?.setDisplaySize(flSurfaceContainerView.width, flSurfaceContainerView.height)
            }
            sizeArray[0] = flSurfaceContainerView.width
            sizeArray[1] = flSurfaceContainerView.height
        }
    }

    /**
     * 初始化播放器
     */
    private fun initPlayer() {
        vLoading.setVisible(true)
        // The editor is built from the project JSON file. It needs the surface view, and the
        // paster manager and player are created from it.
        editor = AliyunEditorFactory.creatAliyunEditor(sourceUri!!)
        editor?.init(svPlayView)
        pasterManager = editor?.createPasterManager()
        player = editor?.createAliyunPlayer()
        if (player == null) {
            ToastUtil.showToast(this, "Create AliyunPlayer failed")
            // Without a player the screen closes. The listeners below are attached only when
            // creation succeeds.
            finish()
        } else {
            updateSurfaceLayout()
            player?.setOnPreparedListener(object : OnPreparedListener {
                // LB maps to SCALE and PS to FILL. Music is applied here because the editor is
                // ready at this point. The video size recorded here is the one used later for the
                // thumbnail and upload.
                override fun onPrepared() {
                    val display = mVideoParam?.scaleMode
                    if (display != null) {
                        when (display) {
                            ScaleMode.LB -> this@VideoEditorActivity.player?.setDisplayMode(VideoDisplayMode.SCALE)
                            ScaleMode.PS -> this@VideoEditorActivity.player?.setDisplayMode(VideoDisplayMode.FILL)
                        }
                    }
                    applyMusic(music)
                    if (null != this@VideoEditorActivity.player) {
                        videoWidth = this@VideoEditorActivity.player?.videoWidth ?: 0
                        videoHeight = this@VideoEditorActivity.player?.videoHeight ?: 0

                        this@VideoEditorActivity.player?.setFillBackgroundColor(-0x1000000)

                        if (player?.isPlaying != true) {
                            this@VideoEditorActivity.player?.start()
                        }
                    }
                }
            })
            player?.setOnPlayCallbackListener(object : OnPlayCallback {
                override fun onSeekDone() {

                }

                override fun onPlayStarted() {
                    resetLoadingViews()
                }

                override fun onError(errorCode: Int) {

                    // Each listed code shows its own message resource, and any other code shows a
                    // generic playback error. The screen then closes in every case.
                    when (errorCode) {
                        -100003 -> ToastUtil.showToast(this@VideoEditorActivity, R.string.not_supported_audio)
                        -100002 -> ToastUtil.showToast(this@VideoEditorActivity, R.string.not_supported_video)
                        -100013 -> ToastUtil.showToast(this@VideoEditorActivity, R.string.not_supported_pixel_format)
                        else -> ToastUtil.showToast(this@VideoEditorActivity, R.string.play_video_error)
                    }
                    finish()
                }

                override fun onPlayCompleted() {
                    // Restarting on completion makes the preview loop.
                    this@VideoEditorActivity.player?.start()
                }

                override fun onTextureIDCallback(textureId: Int, width: Int, height: Int): Int {
                    return 0
                }
            })
        }
    }

    override fun onResume() {
        super.onResume()
        player?.resume()
        editor?.onResume()
        MTAReportUtil.beginPage(this, "拍摄完毕页面")
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen cancels any composition in progress, which fails a running save
        // pipeline.
        editor?.exporter?.cancel()
        editor?.onPause()
        player?.pause()
        MTAReportUtil.endPage(this, "拍摄完毕页面")
    }

    override fun onDestroy() {
        super.onDestroy()
        player?.stop()
        progressDialog?.dismiss()
        if (editor != null) {
            editor?.onDestroy()
        }
    }

    /**
     * While the music list mask is visible, Back closes the list instead of leaving the screen.
     */
    override fun onBackPressed() {
        if (vPopMask.visibility == View.VISIBLE) {
            vPopMask.setVisible(false)

            hideMusicList()

            return
        }
        super.onBackPressed()
    }

    /**
     * 视频上传时保存界面的数据上报
     */
    private fun reportSaveInfo() {
        ReportService.report("saveshoot.gif", ReportParams()
                .add("refer", refs)
                .add("materialid", viewModel.template?.id ?: "")
                .add("musicid", music?.id ?: musicId.toString())
                .add("savetoalbum", (if (cbSaveToAlbum.isChecked) 1 else 0).toString())
                .add("private", (if (cbPrivate.isChecked) 1 else 0).toString()))
    }

    private var fullHeight: Boolean = false
    private var mVideoParam: AliyunVideoParam? = null
    private var files: ArrayList<String>? = null

    private val refs: String
        get() {
            // The referrer extra set by launch. Missing means an empty string.
            return intent.getStringExtra("refs") ?: ""
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        private const val VIDEO_PARAM_KEY = "video_param"
        private const val PROJECT_JSON_KEY = "project_json_path"
        private const val TEMP_FILE_LIST_KEY = "temp_file_list"
        private const val VIDEO_INFO_KEY = "videoInfo"
        private const val TEMPLATE_KEY = "template"
        private const val MUSIC_KEY = "music"
        private const val POST_ID_KEY = "postId"

        fun getVideoParamKey(): String {
            return VIDEO_PARAM_KEY
        }

        fun getProjectJsonKey(): String {
            return PROJECT_JSON_KEY
        }

        fun getTempFileListKey(): String {
            return TEMP_FILE_LIST_KEY
        }

        fun getVideoInfoKey(): String {
            return VIDEO_INFO_KEY
        }

        fun getTemplateKey(): String {
            return TEMPLATE_KEY
        }

        fun getMusicKey(): String {
            return MUSIC_KEY
        }

        fun getPostIdKey(): String {
            return POST_ID_KEY
        }

        private const val ACTIVITY_TAG = "VideoEditorActivity"

        /**
         * Packs every argument into extras under the companion keys and starts this screen for a
         * result. On a successful upload, the result carries the uploaded data under
         * getVideoInfoKey().
         */
        fun launch(context: Activity, mVideoParam: AliyunVideoParam, projectJsonPath: String, files: ArrayList<String>, template: Template?, music: Music?, postId: String?, requestCode: Int, refs: String, activityId: String?) {
            val i = Intent(context, VideoEditorActivity::class.java)
            i.putExtra(getVideoParamKey(), mVideoParam as Serializable)
            i.putExtra(getProjectJsonKey(), projectJsonPath)
            i.putExtra(getTemplateKey(), template)
            i.putExtra(getMusicKey(), music)
            i.putExtra(getPostIdKey(), postId)
            i.putExtra("activityId", activityId)
            i.putExtra("refs", refs)
            i.putStringArrayListExtra(getTempFileListKey(), files)

            context.startActivityForResult(i, requestCode)
        }
    }

    private var currentEffect: EffectBean? = null
    private var editor: AliyunIEditor? = null
    var player: AliyunIPlayer? = null
        private set
    private var videoWidth: Int = 0
    private var videoHeight: Int = 0
    /**
     * Width and height of the laid-out preview container, filled in updateSurfaceLayout's posted
     * block.
     */
    private val sizeArray = arrayOf(0, 0)

    private var musicId: Int = 0
    /**
     * Set by createThumbnail from the fetcher's total duration, then passed to upload.
     */
    private var duration: Long = 0
    private var sourceUri: Uri? = null
    private var screenWidth: Int = 0
}
